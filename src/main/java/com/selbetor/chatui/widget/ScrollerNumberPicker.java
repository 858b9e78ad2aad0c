/*
 * The wheel's state is one float, scroll, plus the selected row derived from it. Dragging moves
 * scroll, reselects the nearest row and calls selecting when the row changes. Lifting the finger
 * snaps scroll onto that row through setDefault and calls endSelect. onDraw places row i at the
 * middle plus i row heights minus scroll. The view asks for five rows of height and claims the
 * gesture from its parent on touch down.
 */
package com.selbetor.chatui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * A wheel of texts: dragged up and down, it settles on the row in its middle band; a tap picks
 * the tapped row. It tells its listener while it moves and where it settles.
 */
public class ScrollerNumberPicker extends View {

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}

	private static final int SHOWN_ROWS = 5;
	private ArrayList<String> data = new ArrayList<String>();
	private int selected;
	/** How far the wheel is turned: row i is in the middle when scroll is i * rowHeight. */
	private float scroll;
	private float downY, lastY;
	private final float rowHeight;
	private final int touchSlop;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectListener listener;

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
	}

	/** Replaces the rows and turns the wheel back to the first one. */
	public void setData(ArrayList<String> data) {
		// The list itself is kept, so any later change to it shows only at the next redraw.
		this.data = data;
		setDefault(0);
	}

	/** Turns the wheel to a row, kept within the rows there are, without telling the listener. */
	public void setDefault(int index) {
		// With no rows the min gives -1 and the max lifts it to 0, so selected is 0 even on an
		// empty list; e.g. index 9 with 5 rows becomes 4.
		selected = Math.max(0, Math.min(index, data.size() - 1));
		scroll = selected * rowHeight;
		invalidate();
	}

	public String getSelectedText() {
		// Gives empty text rather than an exception when there are no rows.
		return data.isEmpty() ? "" : data.get(selected);
	}

	public int getListSize() {
		return data.size();
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for exactly five rows of height unless the parent's spec limits it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (rowHeight * SHOWN_ROWS), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return false;
		}
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = y;
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// scroll moves against the finger and is held between the first and last rows; e.g.
			// dragging down 10px lowers scroll by 10, bringing earlier rows toward the middle.
			scroll = Math.max(0, Math.min(scroll - (y - lastY), (data.size() - 1) * rowHeight));
			lastY = y;
			// The nearest row takes the middle; e.g. a scroll of 1.6 row heights selects row 2.
			int row = Math.round(scroll / rowHeight);
			if (row != selected) {
				selected = row;
				if (listener != null) {
					listener.selecting(selected, getSelectedText());
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release within the touch slop of the press counts as a tap, and the tapped row's
			// offset from the middle moves the selection. E.g. a tap 1.2 rows below the middle
			// adds 1; setDefault then clamps the result into range.
			if (Math.abs(y - downY) < touchSlop) {
				selected += Math.round((y - getHeight() / 2f) / rowHeight);
			}
			// Snaps scroll exactly onto the selected row, so a drag that ends between rows settles
			// on the nearer one.
			setDefault(selected);
			if (listener != null) {
				listener.endSelect(selected, getSelectedText());
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float middle = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, middle - rowHeight / 2, getWidth(), middle - rowHeight / 2, paint);
		canvas.drawLine(0, middle + rowHeight / 2, getWidth(), middle + rowHeight / 2, paint);
		for (int i = 0; i < data.size(); i++) {
			float y = middle + i * rowHeight - scroll;
			// Draws only rows within half a view plus one row of the middle, which skips the rest
			// of a long list.
			if (Math.abs(y - middle) <= middle + rowHeight) {
				paint.setColor(i == selected ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xAA, 0xAA, 0xAA));
				// Adding a third of the text size roughly centres the baseline-drawn text on its
				// row.
				canvas.drawText(data.get(i), getWidth() / 2f, y + paint.getTextSize() / 3, paint);
			}
		}
	}
}
