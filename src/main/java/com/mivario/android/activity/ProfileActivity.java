/*
 * Profile screen for one user id, taken from the data URI of the launching Intent. When that id is
 * the logged-in user's, refresh sends three independent requests: account details, shippable
 * GoodieOrderItems and saved addresses. Each one pushes its part into ProfileRecHelper. For any
 * other user it fetches only that account's record. Responses can arrive in any order and are
 * applied only when they succeed and parse to non-null.
 */
package com.mivario.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import butterknife.BindView;

import com.mivario.android.R;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.model.Address;
import com.mivario.android.model.GoodieOrderItem;
import com.mivario.android.model.User;
import com.mivario.android.model.UserRecord;
import com.mivario.android.recycle.ProfileRecHelper;
import com.mivario.android.utils.GsonHelper;
import com.mivario.android.views.ToastUtils;

public class ProfileActivity extends BaseActivity {
    private static final String TAG = "ProfileActivity";

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tv_activity_profile;
    }

    @BindView(R.id.recycler_awards)
    RecyclerView mRecyclerAwards;
    private ProfileRecHelper mProfileRecHelper;

    private long mUid;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // user info
        Uri uri = getIntent().getData();
        // The id comes from user_id, then id, then the logged-in user. For example, "?user_id=42"
        // gives 42, while "?id=abc" throws NumberFormatException, which shows an error toast and
        // finishes before the list is built.
        try {
            if (uri.getQueryParameter("user_id") != null) {
                mUid = Long.parseLong(uri.getQueryParameter("user_id"));
            }else if(uri.getQueryParameter("id") != null){
                mUid = Long.parseLong(uri.getQueryParameter("id"));
            }else {
                mUid = AuthManager.getInstance().getLoggedInUserId();
            }
        } catch (NumberFormatException e) {
            ToastUtils.showErrorToast(this, "用户信息错误,加载失败!");
            mUid = 0;
            finish();
            return;
        }

        // The helper must exist before refresh, since every response writes into it.
        initRecyclerProfile();
        refresh();
    }

    private void initRecyclerProfile() {

        mProfileRecHelper = new ProfileRecHelper(this, mRecyclerAwards);
    }

    public void refresh() {
        final User user = AuthManager.getInstance().getUser();
        // The own-profile branch needs a logged-in user with a matching Id. Otherwise, including
        // when nobody is logged in, the single-account branch runs.
        if (user != null && mUid == user.Id) {
            APIHandler.api(APIManager.API.ACCOUNT_ME).executeAsync(this, new APIHandler.Listener<ProfileActivity>() {
                @Override
                public void onAPIResult(ProfileActivity context, APIHandler.Result result) {
                    if (result.isSuccess()) {
                        // Both parts are read by key from the same response. The profile is
                        // updated only when "Account" parses, and rec may still be null.
                        User user = GsonHelper.access(result.data, User.class, "Account");
                        UserRecord rec = GsonHelper.access(result.data, UserRecord.class, "Records");

                        if (user != null) {
                            mProfileRecHelper.setProfile(user, rec);
                        }
                    }
                }
            });
            APIHandler.api(APIManager.API.SHIPPING_GOODIE_SHIPPABLE).executeAsync(this, new APIHandler.Listener<ProfileActivity>() {
                @Override
                public void onAPIResult(ProfileActivity context, APIHandler.Result result) {
                    if (result.isSuccess()) {
                        // The shippable list is updated only when the "GoodieOrderItems" key
                        // parses to a non-null array.
                        GoodieOrderItem[] os = GsonHelper.access(result.data, GoodieOrderItem[].class, "GoodieOrderItems");
                        if (os != null) {
                            mProfileRecHelper.updateAvailable(os);
                        }
                    }
                }

            });

            APIHandler.api(APIManager.API.SHIPPING_ADDRESSBOOK_QUERY).executeAsync(this, new APIHandler.Listener<ProfileActivity>() {
                @Override
                public void onAPIResult(ProfileActivity context, APIHandler.Result result) {
                    if (result.isSuccess()) {
                        Log.d("test","address "+result.data.toString());
                        // Addresses reach the helper only when the "Addresses" key parses to a
                        // non-null array.
                        Address[] addresses = GsonHelper.access(result.data, Address[].class, "Addresses");
                        if (addresses != null) {
                            mProfileRecHelper.updateAddresses(addresses);
                        }
                    }
                }
            });
        }else{
        // ACCOUNT_ID is a format string that mUid fills in to build the request path.
        APIHandler.api(String.format(APIManager.API.ACCOUNT_ID,mUid)).executeAsync(this, new APIHandler.Listener<ProfileActivity>() {
            @Override
            public void onAPIResult(ProfileActivity context, APIHandler.Result result) {
                if (result.isSuccess()) {
                    User user = GsonHelper.access(result.data, User.class, "Account");
                    UserRecord rec = GsonHelper.access(result.data, UserRecord.class, "Records");

                    if (user != null)
                        mProfileRecHelper.setProfile(user, rec);
                }
            }
        });
    }
    }
}
