/*
 * Shows short and long styled toasts, all in the same plain style; the error and HTTP-error
 * variants look exactly like normal toasts. Overloads without a Context use the application
 * instance, so they work when no Activity is at hand.
 */
package com.mivario.android.views;

import android.content.Context;
import android.widget.Toast;

import com.mivario.android.MivaRioApplication;
import com.muddzdev.styleabletoastlibrary.StyleableToast;

public class ToastUtils {

    public static void showNormalToast(Context context, String msg) {
        // A null context shows nothing.
        if (context != null) {
            new StyleableToast.Builder(context).text(msg).duration(Toast.LENGTH_SHORT).build()
                    .show();
        }
    }

    public static void showNormalToast(String msg) {
        new StyleableToast.Builder(MivaRioApplication.getInstance()).text(msg).duration(Toast.LENGTH_SHORT).build()
                .show();
    }

   
    public static void showLongToast(Context context, String msg) {
        // The context argument is ignored and the application instance is always used, so a null
        // context still shows the toast.
        new StyleableToast.Builder(MivaRioApplication.getInstance()).text(msg).duration(Toast.LENGTH_LONG).build()
                .show();
    }

    public static void showHttpErrorToast(Context context, String msg) {
        if (context != null) {
            new StyleableToast.Builder(context).text(msg).duration(Toast.LENGTH_SHORT).build()
                    .show();
        }
    }

    public static void showHttpErrorToast(String msg) {
        new StyleableToast.Builder(MivaRioApplication.getInstance()).text(msg).duration(Toast.LENGTH_SHORT).build()
                .show();
    }

    public static void showErrorToast(Context context, String msg) {
        if (context != null) {
            new StyleableToast.Builder(context).text(msg).duration(Toast.LENGTH_SHORT).build()
                    .show();
        }
    }

    public static void showErrorToast(Context context, int msgId) {
        if (context != null) {
            // The message ID is resolved through the given context.
            new StyleableToast.Builder(context).text(context.getString(msgId)).duration(Toast.LENGTH_SHORT).build()
                    .show();
        }
    }
}
