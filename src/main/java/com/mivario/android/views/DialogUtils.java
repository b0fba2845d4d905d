/*
 * Shows three kinds of dialog: a styled SweetAlertDialog with title, text, two buttons and
 * listeners; a platform AlertDialog holding one text field; and a progress dialog. The TYPE_
 * constants pass SweetAlertDialog's types through, so callers can pick a style through
 * DialogUtils. Results from the input dialog reach the caller only through DlgCallback.
 */
package com.mivario.android.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivario.android.manager.LogManager;

public class DialogUtils {

    public final static int TYPE_NORMAL = SweetAlertDialog.NORMAL_TYPE;
    public final static int TYPE_ERROR = SweetAlertDialog.ERROR_TYPE;
    public final static int TYPE_SUCCESS = SweetAlertDialog.SUCCESS_TYPE;
    public final static int TYPE_WARN = SweetAlertDialog.WARNING_TYPE;
    public final static int TYPE_IMAGE = SweetAlertDialog.CUSTOM_IMAGE_TYPE;
    public final static int TYPE_PROGRESS = SweetAlertDialog.PROGRESS_TYPE;

    public static void showDlg(Context context,
            int type,
            String titleString,
            String contentString,
            String confirmString,
            String cancelString,
            SweetAlertDialog.OnSweetClickListener confirmListener,
            SweetAlertDialog.OnSweetClickListener cancelListener) {
        // type should be one of the TYPE_ values. The dialog is shown at once and not returned, so
        // the caller cannot dismiss it directly.
        SweetAlertDialog dlg = new SweetAlertDialog(context, type);
        dlg.setTitleText(titleString)
                .setContentText(contentString)
                .setConfirmText(confirmString)
                .setCancelText(cancelString)
                .setConfirmClickListener(confirmListener)
                .setCancelClickListener(cancelListener);
        dlg.show();
    }

    public static void showInputDlg(Context context, String titleString, String hintString, String confirmString, String cancelString, final DlgCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The EditText sits inside a RelativeLayout so that the side margins apply. The value 30
        // is in pixels, not dp.
        RelativeLayout pack = new RelativeLayout(context);
        final EditText tv = new EditText(context);
        tv.setHint(hintString);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 30;
        params.rightMargin = 30;
        pack.addView(tv, params);
        builder.setView(pack);
        builder.setTitle(titleString).setPositiveButton(confirmString, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (callback != null) {
                    // The EditText is passed as the View, so the caller must cast it to read the
                    // entered text. With a null callback, either button just closes the dialog.
                    callback.onConfirm(dialogInterface, tv);
                }
            }
        }).setNegativeButton(cancelString, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (callback != null) {
                    callback.onCancel(dialogInterface, tv);
                }
            }
        });

        Dialog dialog = builder.create();
        // A failure to show is logged and swallowed, so the caller gets no signal.
        try {
            dialog.show();
        } catch (Exception e) {
            LogManager.i("DialogUtil", "show input dlg fail");
        }
    }

    /**
     * Receives the dialog and its EditText for each button, so the caller can read the input and
     * dismiss.
     */
    public interface DlgCallback {
        void onConfirm(DialogInterface dialog, View v);

        void onCancel(DialogInterface dialog, View v);
    }

    /**
     * Returns null when showing fails, so callers must check before dismissing. The title is a
     * fixed loading text and the content is cleared.
     */
    public static Dialog showProgressDialog(Activity activity) {
        SweetAlertDialog dlg = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        dlg.setTitleText("加载中...");
        dlg.setContentText(null);
        try {
            dlg.show();
        } catch (Exception e) {
            LogManager.d("DialogUtils", "show progress fail");
            dlg = null;
        }
        return dlg;
    }

}
