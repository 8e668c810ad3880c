/*
 * Callback interface that receives a URL string when a page changes.
 */
package com.zalriren.mrhf.utils;

public interface VPPageChangeListen {
    public void pageChange(String url);
}
