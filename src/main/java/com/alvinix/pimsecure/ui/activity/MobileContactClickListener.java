package com.alvinix.pimsecure.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the contacts list; the picked contact comes back to the activity as request 1.
 */
final class MobileContactClickListener implements View.OnClickListener
{
  private final Activity activity;

  MobileContactClickListener(Activity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    activity.startActivityForResult(
        new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
  }
}
