/*
 * Lists image file paths, one row per path, each with an icon, a progress bar and the file's name.
 * Rows are recycled through a holder stored in the view's tag. Every call to getView starts a new
 * ImageLoaderTask and hands it the row's icon and progress bar, so recycled rows get a fresh load
 * each time they are bound.
 */
package com.alvinix.cisme.antitheft.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alvinix.cisme.antitheft.data.ImageHolder;
import com.alvinix.cisme.antitheft.utils.ImageLoaderTask;
import com.alvinix.cisme.antitheft.uilib.view.TextViewCustom;
import com.alvinix.mobile.comodoantitheft.R;

import java.util.List;

public final class ImageListAdapter extends BaseAdapter
{
    private final Context context;
    private final List<String> items;
    
    private LayoutInflater inflater;
    
    //region Constructors
    public ImageListAdapter(Context context, List<String> items)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        
        // Held by reference, so getCount and getView see whatever the caller's list contains at
        // the time they run.
        this.items = items;
    }
    //endregion
    
    //region Getters
    private String itemAt(int position)
    {
        return this.items.get(position);
    }
    //endregion
    
    //region Overrides
    @Override
    public int getCount()
    {
        return this.items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return itemAt(position);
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
        
        String item = itemAt(position);
        
        ViewHolder holder;
        
        if (v == null)
        {
            v = this.inflater.inflate(R.layout.list_item_image_list, null);
            
            holder = new ViewHolder();
            
            holder.progressBar = v.findViewById(R.id.image_progress_bar);
            holder.icon = v.findViewById(R.id.list_icon);
            holder.name = v.findViewById(R.id.image_name);
            
            v.setTag(holder);
        }
        else
            holder = (ViewHolder)v.getTag();
        
        // The icon is tagged with its path on every bind, so a recycled view carries the path of
        // its current row when the loader task receives it.
        holder.icon.setTag(item);
        // Shows the text after the last slash: "/sdcard/a/photo.jpg" gives "photo.jpg", and a path
        // with no slash gives -1 + 1 = 0, so the whole string is shown.
        holder.name.setText(item.substring(item.lastIndexOf("/") + 1));
    
        ImageHolder imageHolder = new ImageHolder();
        imageHolder.image = holder.icon;
        imageHolder.progressBar = holder.progressBar;
    
        new ImageLoaderTask().execute(imageHolder);
        
        return v;
    }
    //endregion
    
    //region Inner
    
    static final class ViewHolder
    {
        ProgressBar progressBar;
        ImageView icon;
        TextViewCustom name;
    }
    //endregion
}
