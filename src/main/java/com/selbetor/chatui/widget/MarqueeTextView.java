/*
 * A marquee only runs in a focused or selected TextView. This one always reports focus, so its
 * single line scrolls forever (repeat limit -1) without taking real focus.
 */
package com.selbetor.chatui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView that counts as focused, so its long text keeps scrolling as a marquee.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
