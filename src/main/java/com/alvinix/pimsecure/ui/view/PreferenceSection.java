package com.alvinix.pimsecure.ui.view;

import java.util.List;

/**
 * A section of the older settings list: its PreferenceItem rows.
 */
public class PreferenceSection {

	private final List items;

	public PreferenceSection(List items) {
		this.items = items;
	}

	public List getItems() {
		return this.items;
	}
}
