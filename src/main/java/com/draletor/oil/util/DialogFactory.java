/*
 * Builds error and progress dialogs without showing them; callers call show() on the result.
 */
package com.draletor.oil.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import com.draletor.oil.R;

public class DialogFactory {

    /**
     * The listener runs on OK and may be null.
     */
    public static Dialog createSimpleOkErrorDialogWithListener(Context context, @StringRes int titleResource,
                                                               @StringRes int messageResource,
                                                               DialogInterface.OnClickListener listener) {
        // Resolves the message string and hands it to the String overload, so both build the same
        // dialog.
        return createSimpleOkErrorDialogWithListener(context, titleResource, context.getString(messageResource), listener);
    }

    public static Dialog createSimpleOkErrorDialogWithListener(Context context, @StringRes int titleResource,
                                                               String message,
                                                               DialogInterface.OnClickListener listener) {
        // One positive button labelled dialog_action_ok. With a null listener, a click just
        // dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(titleResource)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_action_ok, listener)
                .create();
    }

    /**
     * Always titled dialog_title_error and with no listener, so OK only closes it; LoginActivity
     * uses it for blank fields and failed replies.
     */
    public static Dialog createGenericErrorDialog(Context context, String message) {
        return createSimpleOkErrorDialogWithListener(context, R.string.dialog_title_error, message, null);
    }

    /**
     * Returned unshown and cancelable by default; LoginActivity turns cancelable off before
     * showing it.
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        return progressDialog;
    }
}
