/*
 * Main room-list screen. initData checks permissions, builds the room list helper, fetches the
 * machine list, checks for a newer app version and loads the global sounds. GlobalTCPManager
 * events then update single room states and the announcement text in that helper. Each resume asks
 * again for unread notifications, and leaving with back ends the process.
 */
package com.mivario.android.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.R;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.GlobalTCPManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.SoundManager;
import com.mivario.android.manager.VersionManager;
import com.mivario.android.model.Machines;
import com.mivario.android.model.NotificationUnread;
import com.mivario.android.recycle.MainRoomHeadVH;
import com.mivario.android.recycle.MainRoomRecHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainRoomActivity extends BaseActivity {

	private static final String TAG=MainRoomActivity.class.getSimpleName();

	@BindView(R.id.main_head)
	View mMainHead;
	MainRoomHeadVH mMainRoomHeadVH;

	@BindView(R.id.recycler_rooms)
	RecyclerView mRecyclerRoom;
	private MainRoomRecHelper mRoomRecHelper;

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		// Denials come back through onRequestPermissionsResult below.
		MivaRioApplication.checkPermission(this);

		// Must run before requestRoomlist and before any event arrives, since both use
		// mRoomRecHelper.
		bindView();
		requestRoomlist();
		VersionManager.requestLatestAppVersion();

		// Paired with releaseGlobal in onDestroy.
		SoundManager.getInstance().loadGlobal();

		mMainRoomHeadVH =new MainRoomHeadVH(mMainHead);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		super.onRequestPermissionsResult(requestCode, permissions, results);
		MivaRioApplication.onPermissonCallback(this,requestCode,permissions,results);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The callback is empty, so this request makes no change on this screen.
		requestUnreadNotification(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SoundManager.getInstance().releaseGlobal();
	}

	@Override
	public int getLayoutId() {
		return R.layout.tv_activity_main_room;
	}

	private void bindView() {
		AuthManager.getInstance().getUser();

		mRoomRecHelper=new MainRoomRecHelper(this,mRecyclerRoom);
	}

	private void requestUnreadNotification(boolean force){
		APIManager.getInstance().requestUnreadNotification(force, new APIManager.Callback<NotificationUnread>() {
			@Override
			public void callback(NotificationUnread notificationUnread) {}
		});
	}

	private void requestRoomlist(){
		// On success the response is read as Machines and handed to the helper. The log counts the
		// rooms and reports 0 when the array is null. Failed requests are ignored.
		APIHandler.api(APIManager.API.GAME_MACHINE).executeAsync(this, new APIHandler.Listener<MainRoomActivity>() {

			@Override
			public void onAPIResult(MainRoomActivity context, APIHandler.Result result) {
				if (result.isSuccess()) {
					Machines machineArrayWrapper = result.getDataAs(Machines.class);
					LogManager.d(TAG,"request machine list succ "+(machineArrayWrapper.Machines==null?0: machineArrayWrapper.Machines.length));
					mRoomRecHelper.setRoomList(machineArrayWrapper);
				}
			}
		});
	}

	/**
	 * Runs on the main thread because the helper updates views; it depends on useEventBus staying
	 * true, as inherited from BaseActivity.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(GlobalTCPManager.RoomStateUpdatedEvent event) {
		mRoomRecHelper.updateRoomStateView(event.Room);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRoomBroadCast(GlobalTCPManager.RoomBoardcastTextEvent event) {
		LogManager.d(TAG,"update announce "+event.Text);
		mRoomRecHelper.updateAnnounce(event.Text);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Exits after the normal back handling, which ends the whole process, manager singletons
		// included, not only this activity.
		System.exit(0);
	}
}
