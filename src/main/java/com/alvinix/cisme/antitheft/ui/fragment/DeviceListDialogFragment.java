/*
 * Shows a titled popup list of registered devices and returns the one the user taps to the target
 * fragment as an activity result. newInstance copies the list into the arguments bundle, and
 * onCreateDialog reads it back into the devices field, binds it to a DeviceListAdapter and
 * attaches the click listener. Callers must therefore build it through newInstance and set a
 * target fragment before showing it. On a tap the listener puts the chosen device under "device"
 * in the host activity's intent, calls the target's onActivityResult with RESULT_OK, dismisses,
 * then logs an analytics event.
 */
package com.alvinix.cisme.antitheft.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvinix.cisme.antitheft.adapters.DeviceListAdapter;
import com.alvinix.cisme.antitheft.data.RegisteredDevice;
import com.alvinix.cisme.antitheft.uilib.base.BaseDialogFragment;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.mobile.comodoantitheft.R;

import java.util.ArrayList;
import java.util.List;

public final class DeviceListDialogFragment extends BaseDialogFragment {

    /**
     * Read from the arguments that newInstance sets, so it survives recreation. The adapter and
     * the click listener both index into this same list, so a list position is a device index.
     */
    protected List<RegisteredDevice> devices;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public final void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            // The position maps straight to an index in devices because the adapter was built from
            // this same list.
            RegisteredDevice selectedDevice = devices.get(position);
            // The host activity's own intent carries the result, so the "device" extra stays on
            // that intent after this call.
            Intent deviceInfoIntent = getActivity().getIntent();
            Bundle args = new Bundle();
            args.putSerializable("device", selectedDevice);
            deviceInfoIntent.putExtras(args);
            // If no target fragment was set, getTargetFragment returns null and this call throws a
            // NullPointerException.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, deviceInfoIntent);

            dismiss();
            AnalyticsTracker.trackEvent(DeviceListDialogFragment.this.getActivity(), "LIST_CLICK", "SHOW_DEVICE",
                    selectedDevice.displayName, 0L);
        }
    };

    public static DeviceListDialogFragment newInstance(List<RegisteredDevice> devices) {
        DeviceListDialogFragment fragment = new DeviceListDialogFragment();
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because putSerializable needs a Serializable value
        // and the List interface is not one; the copy also keeps later changes to the caller's
        // list out of the arguments.
        args.putSerializable("devices", new ArrayList<RegisteredDevice>(devices));
        fragment.setArguments(args);

        return fragment;
    }

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // This is an unchecked cast, which holds because newInstance always stores an ArrayList of
        // RegisteredDevice under "devices".
        this.devices = (List<RegisteredDevice>) getArguments().getSerializable("devices");
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_device_list_popup, null);
        AnalyticsTracker.trackScreen(getActivity(), "DeviceListPage");

        ListView deviceContainer = contentView.findViewById(R.id.device_list_item_container);
        deviceContainer.setAdapter(new DeviceListAdapter(getActivity(), this.devices));
        deviceContainer.setOnItemClickListener(itemClickListener);
        // Wrapping the activity in a ContextThemeWrapper applies the dialog_fragment_popup style
        // to the dialog without changing the activity's theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.dialog_fragment_popup));
        builder.setTitle(R.string.device_list);
        builder.setView(contentView);

        return builder.create();
    }
}
