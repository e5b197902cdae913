package com.selmetix.bluetoothalarm;

/**
 * 编译配置类
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selmetix.bluetoothalarm";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "V1.0.1";
}
