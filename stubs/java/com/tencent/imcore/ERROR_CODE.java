/*
 * Stand-in for the Tencent IM core error codes (cloud video service, not rebuilt).
 */
package com.tencent.imcore;

public enum ERROR_CODE {
    ERR_SDK_NOT_LOGGED_IN(6014);

    private final int value;

    ERROR_CODE(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }
}
