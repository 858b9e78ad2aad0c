/*
 * Snaps a horizontally scrolled row of items so that it comes to rest on an item boundary after
 * the finger lifts. onFinishInflate takes the single child container whose children are the items,
 * and the constructors record the display width as the visible width. onTouchEvent notes whether
 * the current event is a release. Then onScrollChanged, once a release has happened and the
 * per-frame movement is small, calls scrollToNearestItem. The mIsAutoScroll flag allows one snap
 * per gesture and is cleared by any later non-release touch event.
 */
package com.selbetor.chatui.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

public class AutoHorizontalScrollView extends HorizontalScrollView {
	private boolean mIsAutoScroll = false;
	private boolean mIsTouchUp = false;
	/**
	 * Horizontal distance moved in the most recent scroll frame (new minus old scroll X); a
	 * release is treated as settled when it is small.
	 */
	private int mLastMoveX = 0;
	/**
	 * Set only in onFinishInflate, so it stays null and snapping never happens when the view is
	 * built in code rather than inflated.
	 */
	private ViewGroup mViewRoot = null;
	/**
	 * Full display width in pixels, used in place of this view's own width when checking the right
	 * end.
	 */
	private int mWindowWidth = 0;

	public AutoHorizontalScrollView(Context context) {
		super(context);
		this.mWindowWidth = this.getScreenWidth();
	}
	public AutoHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mWindowWidth = this.getScreenWidth();
	}
	public AutoHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mWindowWidth = this.getScreenWidth();
	}
	
	/**
	 * Reads the default display size through WindowManager and returns its x extent.
	 */
	public int getScreenWidth(){
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Point outSize = new Point();
		wm.getDefaultDisplay().getSize(outSize);
		return outSize.x;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.mViewRoot = (ViewGroup) this.getChildAt(0);
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Measured each frame, so a fling that is slowing down drops under the 20 px threshold
		// below and then triggers one snap.
		this.mLastMoveX = l - oldl;
		
		if (this.mIsTouchUp && Math.abs(mLastMoveX)<20) {
			scrollToNearestItem();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (ev.getAction() == MotionEvent.ACTION_CANCEL
				|| ev.getAction() == MotionEvent.ACTION_UP)
			;
		// ACTION_CANCEL also counts as not released here, so a cancelled gesture never snaps.
		this.mIsTouchUp = (action == MotionEvent.ACTION_UP);
		if (!this.mIsTouchUp) {
			this.mIsAutoScroll = false;
		}
		boolean rt = super.onTouchEvent(ev);

		// Covers a release with almost no movement, where few or no scroll frames may follow to
		// reach onScrollChanged.
		if (this.mIsTouchUp) {
			if(Math.abs(mLastMoveX)<5){
				scrollToNearestItem();
			}
		}
		return rt;
	}

	public void scrollToNearestItem() {
		int oldPosOfScrollX = 0;
		int minPosOfRight = 0;
		View viewLastItem = null;
		int rightOfParent = 0;
		int mFirstIndex = 0;
		int leftPos = 0;
		// The flag is set before scrolling starts, so the smooth scroll's own onScrollChanged
		// calls cannot start a second snap.
		if (this.mViewRoot != null && this.mViewRoot.getChildCount() > 0
				&& !this.mIsAutoScroll) {
			this.mIsAutoScroll = true;
			oldPosOfScrollX = getScrollX();
			mFirstIndex = this.mViewRoot.getPaddingLeft();
			rightOfParent = getPaddingLeft() + getPaddingRight()
					+ this.mViewRoot.getWidth();
			viewLastItem = this.mViewRoot.getChildAt(this.mViewRoot
					.getChildCount() - 1);
			leftPos = mFirstIndex;
		} else {
			return;
		}
		// Walks the items from left to right, adding up their widths. For example, with 100 px
		// items, no padding and a scroll X of 130, item 0 matches neither range, so leftPos
		// becomes 100. Item 1 then matches its first half (100 to 150) and scrolls back to 100. A
		// scroll X exactly on a boundary matches neither range and stays where it is.
		for (int i = 0; i < this.mViewRoot.getChildCount(); i++) {
			int width = this.mViewRoot.getChildAt(i).getWidth();
			// 如果最后一个item右边缘的位置小于view的右边缘，则向左滚动回来
			if (this.mWindowWidth + oldPosOfScrollX > rightOfParent
					- (viewLastItem.getWidth() / 2)) {
				smoothScrollTo(rightOfParent - this.mWindowWidth, 0);
				invalidate();
			}
			if (oldPosOfScrollX > leftPos
					&& oldPosOfScrollX <= (leftPos + width / 2)) {
				smoothScrollTo(leftPos, 0);
				invalidate();
				break;
			}
			if (oldPosOfScrollX > leftPos + (width / 2)
					&& oldPosOfScrollX < (leftPos + width)) {
				smoothScrollTo(leftPos + width, 0);
				invalidate();
				break;
			}
			leftPos += width;
		}
	}
}
