/*
 * Handles taps on the settings list by the row's key. The running, remote wipe and update check
 * rows flip their setting and their box. Take photos also enables or disables the mail server row
 * and, when turned on, opens the mail server dialog. Other rows open the password dialog, a text
 * dialog for the buddy number or the SIM-change message, or the forum. Every tap ends with an
 * adapter refresh. Each dialog has a Cancel button that only dismisses; its OK handler stores the
 * value and closes the dialog only on success.
 */
package com.alvinix.pimsecure.ui.activity;

import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.alvinix.AntiTheftSettings;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.uilib.preference.PasswordCharFilter;
import com.alvinix.pimsecure.uilib.preference.PreferenceItem;
import com.alvinix.pimsecure.uilib.view.CommonDialog;

/**
 * Acts on a tapped row of the settings list: a check row flips its setting, the other rows open
 * what they name.
 */
final class PreferenceItemClickListener implements AdapterView.OnItemClickListener
{
  private final AntiTheftSettingActivity activity;

  PreferenceItemClickListener(AntiTheftSettingActivity activity)
  {
    this.activity = activity;
  }

  /** Turns take photos on or off, with its check row and its mail server row. */
  static void setTakePhotoes(AntiTheftSettingActivity activity, boolean enabled)
  {
    // The setting is stored first; the loop then brings both related rows in line with it.
    activity.settings.setTakePhotoesEnabled(enabled);
    // Every entry is cast, so activity.items must hold only PreferenceItem objects.
    for (Object object : activity.items) {
      PreferenceItem item = (PreferenceItem) object;
      if ("take_photoes".equals(item.getKey())) {
        item.setChecked(enabled);
      } else if ("take_photoes_setting".equals(item.getKey())) {
        item.setEnabled(enabled);
      }
    }
    activity.adapter.notifyDataSetChanged();
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    PreferenceItem item = activity.adapter.getItem(position);
    AntiTheftSettings settings = activity.settings;
    String key = item.getKey();
    // The flipped state is computed for every row but only the check rows use it; for example, a
    // checked remote wipe row gives false and turns wipe off.
    boolean checked = !item.isChecked();
    if ("isrun".equals(key)) {
      settings.setRunning(checked);
      item.setChecked(checked);
    } else if ("remote_wipe".equals(key)) {
      settings.setRemoteWipeEnabled(checked);
      item.setChecked(checked);
    } else if ("check_for_updates".equals(key)) {
      settings.setCheckForUpdatesEnabled(checked);
      item.setChecked(checked);
      item.setSummary(activity.getString(checked ? R.string.check_for_updates_summary_on
          : R.string.check_for_updates_summary_off));
    } else if ("take_photoes".equals(key)) {
      setTakePhotoes(activity, checked);
      if (checked) {
        // true marks the dialog as one opened by turning photos on.
        AntiTheftSettingActivity.showEmailSettingDialog(activity, true);
      }
    } else if ("take_photoes_setting".equals(key)) {
      // The same dialog opened for editing, with false because this tap did not turn photos on.
      AntiTheftSettingActivity.showEmailSettingDialog(activity, false);
    } else if ("modify_password".equals(key)) {
      showPasswordDialog();
    } else if ("buddy_number".equals(key)) {
      View content = activity.getLayoutInflater().inflate(R.layout.item_antitheft_mobile, null);
      // Kept on the activity, which receives the contact picked through request 1.
      activity.contactEdit = (EditText) content.findViewById(R.id.et_mobile);
      content.findViewById(R.id.img_mobile_contact).setOnClickListener(new MobileContactClickListener(activity));
      showTextDialog(item, activity.contactEdit, content, R.string.antitheft_buddynumber);
    } else if ("changed_simcard".equals(key)) {
      // The inflated layout is itself the EditText, so it serves as both the field and the
      // content.
      EditText edit = (EditText) activity.getLayoutInflater().inflate(R.layout.dialog_antitheft_input, null);
      showTextDialog(item, edit, edit, R.string.antitheft_modifysmswhensimcardchanged);
    } else if ("feedback_send".equals(key)) {
      AntiTheftSettingActivity.openForum(activity);
    }
    // Runs for every key, including a key that changes nothing.
    activity.adapter.notifyDataSetChanged();
  }

  /**
   * Builds a titled dialog with a Cancel button that dismisses it; the caller adds OK and shows
   * it.
   */
  private CommonDialog dialog(int titleId, View content)
  {
    final CommonDialog dialog = new CommonDialog(activity);
    dialog.setTitle(titleId);
    dialog.setContentView(content);
    dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    return dialog;
  }

  /** The buddy number or the SIM-change message: the row's value, edited, stored on OK. */
  private void showTextDialog(final PreferenceItem item, final EditText edit, View content, int titleId)
  {
    // Starts from the row's summary, which shows the stored value.
    edit.setText(item.getSummary());
    final CommonDialog dialog = dialog(titleId, content);
    dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
      public void onClick(View v) {
        String value = edit.getText().toString().trim();
        // The key picks the setting: any key other than buddy_number is stored as the SIM-change
        // message.
        if ("buddy_number".equals(item.getKey())) {
          activity.settings.setBuddyNumber(value);
        } else {
          activity.settings.setSimChangedMessage(value);
        }
        // The summary is updated so the row shows the new value without a reload.
        item.setSummary(value);
        activity.adapter.notifyDataSetChanged();
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  private void showPasswordDialog()
  {
    View content = activity.getLayoutInflater().inflate(R.layout.dialog_antitheft_modify_password, null);
    final EditText oldEdit = (EditText) content.findViewById(R.id.et_old_pwd);
    final EditText newEdit = (EditText) content.findViewById(R.id.new_pwd);
    final EditText confirmEdit = (EditText) content.findViewById(R.id.con_pwd);
    // One filter array serves both new fields: at most 16 characters, letters and digits only. The
    // old password field has no filter.
    InputFilter[] filters = { new InputFilter.LengthFilter(16), new PasswordCharFilter() };
    newEdit.setFilters(filters);
    confirmEdit.setFilters(filters);
    final CommonDialog dialog = dialog(R.string.antitheft_modifypassword, content);
    dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
      public void onClick(View v) {
        String password = newEdit.getText().toString().trim();
        int error = 0;
        // Checks run in order: the old password must match exactly, untrimmed; the new one must
        // not be empty; the confirmation must match. Only the first failing check's message is
        // shown.
        if (!oldEdit.getText().toString().equals(activity.settings.getPassword())) {
          error = R.string.wrong_password;
        } else if (password.length() == 0) {
          error = R.string.antitheftsettingguidecontent2e;
        } else if (!password.equals(confirmEdit.getText().toString().trim())) {
          error = R.string.antitheftsettingguidecontent2g;
        }
        // 0 means every check passed, since Android resource ids are never 0; the dialog stays
        // open on an error.
        if (error != 0) {
          Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
          return;
        }
        activity.settings.setPassword(password);
        Toast.makeText(activity, R.string.antitheft_password_changed, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
      }
    });
    dialog.show();
  }
}
