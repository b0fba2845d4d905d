/*
 * Stand-in for the Tencent iLive SDK camera listener (cloud video service, not rebuilt).
 */
package com.tencent.ilivesdk.core;

public interface ILiveCameraListener {
    void onCameraEnable(int cameraId);

    void onCameraDisable(int cameraId);

    void onCameraPreviewChanged(int cameraId);
}
