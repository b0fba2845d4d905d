/*
 * Stand-in for the Tencent live SDK room options (cloud video service, not rebuilt): the options
 * change nothing in the stand-in, which only receives the room's cameras.
 */
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveRoomOption;

/**
 * Each setter and the constructor ignore their argument, and the setters just return this, unlike
 * the Tencent SDK builder, which stores each option for the room.
 */
public class ILVLiveRoomOption extends ILiveRoomOption {
    public ILVLiveRoomOption(String hostId) {
    }

    public ILVLiveRoomOption autoCamera(boolean auto) {
        return this;
    }

    public ILVLiveRoomOption controlRole(String role) {
        return this;
    }

    public ILVLiveRoomOption cameraId(int id) {
        return this;
    }

    public ILVLiveRoomOption autoFocus(boolean auto) {
        return this;
    }

    public ILVLiveRoomOption autoRender(boolean auto) {
        return this;
    }

    public ILVLiveRoomOption autoMic(boolean auto) {
        return this;
    }

    public ILVLiveRoomOption autoSpeaker(boolean auto) {
        return this;
    }

    public ILVLiveRoomOption authBits(long bits) {
        return this;
    }

    public ILVLiveRoomOption videoRecvMode(int mode) {
        return this;
    }

    public ILVLiveRoomOption setRoomMemberStatusLisenter(ILiveMemStatusLisenter listener) {
        return this;
    }

    public ILVLiveRoomOption exceptionListener(onExceptionListener listener) {
        return this;
    }

    public ILVLiveRoomOption cameraListener(ILiveCameraListener listener) {
        return this;
    }

    public ILVLiveRoomOption roomDisconnectListener(onRoomDisconnectListener listener) {
        return this;
    }
}
