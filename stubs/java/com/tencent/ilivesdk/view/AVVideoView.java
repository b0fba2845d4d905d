/*
 * Stand-in for one Tencent iLive SDK video slot (cloud video service, not rebuilt): holds the
 * slot's geometry and the identifier of the stream it shows; no video is decoded.
 */
package com.tencent.ilivesdk.view;

public class AVVideoView {
    public interface RecvFirstFrameListener {
        void onFirstFrameRecved(int width, int height, int angle, String identifier);
    }

    String identifier;
    RecvFirstFrameListener firstFrameListener;
    private int posWidth, posHeight;

    AVVideoView(int width, int height) {
        posWidth = width;
        posHeight = height;
    }

    public int getWidth() {
        return posWidth;
    }

    public int getHeight() {
        return posHeight;
    }

    public int getPosWidth() {
        return posWidth;
    }

    public void setPosWidth(int width) {
        posWidth = width;
    }

    public void setPosHeight(int height) {
        posHeight = height;
    }

    public void setPosTop(int top) {
    }

    public void setPosLeft(int left) {
    }

    public void setRotate(boolean rotate) {
    }

    public void setDragable(boolean dragable) {
    }

    public void setVisibility(int visibility) {
    }

    public void setRecvFirstFrameListener(RecvFirstFrameListener listener) {
        firstFrameListener = listener;
    }
}
