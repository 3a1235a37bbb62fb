/*
 * A dialog that asks for the app password before the app can be disabled. On OK, the typed text is
 * hashed with PasswordHasher and "antitheft" and compared with the stored login hash from
 * AppPreferences. A match reports true to the host activity and closes the dialog. A mismatch
 * shows a toast and keeps the dialog open. Cancel reports false. The host activity must implement
 * OnPasswordDialogListener, which onAttach checks.
 */
package com.alvinix.cisme.antitheft.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.account.AccountManager;
import com.alvinix.cisme.antitheft.uilib.base.BaseDialogFragment;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.cisme.comodolib.utils.PasswordHasher;
import com.alvinix.mobile.comodoantitheft.R;

public final class AskPasswordDialogFragment extends BaseDialogFragment {
    private OnPasswordDialogListener listener;
    private EditText passwordInput;
    private TextView titleText;

    /**
     * The callback the host activity receives: true only after a correct password, false when the
     * user presses Cancel.
     */
    public interface OnPasswordDialogListener {
        void onPasswordResult(boolean passwordMatched);
    }

    public static AskPasswordDialogFragment newInstance() {
        return new AskPasswordDialogFragment();
    }

    /**
     * The cast fails at attach time when the host activity does not implement the listener, so the
     * error shows up before any button is clicked.
     */
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnPasswordDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ask_password_dialog, null);
        AnalyticsTracker.trackScreen(getActivity(), "AskPasswordPage");
        this.passwordInput = contentView.findViewById(R.id.user_password);
        this.titleText = contentView.findViewById(R.id.dialog_title);
        this.titleText.setText(R.string.enter_pw_to_disable_app);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.dialog_fragment_popup));
        builder.setTitle(R.string.antitheft_title);
        builder.setView(contentView);
        // The buttons are created without listeners and given their real handlers in onShow.
        // Setting the view's click listener directly means the dialog no longer closes
        // automatically, so a wrong password can leave it open.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            public final void onShow(DialogInterface dialogInterface) {
                // getButton returns the buttons only once the dialog is shown.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        AccountManager.getInstance();
                        // The typed text is hashed the same way the stored password was, so only
                        // the two hashes are compared.
                        if (PasswordHasher.hash(AskPasswordDialogFragment.this.passwordInput.getText().toString(), "antitheft").equals(AppPreferences.getInstance(AskPasswordDialogFragment.this.getActivity()).getLoginnedPassword())) {
                            AskPasswordDialogFragment.this.listener.onPasswordResult(true);
                            AskPasswordDialogFragment.this.dismiss();
                            return;
                        }
                        // After a wrong password, the dialog stays open with the typed text still
                        // in place so the user can retry.
                        Toast.makeText(AskPasswordDialogFragment.this.getActivity(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
                    }
                });
                // Cancel reports false, then dismisses.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                    public final void onClick(View view) {
                        AskPasswordDialogFragment.this.listener.onPasswordResult(false);
                        dialog.dismiss();
                    }
                });
            }
        });
        return dialog;
    }
}
