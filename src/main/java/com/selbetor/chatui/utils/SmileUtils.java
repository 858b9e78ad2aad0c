/*
 * Wraps the message text in a new Spannable with no spans, so callers get plain text in spannable
 * form.
 */
package com.selbetor.chatui.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * The chat's message text as a Spannable; the app has no smiley pictures, so smiley codes
 * ("[:D]" ...) stay as text.
 */
public class SmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return Spannable.Factory.getInstance().newSpannable(text);
	}
}
