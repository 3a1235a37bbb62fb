/*
 * Builds a popup telling the user the account already exists. Its positive button opens the
 * forgotten-password web page through UrlLauncher, dismisses the popup and logs an analytics
 * event; its negative button only dismisses. The click listeners are attached in an OnShowListener
 * because AlertDialog creates its buttons only when it is shown.
 */
package com.alvinix.cisme.antitheft.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.alvinix.cisme.antitheft.ui.activity.WebviewActivity;
import com.alvinix.cisme.antitheft.uilib.base.BaseDialogFragment;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.cisme.comodolib.utils.UrlLauncher;
import com.alvinix.mobile.comodoantitheft.R;

public final class UserExistsDialogFragment extends BaseDialogFragment {

    public static UserExistsDialogFragment newInstance() {
        return new UserExistsDialogFragment();
    }

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user_exist_dialog, null);
        AnalyticsTracker.trackScreen(getActivity(), "UserExistPage");
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.dialog_fragment_popup));

        builder.setTitle(R.string.user_exists_dialog_title);
        builder.setView(contentView);
        // Passing null listeners creates the buttons without the builder's automatic dismiss; the
        // real handlers are set on the buttons in onShow.
        builder.setPositiveButton(R.string.forget_password, null);
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        UrlLauncher.openUrl(UserExistsDialogFragment.this.getActivity(), "https://antitheft.example/index.php?page=forgetPassword");
                        UserExistsDialogFragment.this.dismiss();
                        // The event label joins WebviewActivity's simple name and the URL with ":
                        // ".
                        AnalyticsTracker.trackEvent(UserExistsDialogFragment.this.getActivity(), "BUTTON_CLICK", "START_ACTIVITY", WebviewActivity.class.getSimpleName() + ": " + "https://antitheft.example/index.php?page=forgetPassword", 0);
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View clickedView) {
                        // This dismisses the AlertDialog itself, whereas the positive button
                        // dismisses through the DialogFragment.
                        dialog.dismiss();
                    }
                });
            }
        });

        return dialog;
    }
}
