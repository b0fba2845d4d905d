/*
 * A video root view that prepares its sub-views once they are created: slot 0 is resized to the
 * first frame's aspect ratio and then notifies the hosting RoomActivity, while slots 1 to 12 are
 * shrunk and parked, each swapping itself into slot 0 when its stream belongs to the current
 * machine's master user. The host context must be a RoomActivity, since both frame listeners cast
 * getContext() to it.
 */
package com.mivario.android.tv.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.mivario.android.activity.RoomActivity;
import com.mivario.android.manager.LiveManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.model.MachineInfo;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;

public class TVRoomLiveView extends AVRootView {
	private final static String TAG = TVRoomLiveView.class.getSimpleName();

	public TVRoomLiveView(Context context) {
		super(context);
		init();
	}
	
	public TVRoomLiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		setGravity(0);
		setSubMarginX(8);
        setSubMarginY(8);
        setAutoOrientation(false);
        setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
			@Override
			public void onSubViewCreated() {
				LogManager.d(TAG, "onSubViewCreated");
				final AVVideoView rootView = getViewByIndex(0);
				LogManager.d(TAG, "rootView.getWidth()" + rootView.getWidth() + ", " + rootView.getHeight());
				rootView.setRecvFirstFrameListener(new AVVideoView.RecvFirstFrameListener() {
					@Override
					public void onFirstFrameRecved(int width, int height, int angle, String identifier) {
						LogManager.d(TAG, "video " + 0 + ", id = " + identifier);
						// Keeps the current width, scales the height by the frame's aspect ratio,
						// and moves the top down by half the difference; e.g. width 720 with a
						// 640x480 frame gives height 540 and top 90.
						int newWidth = rootView.getPosWidth();
						int newHeight = rootView.getPosWidth() * height / width;
						rootView.setPosWidth(newWidth);
						rootView.setPosHeight(newHeight);
						rootView.setPosTop((newWidth - newHeight) / 2);
						
						rootView.setRotate(true);
						layoutVideo(false);
						((RoomActivity)getContext()).onRecvFirstFrame();
					}
				});
				// Each extra sub-view that exists becomes a non-draggable 1x1 view at top -10,
				// left 0 until a first frame swaps it into slot 0.
				for (int i = 1; i < 13; i++) {
					final int index = i;
					AVVideoView videoView = getViewByIndex(index);
					if (videoView != null) {
						videoView.setDragable(false);
						videoView.setVisibility(LiveManager.AV_VISIBLE);
						videoView.setPosWidth(1);
						videoView.setPosHeight(1);
						videoView.setPosTop(-10);
						videoView.setPosLeft(0);
						videoView.setRotate(true);
						videoView.setRecvFirstFrameListener(new AVVideoView.RecvFirstFrameListener() {
							@Override
							public void onFirstFrameRecved(int width, int height, int angle, String identifier) {
								MachineInfo machineInfo = ((RoomActivity)getContext()).getCurrentMachineInfo();
								LogManager.d(TAG, "video " + index + ", id = " + identifier);
								// Only the stream whose identifier equals the machine's master
								// user id takes slot 0; frames from other users leave the layout
								// as it is.
								if (machineInfo != null && machineInfo.Machine != null && TextUtils.equals(machineInfo.Machine.IlvbStream.MasterUserId, identifier)) {
									LogManager.d(TAG, "create video " + index + " > " + 0);
									swapVideoView(index, 0);
								}
							}
						});
					}
				}
			}
		});
        setSurfaceCreateListener(new AVRootView.onSurfaceCreatedListener() {
			@Override
			public void onSurfaceCreated() {
				LogManager.d(TAG, "onSurfaceCreated");
			}
		});
	}
}
