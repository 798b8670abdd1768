/*
 * The two public methods differ only in the message resource; both hand off to showErrorAlert,
 * which builds the dialog titled with the app name and shows it at once. The caller's listener
 * runs on the try-again button; close has a null listener.
 */
package org.cynorix.appertizers.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.cynorix.appertizers.R;

/**
 * Error alerts offering a retry: the try-again button calls the given listener, close dismisses.
 */
public class Alerts {

    public static void timeoutErrorAlert(Context context, DialogInterface.OnClickListener onClickTryAgain) {
        showErrorAlert(context, R.string.error_timeout, onClickTryAgain);
    }

    public static void internetConnectionErrorAlert(Context context, DialogInterface.OnClickListener onClickTryAgain) {
        showErrorAlert(context, R.string.error_no_connection, onClickTryAgain);
    }

    private static void showErrorAlert(Context context, int messageId, DialogInterface.OnClickListener onClickTryAgain) {
        // The dialog is shown here and not returned, so a caller has no handle to dismiss it
        // later.
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.app_name)
                .setMessage(messageId)
                .setPositiveButton(R.string.error_try_again, onClickTryAgain)
                .setNegativeButton(R.string.close, null)
                .show();
    }
}
