/*
 * Small string helpers: an emptiness test and a lowercase hex SHA-256 digest.
 */
package com.zalriren.mrhf.utils;

import java.security.MessageDigest;

public class StrUtil {

    //null或""
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    //SHA-256摘要（十六进制），口令只存摘要不存明文
    public static String sha256(String str) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8"))) {
                // %02x keeps leading zeros, so each byte gives exactly two characters and every
                // digest is 64 characters long.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null str also ends here, as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
