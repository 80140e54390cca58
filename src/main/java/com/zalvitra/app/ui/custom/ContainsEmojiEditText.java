/*
 * Adds its filter after any filters the view already has, such as a length limit from XML, instead
 * of replacing them.
 */
package com.zalvitra.app.ui.custom;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

/**
 * EditText that drops emoji (surrogate pairs and the U+2600–U+27BF symbols) from typed or pasted
 * text.
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		InputFilter[] filters = getFilters();
		filters = Arrays.copyOf(filters, filters.length + 1);
		filters[filters.length - 1] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					// Both halves of a surrogate pair are skipped, so any character above U+FFFF
					// is removed whole.
					if (!Character.isSurrogate(c) && (c < 0x2600 || c > 0x27BF)) {
						sb.append(c);
					}
				}
				// Null tells the framework to keep the input as typed; otherwise the stripped text
				// replaces it, e.g. "a", U+2600, "b" becomes "ab".
				return sb.length() == end - start ? null : sb;
			}
		};
		setFilters(filters);
	}
}
