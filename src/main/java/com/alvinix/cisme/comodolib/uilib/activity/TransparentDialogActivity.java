/*
 * Shows a rate-the-app dialog over a see-through activity and finishes the activity when the
 * dialog goes away, whichever way it goes.
 */
package com.alvinix.cisme.comodolib.uilib.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.alvinix.cisme.comodolib.R;
import com.alvinix.cisme.comodolib.utils.ShareHelper;

/**
 * A see-through screen holding only a dialog that asks the user to rate the package named by the
 * "packageName" extra. It closes with the dialog.
 */
public class TransparentDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is missing; it goes to rateApp as is.
        final String packageName = getIntent().getStringExtra("packageName");
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after a button tap, so rating also ends in the
                        // dismiss listener and finish.
                        ShareHelper.rateApp(TransparentDialogActivity.this, packageName);
                    }
                })
                .setNegativeButton(R.string.later, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Covers rate now, later, back and a tap outside, so the see-through
                        // screen doesn't stay open once the dialog is gone.
                        finish();
                    }
                })
                .show();
    }
}
