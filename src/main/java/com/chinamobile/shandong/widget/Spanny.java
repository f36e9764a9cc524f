package com.chinamobile.shandong.widget;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * A SpannableStringBuilder that appends a piece of text with any number of spans over it.
 */
public class Spanny extends SpannableStringBuilder {

	public Spanny() {
		super("");
	}

	/**
	 * Appends text and lays every given span over exactly that text.
	 */
	public Spanny append(CharSequence text, Object... spans) {
		int start = length();
		append(text);
		int end = length();
		for (Object span : spans) {
			setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return this;
	}
}
