package com.symetix.main.navitech.activities.readerutils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * An alert that reports an error: a title, a message and an OK button. OK goes to the listener's
 * onClick and cancelling (back) to its onCancel.
 */
public class ExceptionDialog extends AlertDialog {

    public <L extends DialogInterface.OnClickListener & DialogInterface.OnCancelListener> ExceptionDialog(Activity activity, L listener, String title, String message) {
        super(activity);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), listener);
        setOnCancelListener(listener);
    }

    /** The exception's class names the title and its message is the text. */
    public <L extends DialogInterface.OnClickListener & DialogInterface.OnCancelListener> ExceptionDialog(Activity activity, L listener, Throwable e) {
        this(activity, listener, e.getClass().getSimpleName(), e.getMessage());
    }
}
