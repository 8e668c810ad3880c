/*
 * Single-method callback interface that receives one boolean, isclose.
 */
package com.zalriren.mrhf.utils;

public interface CloseDialog {
    public void closeDialog(boolean isclose);
}
