// A plain stand-in of the feedback service (no server here): it has no resources to look up.
package com.umeng.fb.util;

public class Res {
    public static void setPackageName(String packageName) {
    }
}
