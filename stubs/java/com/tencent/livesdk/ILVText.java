/*
 * Stand-in for the Tencent live SDK text message (cloud video service, not rebuilt).
 */
package com.tencent.livesdk;

public class ILVText<T> {
    public enum ILVTextType {
        eGroupMsg
    }

    public ILVText(ILVTextType type, String destId, T text) {
    }
}
