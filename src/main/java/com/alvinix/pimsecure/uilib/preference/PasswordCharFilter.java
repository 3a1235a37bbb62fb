package com.alvinix.pimsecure.uilib.preference;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps only the characters an anti-theft password may hold: ASCII letters and digits (a
 * password travels in an SMS command, so it holds no spaces).
 */
public class PasswordCharFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				kept.append(c);
			}
		}
		return kept.length() == end - start ? null : kept;
	}
}
