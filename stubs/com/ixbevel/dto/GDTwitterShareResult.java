// Stand-in for the share library's result (outside code that can't be had).
package com.ixbevel.dto;

public class GDTwitterShareResult {
    public final boolean isSuccess;

    public GDTwitterShareResult(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
