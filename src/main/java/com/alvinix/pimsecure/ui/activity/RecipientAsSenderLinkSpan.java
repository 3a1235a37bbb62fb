package com.alvinix.pimsecure.ui.activity;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.alvinix.mobile.comodoantitheft.R;

/**
 * The link in the mail server dialog that tells why the photos go to the sender address.
 */
final class RecipientAsSenderLinkSpan extends ClickableSpan
{
  private final Context context;

  RecipientAsSenderLinkSpan(AntiTheftSettingActivity activity, Context context)
  {
    this.context = context;
  }

  public void onClick(View widget)
  {
    Toast.makeText(context, R.string.antitheft_recepient_as_sender_email_tip, Toast.LENGTH_LONG).show();
  }
}
