/*
 * Binds the drawer's items to two layouts, the header and the row, and passes row taps to the
 * listener by position. It also keeps the switch of the checkable row in checkableView, with
 * checked as the state that row gets when it binds, so callers can change the switch of the row
 * shown now.
 */
package com.alvinix.cisme.comodolib.comodonavigationdrawer.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinix.cisme.comodolib.R;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.model.DrawerItem;

import java.util.ArrayList;

/**
 * Shows the drawer items: the header and the rows, whose taps go to the listener by position. The
 * switch of the checkable row shows checked.
 */
public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {

    public interface NavigationItemListener {
        void onItemSelected(int position);
    }

    private final ArrayList<DrawerItem> items;
    private final NavigationItemListener listener;
    /**
     * Null until the checkable row binds, and cleared when its holder is reused for another row.
     */
    public SwitchCompat checkableView;
    public boolean checked;

    public NavigationAdapter(ArrayList<DrawerItem> items, NavigationItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;
        final SwitchCompat checkable;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.drawer_item_title);
            icon = (ImageView) view.findViewById(R.id.drawer_item_icon);
            checkable = (SwitchCompat) view.findViewById(R.id.drawer_item_switch);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every non-header type, checkable included, shares view type 1 and so the row layout;
        // only the switch's visibility tells them apart.
        return items.get(position).type == DrawerItem.TYPE_HEADER ? DrawerItem.TYPE_HEADER : 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == DrawerItem.TYPE_HEADER ? R.layout.list_item_drawer_header : R.layout.list_item_drawer_row;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DrawerItem item = items.get(position);
        if (item.type == DrawerItem.TYPE_HEADER) {
            holder.title.setText(item.headerText);
            return;
        }
        holder.title.setText(item.titleRes);
        // INVISIBLE keeps the icon's space, while the switch below uses GONE and takes none.
        holder.icon.setVisibility(item.iconRes == 0 ? View.INVISIBLE : View.VISIBLE);
        if (item.iconRes != 0) {
            holder.icon.setImageResource(item.iconRes);
        }
        boolean isCheckable = item.type == DrawerItem.TYPE_CHECKABLE;
        holder.checkable.setVisibility(isCheckable ? View.VISIBLE : View.GONE);
        if (isCheckable) {
            checkableView = holder.checkable;
            checkableView.setChecked(checked);
        } else if (checkableView == holder.checkable) {
            checkableView = null;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it stays right if items moved after
                // binding; it is NO_POSITION (-1) while the item is being removed.
                listener.onItemSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
