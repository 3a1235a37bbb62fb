/*
 * Validates the dialog's fields, tests them against the SMTP server on a background thread, then
 * returns to the main thread through the activity's handler to either show an error or store the
 * settings. The dialog stays open on any failure, with the reason shown in its error text, and
 * closes only after the values are stored. When the dialog was opened by turning take photos on,
 * success also turns it on.
 */
package com.alvinix.pimsecure.ui.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.uilib.view.CommonDialog;

import java.util.Properties;

import javax.mail.Session;
import javax.mail.Transport;

/**
 * The mail server dialog's OK button: connects to the server with the entered values (and logs
 * in when authentication is ticked), and stores them only when that works.
 */
final class EmailSettingConfirmListener implements View.OnClickListener
{
  private final AntiTheftSettingActivity activity;
  private final EditText serverEdit;
  private final EditText portEdit;
  private final EditText senderEdit;
  private final EditText usernameEdit;
  private final EditText passwordEdit;
  private final CheckBox authCheck;
  private final ProgressDialog progressDialog;
  private final boolean enabling;
  private final CommonDialog dialog;
  private final TextView errorText;

  EmailSettingConfirmListener(AntiTheftSettingActivity activity, EditText serverEdit, EditText portEdit,
      EditText senderEdit, EditText usernameEdit, EditText passwordEdit, CheckBox authCheck,
      ProgressDialog progressDialog, boolean enabling, CommonDialog dialog, TextView errorText)
  {
    this.activity = activity;
    this.serverEdit = serverEdit;
    this.portEdit = portEdit;
    this.senderEdit = senderEdit;
    this.usernameEdit = usernameEdit;
    this.passwordEdit = passwordEdit;
    this.authCheck = authCheck;
    this.progressDialog = progressDialog;
    this.enabling = enabling;
    this.dialog = dialog;
    this.errorText = errorText;
  }

  private void showError(int messageId)
  {
    errorText.setText(messageId);
    errorText.setVisibility(View.VISIBLE);
  }

  /** Connects to the SMTP server, logging in when a username is given. */
  private static boolean connects(String server, int port, String username, String password)
  {
    try {
      Properties properties = new Properties();
      // JavaMail logs in during connect only when this is true, so it follows whether a username
      // was given.
      properties.put("mail.smtp.auth", String.valueOf(username.length() > 0));
      // Both timeouts are in milliseconds, so an unreachable server fails after about 15 seconds
      // instead of holding the background thread indefinitely.
      properties.put("mail.smtp.connectiontimeout", "15000");
      properties.put("mail.smtp.timeout", "15000");
      Transport transport = Session.getInstance(properties).getTransport("smtp");
      transport.connect(server, port, username.length() > 0 ? username : null,
          username.length() > 0 ? password : null);
      transport.close();
      return true;
    } catch (Exception e) {
      // Any failure, from an unknown host to rejected credentials, reports false.
      return false;
    }
  }

  public void onClick(View view)
  {
    final String server = serverEdit.getText().toString().trim();
    final String sender = senderEdit.getText().toString().trim();
    // With authentication unticked, both are stored as empty, which later makes PhotoMailTask send
    // without logging in.
    final String username = authCheck.isChecked() ? usernameEdit.getText().toString().trim() : "";
    final String password = authCheck.isChecked() ? passwordEdit.getText().toString() : "";
    final int port;
    try {
      // A blank or non-numeric port, such as "" or "abc", throws and is reported as incomplete.
      port = Integer.parseInt(portEdit.getText().toString().trim());
    } catch (NumberFormatException e) {
      showError(R.string.antitheft_mailset_incomplete);
      return;
    }
    if (server.length() == 0 || sender.length() == 0) {
      showError(R.string.antitheft_mailset_incomplete);
      return;
    }
    // Clears an earlier error before the new attempt.
    errorText.setVisibility(View.GONE);
    progressDialog.show();
    new Thread(new Runnable() {
      public void run() {
        final boolean connected = connects(server, port, username, password);
        // The result is posted to the main thread because the dialogs and error text may only be
        // touched there.
        activity.handler.post(new Runnable() {
          public void run() {
            progressDialog.dismiss();
            if (!connected) {
              showError(R.string.antitheft_mailset_failed);
              return;
            }
            activity.settings.setSmtpSettings(server, port, sender, username, password);
            if (enabling) {
              PreferenceItemClickListener.setTakePhotoes(activity, true);
            }
            dialog.dismiss();
          }
        });
      }
    }).start();
  }
}
