/*
 * Interception watches each gesture from its down event. Once a drag passes the touch slop toward
 * an end the child can't scroll past, startPull sets pulling and the layout takes the events.
 * onTouchEvent then moves the child by half the finger's travel. Releasing 48dp or more away
 * switches to refreshing, holds the child at that distance and calls onRefresh or onLoad. Until
 * the owner calls setRefreshing(false), every touch goes to the child. dispatchDraw writes the
 * hint text into the gap the shift opens.
 */
package com.selbetor.chatui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.selbetor.chatui.patient.R;

/**
 * Wraps one scrolling child (a list): pulling down at its top asks the listener to refresh,
 * pulling up at its bottom asks it to load the next page. The XML attribute direction (top,
 * bottom or both, the default) says which of the two pulls it starts.
 */
public class SwipyRefreshLayout extends FrameLayout {

	/**
	 * onRefresh gets the first index again; each onLoad gets the index after the last one given.
	 */
	public interface OnRefreshListener {
		void onRefresh(int index);

		void onLoad(int index);
	}

	private OnRefreshListener listener;
	/**
	 * index is the page last asked for: a refresh resets it to firstIndex, and each load adds one.
	 */
	private int firstIndex, index;
	private boolean refreshing;
	/** TOP or BOTTOM while a pull or its refresh is on, else null. */
	private SwipyRefreshLayoutDirection pulling;
	private final SwipyRefreshLayoutDirection direction;
	private float downY, offset;
	private final int touchSlop;
	private final float trigger;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipyRefreshLayout);
		// Read once at inflation; 2 is used when the attribute is missing.
		direction = SwipyRefreshLayoutDirection.getFromInt(
				a.getInt(R.styleable.SwipyRefreshLayout_direction, 2));
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		trigger = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** The index onRefresh gives; the next onLoad gives the one after it. */
	public void setFirstIndex(int firstIndex) {
		this.firstIndex = firstIndex;
		this.index = firstIndex;
	}

	/** Shows or ends the refresh bar; false puts the list back in place. */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		if (refreshing) {
			// After a release, pulling says which end to hold open. Called by the owner with no
			// pull on, pulling is null, so the child is held trigger upward and no hint text is
			// drawn.
			shift(pulling == SwipyRefreshLayoutDirection.TOP ? trigger : -trigger);
		} else {
			// Clearing pulling here makes the hint text go away with the shift.
			pulling = null;
			shift(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing || listener == null || getChildCount() == 0) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// downY is kept here because the child gets the rest of the gesture unless a later
			// move starts a pull.
			downY = ev.getY();
			pulling = null;
			return false;
		}
		// Returning true takes the gesture from the child; moves that don't start a pull leave it
		// with the child.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(ev.getY() - downY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing || listener == null || getChildCount() == 0) {
			return false;
		}
		// dy is measured from the down point, so the shift follows the total travel rather than
		// the last step.
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A down event only arrives here when no child took it, and the layout then handles
			// the gesture itself.
			downY = ev.getY();
			pulling = null;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling != null || startPull(dy)) {
				// Moves half the travel, toward the pulled end only; e.g. a 120px drag down shifts
				// the child 60px, and dragging back past the start holds it at 0.
				shift(pulling == SwipyRefreshLayoutDirection.TOP ? Math.max(dy, 0) / 2 : Math.min(dy, 0) / 2);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real release past the trigger counts; a cancel or a short release springs the
			// child back. E.g. where 48dp is 48px, a 100px drag gives an offset of 50 and
			// refreshes.
			if (pulling != null && Math.abs(offset) >= trigger && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				setRefreshing(true);
				if (pulling == SwipyRefreshLayoutDirection.TOP) {
					index = firstIndex;
					listener.onRefresh(index);
				} else {
					// Pre-increment: after setFirstIndex(1), the first load asks for 2.
					listener.onLoad(++index);
				}
			} else {
				setRefreshing(false);
			}
			return true;
		}
		return true;
	}

	/**
	 * Starts a pull down when the child is at its top, or up when it is at its bottom, if the
	 * direction allows it.
	 */
	private boolean startPull(float dy) {
		View child = getChildAt(0);
		// canScrollVertically(-1) false means the child is at its top. A BOTTOM direction rules
		// out this downward pull, and TOP rules out the upward one.
		if (dy > touchSlop && direction != SwipyRefreshLayoutDirection.BOTTOM
				&& !child.canScrollVertically(-1)) {
			pulling = SwipyRefreshLayoutDirection.TOP;
		} else if (dy < -touchSlop && direction != SwipyRefreshLayoutDirection.TOP
				&& !child.canScrollVertically(1)) {
			pulling = SwipyRefreshLayoutDirection.BOTTOM;
		}
		return pulling != null;
	}

	private void shift(float offset) {
		this.offset = offset;
		if (getChildCount() > 0) {
			// Translation moves only where the child is drawn, not its layout, so the list keeps
			// its size.
			getChildAt(0).setTranslationY(offset);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pulling == null || offset == 0) {
			return;
		}
		boolean top = pulling == SwipyRefreshLayoutDirection.TOP;
		String text;
		if (refreshing) {
			text = top ? "正在刷新..." : "正在加载...";
		} else if (Math.abs(offset) >= trigger) {
			text = top ? "松开刷新" : "松开加载更多";
		} else {
			text = top ? "下拉刷新" : "上拉加载更多";
		}
		// The text sits in the middle of the gap: half the offset down from the top, or, for a
		// negative offset, up from the bottom.
		float middle = top ? offset / 2 : getHeight() + offset / 2;
		canvas.drawText(text, getWidth() / 2f, middle + paint.getTextSize() / 3, paint);
	}
}
