/*
 * Shows a full-screen account dialog that fills a header with game details from the querier and
 * the game API, then shows a mobile sign-in page inside the dialog_root container. Only one page
 * at a time sits in that container: each loader first removes the page held in currentContent,
 * then adds and records its own. updateInfo must run before onLoadMobile, because it sets the game
 * id and channel that the mobile page receives. Digit key releases are routed to the mobile page,
 * and done closes the dialog before handing the result to the caller's callback.
 */
package com.seltatro.rtvsdk.rtvgame.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatro.rtvsdk.rtvgame.R;
import com.seltatro.rtvsdk.rtvgame.RTVDialog;
import com.seltatro.rtvsdk.rtvgame.RTVModuleImpl;
import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.Querier;

class AccountDialogTV extends RTVDialog implements DialogInterface.OnKeyListener {
    private final static String TAG = AccountDialogTV.class.getSimpleName();

    private String gameId;
    private String channel;

    /**
     * The page view now added to dialog_root, or null when none is; onKey checks its type to
     * decide whether to route digits.
     */
    private ViewGroup currentContent;

    AccountDialogTV(Context context, Querier querier, Callback callback) {
        super(context, querier, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams wmParams = window.getAttributes();
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wmParams);

        setContentView(R.layout.dialog_account);

        updateInfo();

        setOnKeyListener(this);

        onLoadMobile();
    }

    /**
     * Does nothing when no page is loaded, so every loader can call it unconditionally, including
     * on the first load.
     */
    private void onUnloadPage() {
        if (currentContent != null) {
            ViewGroup rootView = (ViewGroup) findViewById(R.id.dialog_root);
            rootView.removeView(currentContent);

            currentContent = null;
        }
    }

    /**
     * Replaces whatever page is shown with the choose page and passes index through to that page's
     * setup.
     */
    void onLoadChoosePage(int index) {
        onUnloadPage();

        ViewGroup rootView = (ViewGroup) findViewById(R.id.dialog_root);
        AccountAuthChooseUI ui = new AccountAuthChooseUI(context);
        ui.setup(this, index);
        rootView.addView(ui, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        currentContent = ui;
    }

    void onLoadMobile() {
        onUnloadPage();

        ViewGroup rootView = (ViewGroup) findViewById(R.id.dialog_root);
        AccountAuthMobileUI ui = new AccountAuthMobileUI(context);
        ui.setup(this, gameId, channel, callback);
        rootView.addView(ui, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        currentContent = ui;
    }

    @Override
    public void updateInfo() {
        // Every value is read before any view is touched, so a failing query leaves the header
        // unchanged; gameId and channel are assigned first and keep whatever was read before a
        // failure.
        try {
            gameId = (String) querier.query("com.seltatro.gameid");
            channel = (String) querier.query("com.seltatro.channel");
            Drawable resId = (Drawable) querier.query("com.seltatro.game.icon");
            String nameStr = (String) querier.query("com.seltatro.game.title");
            String incStr = (String) querier.query("com.seltatro.game.developer");
            String idStr = RTVModuleImpl.getInstance().getGameApi().getIdentifier();
            String createStr = RTVModuleImpl.getInstance().getGameApi().getCreateTime();
            String channelStr = (String) querier.query("com.seltatro.game.channel");
            String versionStr = (String) querier.query("com.seltatro.game.version");

            ((ImageView) findViewById(R.id.account_game_icon)).setImageDrawable(resId);
            ((TextView) findViewById(R.id.account_game_name)).setText(nameStr);
            ((TextView) findViewById(R.id.account_game_inc)).setText(incStr);
            ((TextView) findViewById(R.id.account_id_value)).setText(idStr);
            ((TextView) findViewById(R.id.account_create_value)).setText(createStr);
            ((TextView) findViewById(R.id.account_channel_value)).setText(channelStr);
            ((TextView) findViewById(R.id.account_version_value)).setText(versionStr);
        } catch (Exception e) {
            // The failure goes to the caller, but the dialog is not dismissed here and stays open.
            callback.done(null, e);
        }
    }

    @Override
    public void onBackPressed() {
        // Uses cancel rather than dismiss, so any cancel listener the caller set is notified.
        cancel();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Digits are consumed only while the mobile page is shown; any other page or key returns
        // false so default key handling still runs.
        if (currentContent != null && currentContent instanceof AccountAuthMobileUI) {
            int num = -1;
            // Only the key release counts, so one press sends one digit and the matching
            // ACTION_DOWN returns false. Example: releasing KEYCODE_7 or KEYCODE_NUMPAD_7 gives 7.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (keyEvent.getKeyCode() >= KeyEvent.KEYCODE_0 && keyEvent.getKeyCode() <= KeyEvent.KEYCODE_9) {
                    num = keyEvent.getKeyCode() - KeyEvent.KEYCODE_0;
                }
                if (keyEvent.getKeyCode() >= KeyEvent.KEYCODE_NUMPAD_0 && keyEvent.getKeyCode() <= KeyEvent.KEYCODE_NUMPAD_9) {
                    num = keyEvent.getKeyCode() - KeyEvent.KEYCODE_NUMPAD_0;
                }
            }

            if (num != -1) {
                ((AccountAuthMobileUI) currentContent).onPressNum(num);

                return true;
            }
        }

        return false;
    }

    @Override
    public void done(Object ret, Exception e) {
        // Closing first means the caller's callback runs after the dialog is gone.
        dismiss();
        callback.done(ret, e);
    }

    private void showToast(final String toast) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
            }
        });
    }
}
