/*
 * Stand-in for the Tencent IM SDK log level (cloud video service, not rebuilt).
 */
package com.tencent;

public enum TIMLogLevel {
    WARN
}
