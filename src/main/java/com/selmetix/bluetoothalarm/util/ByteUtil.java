package com.selmetix.bluetoothalarm.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 字节工具类
 */
public class ByteUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Two upper-case hex digits a byte, e.g. {0x7F, (byte) 0xA6} gives "7FA6". */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /** The reverse of bytesToHex; either case is read. */
    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** Cuts bytes into pieces of size bytes, the last one shorter if needed. */
    public static List<byte[]> splitBytes(byte[] bytes, int size) {
        List<byte[]> list = new ArrayList<>();
        for (int i = 0; i < bytes.length; i += size) {
            list.add(Arrays.copyOfRange(bytes, i, Math.min(i + size, bytes.length)));
        }
        return list;
    }
}
