// Stand-in for the side menu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (outside code, not served by any registry).
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu: attached to an activity it wraps the activity's content and lays the menu layout
 * over it from the left, hidden until showMenu; a tap on the dimmed strip to its right hides it.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		behind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored here, and only the activity's content is wrapped. The library's
		// SlidingMenu wraps the whole window for SLIDING_WINDOW and only the content for
		// SLIDING_CONTENT.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View v = content.getChildAt(0);
			content.removeViewAt(0);
			addView(v, getChildCount() - 1);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Inflates the menu layout; it is part of the view tree from now on, hidden until showMenu. */
	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		View menu = LayoutInflater.from(getContext()).inflate(layoutRes, behind, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = behindOffset;
		menu.setClickable(true);
		behind.addView(menu, lp);
	}

	/**
	 * Opens the menu at once by making it visible, while the library's SlidingMenu slides it in
	 * with an animation.
	 */
	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		behind.setVisibility(View.GONE);
	}

	/** Width of the content strip left visible beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		if (behind.getChildCount() > 0) {
			((LayoutParams) behind.getChildAt(0).getLayoutParams()).rightMargin = behindOffset;
		}
	}

	/** How much the content is dimmed while the menu shows (0 to 1). */
	public void setFadeDegree(float degree) {
		behind.setBackgroundColor(Color.argb((int) (degree * 255), 0, 0, 0));
	}

	/** Accepted; the menu always comes from the left. */
	public void setMode(int mode) {
	}

	/** Accepted; the menu opens by showMenu only. */
	public void setTouchModeAbove(int touchMode) {
	}

	/** Accepted; no shadow is drawn. */
	public void setShadowWidthRes(int resId) {
	}

	/** Accepted; no shadow is drawn. */
	public void setShadowDrawable(int resId) {
	}
}
