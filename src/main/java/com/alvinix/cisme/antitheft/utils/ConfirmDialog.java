/*
 * Shows a confirm message with two buttons whose texts and listeners the caller puts in the public
 * fields; onCreateDialog reads them only when the dialog is built.
 */
package com.alvinix.cisme.antitheft.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.alvinix.cisme.antitheft.uilib.base.BaseDialogFragment;
import com.alvinix.mobile.comodoantitheft.R;

/**
 * Asks the user to confirm; the caller sets the button texts and listeners before show.
 */
public final class ConfirmDialog extends BaseDialogFragment {
    /**
     * create returns an instance with these at 0 and null, so the caller sets all four before
     * show.
     */
    public int positiveTextId;
    public DialogInterface.OnClickListener positiveListener;
    public int negativeTextId;
    public DialogInterface.OnClickListener negativeListener;

    public static ConfirmDialog create() {
        return new ConfirmDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.confirm_dialog_message)
                .setPositiveButton(positiveTextId, positiveListener)
                .setNegativeButton(negativeTextId, negativeListener)
                .create();
    }
}
