/*
 * A dialog for changing the account password. OK runs the checks in order: the old password must
 * hash to the stored login hash, and the new one must be non-empty, match the confirmation and
 * pass AccountManager.isValidPassword. The first check that fails shows a toast and keeps the
 * dialog open. When all pass, changePassword posts the email, device id, current hash and new hash
 * as JSON to the server. Only a handler message with what == 1 stores the new hash locally and
 * closes the dialog.
 */
package com.alvinix.cisme.antitheft.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.StoragePaths;
import com.alvinix.cisme.antitheft.account.AccountManager;
import com.alvinix.cisme.antitheft.network.HttpPostTask;
import com.alvinix.cisme.antitheft.uilib.base.BaseDialogFragment;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.cisme.comodolib.utils.PasswordHasher;
import com.alvinix.mobile.comodoantitheft.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordDialogFragment extends BaseDialogFragment {
    private EditText confirmPasswordInput;
    private EditText newPasswordInput;
    private EditText oldPasswordInput;

    public static ChangePasswordDialogFragment newInstance() {
        return new ChangePasswordDialogFragment();
    }

    /**
     * email is the account email and newPasswordHash the new password, already hashed. The current
     * stored hash goes as "password" for the server to check.
     */
    public final boolean changePassword(final String email, final String newPasswordHash) {
        // The body has the shape {"email", "deviceId", "password": current stored hash,
        // "newPassword": new hash}.
        JSONObject request = new JSONObject();
        try {
            request.put("email", email);
            request.put("deviceId", AppPreferences.getInstance(getActivity()).getDeviceIdNumber());
            request.put("password", AppPreferences.getInstance(getActivity()).getLoginnedPassword());
            request.put("newPassword", newPasswordHash);
        } catch (JSONException e) {
            Log.e("ChangePasswordPage", e.getMessage(), e);
        }
        // The no-argument Handler binds to the calling thread's Looper. Because changePassword is
        // called from a button click, handleMessage runs on the UI thread and can dismiss the
        // dialog.
        Handler resultHandler = new Handler() {
            public final void handleMessage(Message message) {
                // Any other result leaves the stored hash unchanged and the dialog open, so local
                // checks keep accepting the old password.
                if (message.what == 1) {
                    AppPreferences.getInstance(ChangePasswordDialogFragment.this.getActivity()).setLoginnedPassword(newPasswordHash);
                    ChangePasswordDialogFragment.this.dismiss();
                }
            }
        };
        // progressMessage and handler are set before post, which is what lets the task show that
        // text and deliver its result to resultHandler.
        HttpPostTask httpPostTask = new HttpPostTask();
        httpPostTask.progressMessage = getString(R.string.update_pw_progress);
        httpPostTask.handler = resultHandler;
        httpPostTask.post(StoragePaths.getServerUrl("https://service.example/ws.php?op=changePassword", "/ws.php?op=changePassword"), request.toString().getBytes(), getActivity());
        return false;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_change_password_dialog, null);
        AnalyticsTracker.trackScreen(getActivity(), "ChangePasswordPage");
        this.oldPasswordInput = contentView.findViewById(R.id.old_password);
        this.newPasswordInput = contentView.findViewById(R.id.new_password);
        this.confirmPasswordInput = contentView.findViewById(R.id.confirm_password);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.dialog_fragment_popup));
        builder.setTitle(R.string.change_password);
        builder.setView(contentView);
        // The buttons get their real listeners in onShow, so a failed check does not close the
        // dialog.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            public final void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        String oldPassword = ChangePasswordDialogFragment.this.oldPasswordInput.getText().toString();
                        String newPassword = ChangePasswordDialogFragment.this.newPasswordInput.getText().toString();
                        String confirmPassword = ChangePasswordDialogFragment.this.confirmPasswordInput.getText().toString();
                        AccountManager.getInstance();
                        // Comparing hashes means the stored hash must have come from the same
                        // PasswordHasher call with "antitheft".
                        if (!PasswordHasher.hash(oldPassword, "antitheft").equals(AppPreferences.getInstance(ChangePasswordDialogFragment.this.getActivity()).getLoginnedPassword())) {
                            Toast.makeText(ChangePasswordDialogFragment.this.getActivity(), ChangePasswordDialogFragment.this.getString(R.string.old_pass_not_confirm), Toast.LENGTH_SHORT).show();
                        } else if (newPassword.equals("")) {
                            Toast.makeText(ChangePasswordDialogFragment.this.getActivity(), R.string.pass_field_empty, Toast.LENGTH_SHORT).show();
                        } else if (!confirmPassword.equals(newPassword)) {
                            Toast.makeText(ChangePasswordDialogFragment.this.getActivity(), R.string.error_not_matched_password, Toast.LENGTH_SHORT).show();
                        } else {
                            AccountManager.getInstance();
                            // isValidPassword only runs after the empty and mismatch checks, so it
                            // always receives a non-empty password that equals the confirmation.
                            if (AccountManager.isValidPassword(newPassword)) {
                                AccountManager.getInstance();
                                // Hashing the new password the same way keeps later comparisons in
                                // the password dialogs consistent with the value stored on
                                // success.
                                String newPasswordHash = PasswordHasher.hash(newPassword, "antitheft");
                                ChangePasswordDialogFragment.this.changePassword(AppPreferences.getInstance(ChangePasswordDialogFragment.this.getActivity()).getLoginnedEmail(), newPasswordHash);
                                // The event is recorded when the request is sent, not when the
                                // server confirms the change.
                                AnalyticsTracker.trackEvent(ChangePasswordDialogFragment.this.getActivity(), "BUTTON_CLICK", "CHANGE_PASSWORD ", ChangePasswordDialogFragment.class.getSimpleName(), 0L);
                            } else {
                                Toast.makeText(ChangePasswordDialogFragment.this.getActivity(), R.string.error_invalid_password, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                    public final void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        return dialog;
    }
}
