/*
 * Builds the anti-theft settings screen as one list of preference rows whose values come from the
 * AntiTheftSettings singleton. onCreate must set `activity` and `settings` before
 * buildPreferenceItems runs, because that method reads both. The rows are wrapped in a single
 * PreferenceSection and shown through PreferenceAdapter in a PinnedHeaderListView, and row taps go
 * to PreferenceItemClickListener. The static helpers act on an instance passed in: one builds the
 * SMTP email dialog, the other opens the forum page. A contact-pick result with request code 1
 * writes the chosen phone number into `contactEdit`.
 */
package com.alvinix.pimsecure.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.AntiTheftSettings;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.adapter.PreferenceAdapter;
import com.alvinix.pimsecure.service.ContactPhoneResolver;
import com.alvinix.pimsecure.ui.view.PreferenceSection;
import com.alvinix.pimsecure.uilib.activity.BaseUIActivity;
import com.alvinix.pimsecure.uilib.preference.PreferenceItem;
import com.alvinix.pimsecure.uilib.view.CheckBoxView;
import com.alvinix.pimsecure.uilib.view.CommonDialog;
import com.alvinix.pimsecure.uilib.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class AntiTheftSettingActivity extends BaseUIActivity
{
  /**
   * Set to this in onCreate; the static helpers and buildPreferenceItems reach the screen's
   * context through it, so it is null until onCreate runs.
   */
  AntiTheftSettingActivity activity;
  private PinnedHeaderListView listView;
  /**
   * Assigned from AntiTheftSettings.getInstance() in onCreate; every row value and every email
   * dialog field is read from it.
   */
  protected AntiTheftSettings settings;  
  PreferenceAdapter adapter;
  /**
   * onActivityResult writes the picked number into this field, so it must refer to a live EditText
   * before a request with code 1 returns.
   */
  EditText contactEdit;
  private AdapterView.OnItemClickListener itemClickListener;
  /**
   * Holds the remote wipe row object that buildPreferenceItems also adds to the list.
   */
  private PreferenceItem remoteWipeItem;
  /**
   * Cleared and refilled in place by buildPreferenceItems instead of being replaced, so the same
   * list object stays in the section given to the adapter.
   */
  protected List items;
  Handler handler;
  
  public AntiTheftSettingActivity()
  {
    items = new ArrayList();
    handler = new Handler();
    // Built here with this; the listener can only use the view fields after onCreate has set them.
    itemClickListener = new PreferenceItemClickListener(this);
  }

  /**
   * Builds and shows the SMTP dialog, prefilled from settings. The progress dialog is only
   * configured here and is handed to the confirm listener rather than shown. The enabling flag is
   * passed unchanged to the confirm, cancel and dismiss listeners.
   */
  static void showEmailSettingDialog(AntiTheftSettingActivity activity, boolean enabling)
  {
    ProgressDialog progressDialog = new ProgressDialog(activity.activity);
    progressDialog.setMessage(activity.getString(R.string.antitheft_mailset_checking));
    progressDialog.setIndeterminate(false);
    progressDialog.setCancelable(true);

    // Inflated with no parent, because CommonDialog receives the view through setContentView.
    View view = activity.inflater.inflate(R.layout.dialog_antitheft_email_setting, null, false);
    EditText serverEdit = (EditText) view.findViewById(R.id.et_smtp_server);
    EditText portEdit = (EditText) view.findViewById(R.id.et_smtp_port);
    EditText senderEdit = (EditText) view.findViewById(R.id.et_sendemailaddr);
    CheckBoxView authCheck = (CheckBoxView) view.findViewById(R.id.chk_authentication);
    LinearLayout accountLayout = (LinearLayout) view.findViewById(R.id.layout_account);
    EditText usernameEdit = (EditText) view.findViewById(R.id.et_username);
    EditText passwordEdit = (EditText) view.findViewById(R.id.et_password);
    TextView errorText = (TextView) view.findViewById(R.id.tv_error);
    TextView recipientText = (TextView) view.findViewById(R.id.tv_recepient_as_sender_email);

    // make part of the hint text a clickable link
    String text = activity.getString(R.string.antitheft_recepient_as_sender_email);
    String linkText = activity.getString(R.string.antitheft_recepient_as_sender_email_linkstr);
    // The link text must occur inside the full text; indexOf returns -1 otherwise, and setSpan
    // does not accept a negative start.
    int index = text.indexOf(linkText);
    SpannableString ss = new SpannableString(text);
    // The span covers exactly the link substring. For example, link text "sender" at index 4 gives
    // the range 4 to 10.
    ss.setSpan(new RecipientAsSenderLinkSpan(activity, activity), index, index + linkText.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    recipientText.setText(ss);
    // Without LinkMovementMethod, taps on the span would not reach its click handler.
    recipientText.setMovementMethod(LinkMovementMethod.getInstance());

    // The listener gets accountLayout so that it can show or hide the username and password
    // fields.
    authCheck.setOnClickListener(new AuthenticationClickListener(activity, accountLayout));

    serverEdit.setText(activity.settings.getSmtpServer());
    // The stored port is shown as its decimal text, for example 587 becomes "587".
    portEdit.setText(String.valueOf(activity.settings.getSmtpPort()));
    senderEdit.setText(activity.settings.getSenderAddress());
    usernameEdit.setText(activity.settings.getSmtpUsername());
    passwordEdit.setText(activity.settings.getSmtpPassword());

    // The authentication box starts checked, with the account fields visible, only when a username
    // is stored; otherwise the state from the layout is kept.
    if (usernameEdit.getText().toString().length() > 0) {
      authCheck.setCheckState(true);
      accountLayout.setVisibility(View.VISIBLE);
    }

    CommonDialog dialog = new CommonDialog(activity.activity);
    dialog.setTitle(R.string.email_setting_title);
    dialog.setContentView(view);
    // The confirm listener gets every input, the error view, the progress dialog and the dialog
    // itself, so it can read, check and close on its own.
    dialog.setPositiveButton(R.string.ok, new EmailSettingConfirmListener(activity, serverEdit, portEdit,
        senderEdit, usernameEdit, passwordEdit, authCheck, progressDialog, enabling, dialog, errorText));
    dialog.setNegativeButton(R.string.cancel, new EmailSettingCancelListener(activity, dialog, enabling));
    // Covers closing the dialog without either button, separately from the negative button's
    // listener.
    dialog.setCancelListener(new EmailSettingDismissListener(activity, enabling, dialog));
    dialog.show();
  }
  
  /**
   * Returns the package's versionName. It returns "" when the lookup throws, and null when the
   * package declares no version name.
   */
  private String getVersionName()
  {
    String versionName = "";
    try
    {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(
          getPackageName(), 0);
      versionName = packageInfo.versionName;
      if (versionName != null) {
        versionName.length();
      }
    } catch (Exception exception) {
      Log.e("VersionInfo", "Exception", exception);
    }
    return versionName;
  }

  /**
   * Opens the page in whichever app handles ACTION_VIEW for the URI; startActivity throws if no
   * app can handle it.
   */
  static void openForum(AntiTheftSettingActivity activity)
  {
    Uri uri = Uri.parse("http://forums.example/mobile-security-board/");
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    activity.activity.startActivity(intent);
  }

  /**
   * Adds the rows in display order. Type 2 rows are the ones given a checked state read from
   * settings, and type 5 rows carry only a title. The first and last markers split the rows into
   * groups.
   */
  protected final void buildPreferenceItems() {
    items.clear();

    boolean isOn =settings.isRunning();
    PreferenceItem pi = new PreferenceItem();
    pi.setType(2);
    pi.setKey("isrun");
    pi.setTitle(getString(R.string.antitheft_isrun));
    // The master switch also opens the first group.
    pi.setChecked(isOn);
    pi.setFirstInGroup();

    items.add(pi);

    pi = new PreferenceItem();
    pi.setType(1);
    pi.setKey("modify_password");
    pi.setTitle(getString(R.string.antitheft_modifypassword));
    pi.setSummary(getString(R.string.antitheft_clicktomodify));
    items.add(pi);

    String buddyNum = settings.getBuddyNumber();
    pi = new PreferenceItem();
    pi.setType(1);
    pi.setKey("buddy_number");
    pi.setTitle(getString(R.string.antitheft_buddynumber));
    pi.setSummary(buddyNum);
    items.add(pi);

    String simChangedMessage = settings.getSimChangedMessage();
    pi = new PreferenceItem();
    pi.setType(1);
    pi.setKey("changed_simcard");
    pi.setTitle(getString(R.string.antitheft_modifysmswhensimcardchanged));
    pi.setSummary(simChangedMessage);
    items.add(pi);

     // isOn is reused for each switch, so it is re-read from the settings before every checked
     // item.
     isOn=settings.isRemoteWipeEnabled();
    // The same object is stored in remoteWipeItem and added to the list.
    this.remoteWipeItem = (pi = new PreferenceItem());
    pi.setType(2);
    pi.setKey("remote_wipe");
    pi.setTitle(getString(R.string.antitheft_remotewipe));
    pi.setSummary(getString(R.string.antitheft_remotewipe_summary));
    pi.setChecked(isOn);
    items.add(pi);
    
    //take photoes
    isOn=settings.isTakePhotoesEnabled();
    pi =new PreferenceItem();
    pi.setType(2);
    pi.setKey("take_photoes");
    pi.setTitle(getString(R.string.takephotoes));
    pi.setSummary(getString(R.string.takephotoes_summary));
    pi.setChecked(isOn);
    items.add(pi);
    
    pi =new PreferenceItem();
    pi.setType(3);
    pi.setKey("take_photoes_setting");
    pi.setTitle(getString(R.string.takephotoes_setting));
    pi.setFirstInGroup();
    pi.setSubItem();
    // Follows the photo switch value read just above, so the photo settings row is disabled while
    // photo taking is off.
    pi.setEnabled(isOn);
    pi.setLastInGroup();
    items.add(pi);
    
    //Software and Updates
    pi = new PreferenceItem();
    pi.setType(5);
    pi.setKey("software_and_updates");
    pi.setTitle(getString(R.string.software_and_updates));
    items.add(pi);
    
    //new Software versions
    isOn=settings.isCheckForUpdatesEnabled();
    pi =new PreferenceItem();
    pi.setType(2);
    pi.setKey("check_for_updates");
    pi.setTitle(getString(R.string.check_for_updates));
    pi.setChecked(isOn);
    // The summary follows the switch: true picks the _on text and false picks the _off text.
    pi.setSummary(getString(isOn?R.string.check_for_updates_summary_on:R.string.check_for_updates_summary_off));
    items.add(pi);
    
    //version
    pi =new PreferenceItem();
    pi.setType(1);
    pi.setKey("version");
    pi.setTitle(getString(R.string.version));
    // For a version name of "2.1", this gives the update_version text followed by " V2.1".
    pi.setSummary(getString(R.string.update_version)+" V"+getVersionName());
    pi.setLastInGroup();
    items.add(pi);
    
    //feedback
    pi = new PreferenceItem();
    pi.setType(5);
    pi.setKey("feedback");
    // Uses activity.getString, so onCreate must have set `activity` before this method runs.
    pi.setTitle(activity.getString(R.string.feedback));
    items.add(pi);
    
    //send feedback
    pi = new PreferenceItem();
    pi.setType(1);
    pi.setKey("feedback_send");
    pi.setTitle(activity.getString(R.string.feedback_send));
    pi.setFirstInGroup();
    pi.setLastInGroup();
    items.add(pi);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only request code 1, the contact pick, is handled; any other code is ignored.
    switch (requestCode) {
    case 1:
      // A cancelled pick returns before data is used.
      if (resultCode != RESULT_OK)
        return;
      // managedQuery ties the cursor to the activity's lifecycle. The phone lookup then reads from
      // the first row that moveToFirst selects.
      Cursor c = managedQuery(data.getData(), null, null, null, null);
      c.moveToFirst();
      String number = ContactPhoneResolver.getPhoneNumber(this, c);

      this.contactEdit.setText(number);
      break;
    }
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Has to come before buildPreferenceItems, which calls activity.getString.
    activity = this;
    headerView.setVisibility(View.GONE);
    setTitleText(R.string.antitheft_setting);
    settings = AntiTheftSettings.getInstance();

    View view = inflater.inflate(R.layout.layout_list, null);
    // Weight 1 lets the list take the remaining space.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    layoutParams.weight = 1.0F;
    mainLayout.addView(view, layoutParams);

    // The rows are built before the adapter is created, so the first layout pass already shows
    // them.
    buildPreferenceItems();

    List sections = new ArrayList();
    // All rows go into one section.
    sections.add(new PreferenceSection(items));

    adapter = new PreferenceAdapter(this, sections);
    listView = (PinnedHeaderListView) view.findViewById(R.id.item_list);
    listView.setPadding(0, 0, 0, 0);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(itemClickListener);

    adapter.notifyDataSetChanged();
  }

  /**
   * A tap on the header closes the screen.
   */
  public void onHeadViewClick(View v) {
    finish();
  }

  public void onNavigationBarItemClick(View v) {
  }
}
