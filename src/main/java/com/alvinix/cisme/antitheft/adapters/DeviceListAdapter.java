/*
 * Feeds a list view with registered devices, one row per device showing a label and its last-login
 * text. Rows are recycled through a holder stored in the view's tag. Each bind reads the stored
 * own-device id from AppPreferences and the static CustomMapFragment.currentDevice to choose the
 * row's background and label.
 */
package com.alvinix.cisme.antitheft.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.data.RegisteredDevice;
import com.alvinix.cisme.antitheft.ui.fragment.CustomMapFragment;
import com.alvinix.cisme.antitheft.uilib.view.TextViewCustom;
import com.alvinix.mobile.comodoantitheft.R;

import java.util.ArrayList;
import java.util.List;

public final class DeviceListAdapter extends BaseAdapter
{
    private final Context context;
    private final List<RegisteredDevice> devices;
    
    private LayoutInflater inflater;
    
    public DeviceListAdapter(Context context, List<RegisteredDevice> devices)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        
        // A null list is replaced by an empty one, so count and lookups work on an empty list.
        this.devices = (null == devices) ? new ArrayList<>() : devices;
    }
    
    private RegisteredDevice deviceAt(int position)
    {
        return this.devices.get(position);
    }
    
    @Override
    public int getCount()
    {
        return (null != devices) ? this.devices.size() : 0;
    }
    
    @Override
    public Object getItem(int position)
    {
        return deviceAt(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        
        RegisteredDevice device = deviceAt(position);
    
        DeviceViewHolder holder;
        if (null == v)
        {
            v = this.inflater.inflate(R.layout.list_item_device_list, null);
            holder = new DeviceViewHolder();
            
            holder.brand = v.findViewById(R.id.device_brand);
            holder.lastLogin = v.findViewById(R.id.device_last_login);
            
            v.setTag(holder);
        }
        else
            holder = (DeviceViewHolder)v.getTag();
    
        String ownDeviceId = AppPreferences.getInstance(this.context).getDeviceIdNumber();
        // A row is highlighted if it is the device selected on the map or, when nothing is
        // selected, if its id equals the parsed stored id. For example, with no selection and a
        // stored id of "17", device 17 turns light gray. Every other row is set to transparent,
        // which clears the background a recycled view keeps from its earlier row.
        if ((null != CustomMapFragment.currentDevice && CustomMapFragment.currentDevice.deviceId == device.deviceId) || (null == CustomMapFragment.currentDevice && device.deviceId == Integer.valueOf(ownDeviceId)))
            v.setBackgroundResource(R.color.light_gray);
        else
            v.setBackgroundResource(R.color.transparent);
        
        // The own-device label is chosen by comparing strings, so a stored "17" matches deviceId
        // 17; any other row shows its displayName.
        String brandStr = (AppPreferences.getInstance(context).getDeviceIdNumber().equals(String.valueOf(device.deviceId))) ? context.getString(R.string.own_device) : device.displayName;
        holder.brand.setText(brandStr);
        holder.lastLogin.setText(device.lastLogin);
        
        return v;
    }
    
    static final class DeviceViewHolder
    {
        TextViewCustom brand;
        TextViewCustom lastLogin;
    }
}
