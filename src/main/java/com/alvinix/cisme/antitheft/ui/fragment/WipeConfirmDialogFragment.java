/*
 * Asks for the account password and at least one wipe option before it sends a wipe command to the
 * target fragment. onCreateDialog looks up the three checkboxes and the password field, stores
 * them in fields, and gives every checkbox the same exclusivity listener. The OK handler, attached
 * when the dialog is shown, hashes the typed password and compares it with the stored logged-in
 * password. It reports the chosen options as string extras through the target's onActivityResult.
 * A wrong password or no option chosen shows a toast and leaves the dialog open.
 */
package com.alvinix.cisme.antitheft.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.account.AccountManager;
import com.alvinix.cisme.antitheft.uilib.base.BaseDialogFragment;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.cisme.comodolib.utils.PasswordHasher;
import com.alvinix.mobile.comodoantitheft.R;

public final class WipeConfirmDialogFragment extends BaseDialogFragment {
    private EditText passwordEdit;
    private CheckBox wipePersonalCheckBox;
    private CheckBox wipePicVideoCheckBox;
    private CheckBox wipeApplyDefaultCheckBox;

    /**
     * "Apply default" excludes the other two options. For example, with personal and pictures
     * checked, checking apply default clears both of them. Clicking personal or pictures
     * afterwards, whether checking or unchecking, clears apply default.
     */
    private View.OnClickListener checkBoxListener = new View.OnClickListener() {
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.wipe_apply_default:
                    if (wipeApplyDefaultCheckBox.isChecked()) {
                        wipePersonalCheckBox.setChecked(false);
                        wipePicVideoCheckBox.setChecked(false);
                    }
                    break;
                default:
                    wipeApplyDefaultCheckBox.setChecked(false);
                    break;
            }
        }
    };

    public static WipeConfirmDialogFragment newInstance() {
        return new WipeConfirmDialogFragment();
    }

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wipe_confirm_dialog, null);
        AnalyticsTracker.trackScreen(getActivity(), "WipeConfirmPage");

        wipePersonalCheckBox = contentView.findViewById(R.id.wipe_personal_data);
        wipePicVideoCheckBox = contentView.findViewById(R.id.wipe_pic_video);
        wipeApplyDefaultCheckBox = contentView.findViewById(R.id.wipe_apply_default);
        passwordEdit = contentView.findViewById(R.id.user_password);

        wipePersonalCheckBox.setOnClickListener(checkBoxListener);
        wipePicVideoCheckBox.setOnClickListener(checkBoxListener);
        wipeApplyDefaultCheckBox.setOnClickListener(checkBoxListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.dialog_fragment_popup));
        builder.setTitle(R.string.wipe_settings);
        builder.setView(contentView);
        // The null listeners stop the builder from dismissing automatically, so a failed check can
        // keep the dialog open; the handlers are attached in onShow once the buttons exist.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public final void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        AccountManager.getInstance();
                        // The typed text is hashed with the "antitheft" argument before the
                        // comparison, so the match works only if the stored logged-in password is
                        // kept in this same hashed form.
                        String inputPassword = PasswordHasher.hash(passwordEdit.getText().toString(), "antitheft");
                        String loginnedPassword = AppPreferences.getInstance(WipeConfirmDialogFragment.this.getActivity()).getLoginnedPassword();
                        if (inputPassword.equals(loginnedPassword)) {
                            if (wipePersonalCheckBox.isChecked() || wipePicVideoCheckBox.isChecked() || wipeApplyDefaultCheckBox.isChecked()) {
                                Intent cmdDataIntent = WipeConfirmDialogFragment.this.getActivity().getIntent();
                                Bundle args = new Bundle();
                                // The flags are sent as the strings "true" and "false", not as
                                // booleans, so the receiver has to read them as strings.
                                args.putString("wipe_personal", String.valueOf(wipePersonalCheckBox.isChecked()));
                                args.putString("wipe_pic_video", String.valueOf(wipePicVideoCheckBox.isChecked()));
                                args.putString("wipe_apply_default", String.valueOf(wipeApplyDefaultCheckBox.isChecked()));
                                cmdDataIntent.putExtras(args);
                                // The host activity's intent carries the extras, and a missing
                                // target fragment would throw a NullPointerException here.
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, cmdDataIntent);
                                dismiss();
                            } else {
                                Toast.makeText(getActivity(), R.string.choose_one, Toast.LENGTH_SHORT).show();
                            }
                            // This event is logged after a correct password even if no option was
                            // chosen; a wrong password logs nothing.
                            AnalyticsTracker.trackEvent(getActivity(), "BUTTON_CLICK", "COMMAND_WIPE ", "", 0);
                        } else {
                            // The dialog stays open after a wrong password so the user can try
                            // again.
                            Toast.makeText(getActivity(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View clickedView) {
                        dialog.dismiss();
                    }
                });
            }
        });

        return dialog;
    }
}
