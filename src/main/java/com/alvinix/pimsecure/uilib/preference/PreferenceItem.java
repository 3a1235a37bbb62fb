/*
 * Holds the state of one settings row, which the adapter reads and the click handlers change. The
 * key is what the handlers match on to choose an action; the summary shows a row's stored value,
 * such as the buddy number.
 */
package com.alvinix.pimsecure.uilib.preference;

/**
 * One row of the older settings list. Types: 1 text, 2 check box, 3 text row of a sub group,
 * 5 group title.
 */
public class PreferenceItem {

	private int type;
	private String key;
	private String title;
	private String summary;
	private boolean checked;
	/**
	 * Rows start enabled; turning take photos off disables its mail server row.
	 */
	private boolean enabled = true;
	/**
	 * The three group flags have setters that take no argument, so a flag can be set but never
	 * cleared.
	 */
	private boolean firstInGroup;
	private boolean lastInGroup;
	private boolean subItem;

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return this.summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isFirstInGroup() {
		return this.firstInGroup;
	}

	public void setFirstInGroup() {
		this.firstInGroup = true;
	}

	public boolean isLastInGroup() {
		return this.lastInGroup;
	}

	public void setLastInGroup() {
		this.lastInGroup = true;
	}

	public boolean isSubItem() {
		return this.subItem;
	}

	public void setSubItem() {
		this.subItem = true;
	}
}
