/*
 * Application subclass that holds app-wide state and boots the app. onCreate pins the font scale,
 * publishes the instance through the static accessors, fills a fresh DeviceInfo with the current
 * clock time, installs lifecycle and RxJava error hooks, opens the database, loads user data and
 * starts BluetoothService. Other code reads and writes the public fields directly, the lifecycle
 * callbacks keep isForeground and the top activity current, and isExitApp makes each resumed
 * activity finish itself.
 */
package com.selmetix.bluetoothalarm.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.selmetix.bluetoothalarm.bean.DeviceInfo;
import com.selmetix.bluetoothalarm.bean.DrillInfo;
import com.selmetix.bluetoothalarm.bean.GameInfo;
import com.selmetix.bluetoothalarm.bean.TimeInfo;
import com.selmetix.bluetoothalarm.bean.UserInfo;
import com.selmetix.bluetoothalarm.db.DBOperate;
import com.selmetix.bluetoothalarm.db.UserDBOperate;
import com.selmetix.bluetoothalarm.service.BluetoothService;
import com.selmetix.bluetoothalarm.util.TimeUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

public class DataApplication  extends Application {
    private String TAG = "DataApplication";
    /**
     * Set in onCreate, so getInstance and getContext return null if called before the application
     * is created.
     */
    private static DataApplication sApplication;
    public boolean isForeground;//是否在前台运行
    /**
     * Counts started minus stopped activities; isForeground turns false only when it falls back to
     * zero.
     */
    private int activityCount = 0;//activity数量
    public int deviceRegisterCount = 0;
    public boolean isExitApp;//是否退出应用，为true时恢复的activity会被关闭

    public GameInfo gameInfo;//游戏信息
    public DeviceInfo deviceInfo;//设备信息
    public UserInfo userInfo;//用户信息
    public DBOperate dbOperate;
    public DrillInfo drillInfo;

    public static DataApplication getInstance() {
        return sApplication;
    }

    public static DataApplication getContext() { return sApplication; }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        resetScale();
        // Assigned before initData and the later steps, so anything they reach through getInstance
        // sees this object.
        sApplication = this;
        initData(new DeviceInfo());
        managerActivity();
        setRxJavaErrorHandler();
        // The database is opened before initUserData runs, and the Bluetooth service is started
        // last, once device, time and database state are in place.
        dbOperate = new DBOperate(this).open();
        UserDBOperate.initUserData();
        startService(new Intent(this, BluetoothService.class));
    }

    /**
     * Each call replaces the device model, resets its operation type and stamps it with the
     * current time, so callers can pass a new DeviceInfo to start over.
     */
    public void initData(DeviceInfo deviceModel) {
        this.deviceInfo = deviceModel;
        this.deviceInfo.operateType = DeviceInfo.SUBCMD_ALARM_OPERATE_E.SUBCMD_FUNC_NOT_1;
        initTime();
    }

    public void initTime(){
        // The snapshot reflects the moment of the call and is not updated afterwards; call
        // initTime again to refresh it.
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.is24h = TimeUtil.is24(this);
        timeInfo.year = TimeUtil.getCurYear();
        timeInfo.month = TimeUtil.getCurMonth();
        timeInfo.day = TimeUtil.getCurDay();
        timeInfo.hour = TimeUtil.getHour();
        timeInfo.minute = TimeUtil.getMintue();
        timeInfo.second = TimeUtil.getSecond();
        timeInfo.week = TimeUtil.getWeek() -1;
        // In 12-hour mode, hours from 12 on are PM with 12 subtracted, and hour 0 of either half
        // becomes 12. For example, 15 becomes 3 with isAm false, and 0 becomes 12 AM.
        if(!timeInfo.is24h){
            if(timeInfo.hour >= 12){
                timeInfo.isAm = false;
                timeInfo.hour -= 12;
            }else {
                timeInfo.isAm = true;
            }
            if(timeInfo.hour == 0){
                timeInfo.hour = 12;
            }
        }
        this.deviceInfo.timeInfo = timeInfo;
    }

    private void setRxJavaErrorHandler() {
        // A global handler makes errors that RxJava cannot deliver get printed instead of being
        // rethrown to the thread, which would otherwise crash the app.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private void managerActivity(){
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
                isForeground = true;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                CustomActivityManager.getInstance().setTopActivity(activity);
                Log.d(TAG, "onActivityResumed: " + activity.getComponentName());
                // Once isExitApp is set, every activity that resumes finishes right away, after
                // first being recorded as the top activity.
                if(isExitApp){
                    activity.finish();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.v(TAG, "onActivityPaused: " + activity.getComponentName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                if (activityCount == 0) {
                    isForeground = false;
                    Log.w(TAG, "app切换到后台");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    // 恢复默认配置，使字体大小不随系统设置变化
    private void resetScale(){
        // Uses super.getResources() to skip the override below, resetting the configuration once
        // at startup.
        Resources resources = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config ,resources.getDisplayMetrics());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        if(newConfig.fontScale != 1.0f){
            // Calling the override re-applies the default configuration when the system font scale
            // changes.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Whenever the current fontScale is not 1.0, the whole configuration is reset to defaults
        // before the resources are handed out, so text size ignores the system setting.
        if (resources.getConfiguration().fontScale != 1.0f) {
            Configuration config = new Configuration();
            config.setToDefaults();
            resources.updateConfiguration(config ,resources.getDisplayMetrics());
        }
        return resources;
    }
}
