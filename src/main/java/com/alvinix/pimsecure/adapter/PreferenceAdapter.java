/*
 * Flattens a list of PreferenceSection objects into one list of rows: getCount sums the sections'
 * item counts and getItem walks the sections to map a flat position to an item. Every element of
 * the list must be a PreferenceSection, or the casts fail. getView builds either a group title or
 * a setting row, depending on the item's type.
 */
package com.alvinix.pimsecure.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.pimsecure.ui.view.PreferenceSection;
import com.alvinix.pimsecure.uilib.preference.PreferenceItem;

import java.util.List;

/**
 * Shows the PreferenceItem rows of its sections one after another.
 */
public class PreferenceAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List sections;

	public PreferenceAdapter(Context context, List sections) {
		this.inflater = LayoutInflater.from(context);
		this.sections = sections;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Object section : this.sections) {
			count += ((PreferenceSection) section).getItems().size();
		}
		return count;
	}

	@Override
	public PreferenceItem getItem(int position) {
		// Subtracts each earlier section's size from the position: with sections of 3 and 2 items,
		// position 4 skips the first (4 - 3 = 1) and returns the second section's item 1.
		for (Object section : this.sections) {
			List items = ((PreferenceSection) section).getItems();
			if (position < items.size()) {
				return (PreferenceItem) items.get(position);
			}
			position -= items.size();
		}
		// Reached only for a position past the end.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes the list ask isEnabled for each row.
		return false;
	}

	/** Group titles (type 5) and disabled rows take no clicks. */
	@Override
	public boolean isEnabled(int position) {
		PreferenceItem item = getItem(position);
		return item.getType() != 5 && item.isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PreferenceItem item = getItem(position);
		View view = this.inflater.inflate(item.getType() == 5 ? R.layout.item_preference_group
				: R.layout.item_preference, parent, false);
		((TextView) view.findViewById(R.id.tv_pref_title)).setText(item.getTitle());
		if (item.getType() == 5) {
			return view;
		}
		TextView summary = (TextView) view.findViewById(R.id.tv_pref_summary);
		summary.setText(item.getSummary());
		// An empty or null summary hides its text view.
		summary.setVisibility(TextUtils.isEmpty(item.getSummary()) ? View.GONE : View.VISIBLE);
		CheckBox check = (CheckBox) view.findViewById(R.id.chk_pref);
		check.setVisibility(item.getType() == 2 ? View.VISIBLE : View.GONE);
		check.setChecked(item.isChecked());
		view.findViewById(R.id.v_pref_divider).setVisibility(item.isLastInGroup() ? View.GONE : View.VISIBLE);
		int padding = view.getPaddingLeft();
		// Sub-items get three times the layout's left padding (16 becomes 48), and a group's first
		// row gets twice its top padding.
		view.setPadding(item.isSubItem() ? 3 * padding : padding,
				item.isFirstInGroup() ? 2 * view.getPaddingTop() : view.getPaddingTop(),
				view.getPaddingRight(), view.getPaddingBottom());
		view.setEnabled(item.isEnabled());
		((TextView) view.findViewById(R.id.tv_pref_title)).setEnabled(item.isEnabled());
		return view;
	}
}
