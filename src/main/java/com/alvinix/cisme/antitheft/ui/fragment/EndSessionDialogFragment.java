/*
 * A dialog that asks for the app password before a session ends. It reuses the ask-password layout
 * but shows the password hint, clears the notice text and sets an end-session title. On OK, the
 * input is hashed with PasswordHasher and "antitheft" and compared with the stored login hash. A
 * match reports true to the host activity and closes the dialog, a wrong entry shows a toast and
 * stays open, and Cancel reports false. The host activity must implement OnEndSessionListener.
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

public final class EndSessionDialogFragment extends BaseDialogFragment {
    private OnEndSessionListener listener;
    private EditText passwordInput;
    private TextView noticeText;
    private TextView titleText;
    private TextView hintText;

    /**
     * The callback receives true only after a correct password and false when Cancel is pressed.
     */
    public interface OnEndSessionListener {
        void onEndSessionResult(boolean passwordMatched);
    }

    public static EndSessionDialogFragment newInstance() {
        return new EndSessionDialogFragment();
    }

    /**
     * The cast fails at attach time if the host activity does not implement OnEndSessionListener.
     */
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnEndSessionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ask_password_dialog, null);
        // This screen is tracked under the same name as the ask-password dialog, since both use
        // one layout.
        AnalyticsTracker.trackScreen(getActivity(), "AskPasswordPage");
        this.passwordInput = contentView.findViewById(R.id.user_password);
        this.noticeText = contentView.findViewById(R.id.notice_text);
        this.titleText = contentView.findViewById(R.id.dialog_title);
        this.hintText = contentView.findViewById(R.id.password_hint);
        // These three settings make this dialog differ from the plain ask-password dialog built
        // from the same layout.
        this.hintText.setVisibility(View.VISIBLE);
        this.noticeText.setText("");
        this.titleText.setText(R.string.end_session);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.dialog_fragment_popup));
        builder.setTitle(R.string.antitheft_title);
        builder.setView(contentView);
        // The buttons are wired in onShow so that a wrong password does not close the dialog.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            public final void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        AccountManager.getInstance();
                        if (PasswordHasher.hash(EndSessionDialogFragment.this.passwordInput.getText().toString(), "antitheft").equals(AppPreferences.getInstance(EndSessionDialogFragment.this.getActivity()).getLoginnedPassword())) {
                            // The host is told the result before the dialog is dismissed.
                            EndSessionDialogFragment.this.listener.onEndSessionResult(true);
                            EndSessionDialogFragment.this.dismiss();
                            return;
                        }
                        Toast.makeText(EndSessionDialogFragment.this.getActivity(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // Cancel reports false before closing, so the host always learns how the
                        // dialog ended when a button is used.
                        EndSessionDialogFragment.this.listener.onEndSessionResult(false);
                        dialog.dismiss();
                    }
                });
            }
        });
        return dialog;
    }
}
