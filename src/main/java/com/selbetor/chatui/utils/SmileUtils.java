package com.selbetor.chatui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

/**
 * Turns the chat's smiley codes ("[:D]" ...) into pictures. Code i (from 1) shows the drawable
 * ee_i when the app has it; otherwise the code stays as text.
 */
public class SmileUtils {
	private static final String[] CODES = { "[):]", "[:D]", "[;)]", "[:-o]", "[:p]", "[(H)]",
			"[:@]", "[:s]", "[:$]", "[:(]", "[:'(]", "[:|]", "[(a)]", "[8o|]", "[8-|]", "[+o(]",
			"[<o)]", "[|-)]", "[*-)]", "[:-#]", "[:-*]", "[^o)]", "[8-)]", "[(|)]", "[(u)]",
			"[(S)]", "[(*)]", "[(#)]", "[(R)]", "[({)]", "[(})]", "[(k)]", "[(F)]", "[(W)]",
			"[(D)]" };

	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		String s = text.toString();
		for (int i = 0; i < CODES.length; i++) {
			int res = context.getResources().getIdentifier("ee_" + (i + 1), "drawable",
					context.getPackageName());
			if (res == 0) {
				continue;
			}
			for (int at = s.indexOf(CODES[i]); at >= 0; at = s.indexOf(CODES[i], at + 1)) {
				spannable.setSpan(new ImageSpan(context, res), at, at + CODES[i].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
