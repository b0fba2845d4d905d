/*
 * Stand-in for the Tencent iLive SDK video root view (cloud video service, not rebuilt): a solid
 * placeholder view with 13 video slots. When a room is joined, slot 0 carries the room's master
 * camera "cam_<room>_1" and slot 1 its second camera "cam_<room>_2" (the stand-in server hands out
 * the same names); both report a 640x480 first frame.
 */
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AVRootView extends View {
    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }

    public interface onSurfaceCreatedListener {
        void onSurfaceCreated();
    }

    private final AVVideoView[] views = new AVVideoView[13];
    private onSubViewCreatedListener subCreatedListener;
    private onSurfaceCreatedListener surfaceCreatedListener;

    public AVRootView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setGravity(int gravity) {
    }

    public void setSubMarginX(int margin) {
    }

    public void setSubMarginY(int margin) {
    }

    public void setAutoOrientation(boolean auto) {
    }

    public void setSubCreatedListener(onSubViewCreatedListener listener) {
        subCreatedListener = listener;
    }

    public void setSurfaceCreateListener(onSurfaceCreatedListener listener) {
        surfaceCreatedListener = listener;
    }

    public AVVideoView getViewByIndex(int index) {
        return views[index];
    }

    public int findUserViewIndex(String identifier, int srcType) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null && identifier != null && identifier.equals(views[i].identifier)) {
                return i;
            }
        }
        return -1;
    }

    public void swapVideoView(int index1, int index2) {
        String identifier = views[index1].identifier;
        views[index1].identifier = views[index2].identifier;
        views[index2].identifier = identifier;
    }

    public void layoutVideo(boolean virtical) {
        invalidate();
    }

    /** Called by the stand-in live manager once a room is joined. */
    public void showRoom(int roomId) {
        for (int i = 0; i < views.length; i++) {
            views[i] = new AVVideoView(i == 0 ? getWidth() : 1, i == 0 ? getHeight() : 1);
        }
        views[0].identifier = "cam_" + roomId + "_1";
        views[1].identifier = "cam_" + roomId + "_2";
        if (surfaceCreatedListener != null) {
            surfaceCreatedListener.onSurfaceCreated();
        }
        if (subCreatedListener != null) {
            subCreatedListener.onSubViewCreated();
        }
        for (int i = 0; i < 2; i++) {
            if (views[i].firstFrameListener != null) {
                views[i].firstFrameListener.onFirstFrameRecved(640, 480, 0, views[i].identifier);
            }
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestory() {
    }
}
