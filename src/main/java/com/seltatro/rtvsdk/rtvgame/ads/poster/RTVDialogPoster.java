/*
 * Shows a poster image file full screen with a countdown, reporting true through the callback when
 * the count reaches zero or false when the dialog is cancelled. A timer ticks once a second from
 * creation. Each tick either posts a decrement of the counter text to the UI thread or, once the
 * text reads 0, stops the timer, reports and dismisses.
 */
package com.seltatro.rtvsdk.rtvgame.ads.poster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatro.rtvsdk.rtvgame.R;
import com.seltatro.rtvsdk.util.Callback;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RTVDialogPoster extends AlertDialog {
    /**
     * Image file decoded once in onCreate.
     */
    private final File poster;

    private Callback doneCallback;

    private Activity activity;

    RTVDialogPoster(Context context, Callback doneCallback, File poster) {
        super(context, R.style.DialogRealFullScreen);
        activity = (Activity) context;

        this.poster = poster;

        this.doneCallback = doneCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams wmParams = window.getAttributes();
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wmParams);

        setContentView(R.layout.dialog_ads_poster);

        final ImageView imageView = (ImageView) findViewById(R.id.imagePoster);
        final TextView textCounter = (TextView) findViewById(R.id.textCounter);
        imageView.setImageBitmap(BitmapFactory.decodeFile(poster.getAbsolutePath()));

        final Timer timer = new Timer();
        // The first tick runs at once. If the counter starts at 3, ticks at 0, 1 and 2 seconds
        // show 2, 1 and 0, and the tick at 3 seconds ends the countdown.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if ("0".equals(textCounter.getText())) {
                    timer.cancel();

                    doneCallback.done(true, null);
                    dismiss();
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Math.max keeps the shown value from going below 0.
                            textCounter.setText(String.valueOf(Math.max(0, Integer.parseInt(textCounter.getText().toString()) - 1)));
                        }
                    });
                }
            }
        }, 0, 1000);

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Stopping the timer here keeps a later tick from also reporting true after the
                // false result.
                timer.cancel();

                doneCallback.done(false, null);
            }
        });
    }
}
