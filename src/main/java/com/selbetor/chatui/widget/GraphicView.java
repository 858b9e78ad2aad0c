/*
 * setData only stores the series and settings; onDraw does all the work. It maps values into a
 * plot area inset 36dp on the left, 24dp at top and bottom and 12dp on the right, then draws the
 * grid lines with y labels, the x labels, the title and one dot per point. Nothing is drawn until
 * maxY, yStep and xCount are all positive, and setData does not invalidate by itself.
 */
package com.selbetor.chatui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * A chart of points: the y axis runs from 0 to a maximum with a grid line every step, the x axis
 * holds a number of slots with label k under x = k (DateUtils' labels), and point i sits at (x[i], y[i]).
 */
public class GraphicView extends View {

	public enum ViewStyle {
		Scatter
	}

	private Double[] yValues, xValues;
	private List<String> xLabels;
	private int maxY, yStep, xCount;
	private String title;
	/**
	 * Pixels per dp, so every inset and the dot size scale with screen density.
	 */
	private final float dp;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
	}

	/**
	 * Sets the points, the x labels, the top of the y axis with its step, the number of x slots,
	 * the style and a title drawn above the chart; call invalidate to redraw.
	 */
	public void setData(Double[] yValues, Double[] xValues, List<String> xLabels, int maxY,
			int yStep, int xCount, ViewStyle style, String title) {
		this.yValues = yValues;
		this.xValues = xValues;
		this.xLabels = xLabels;
		this.maxY = maxY;
		this.yStep = yStep;
		this.xCount = xCount;
		this.title = title;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (maxY <= 0 || yStep <= 0 || xCount <= 0) {
			return;
		}
		float left = 36 * dp, top = 24 * dp, right = getWidth() - 12 * dp, bottom = getHeight() - 24 * dp;
		// One x slot is the plot width over xCount, and one y unit is the plot height over maxY.
		// E.g. a view 300px high at 1dp = 1px has 252px of plot, so maxY 200 gives 1.26px per
		// unit.
		float xUnit = (right - left) / xCount, yUnit = (bottom - top) / maxY;
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.RIGHT);
		// Steps up from 0 by yStep; a top value that isn't a step gets no line, e.g. maxY 25 with
		// step 10 draws 0, 10 and 20.
		for (int v = 0; v <= maxY; v += yStep) {
			float y = bottom - v * yUnit;
			canvas.drawLine(left, y, right, y, paint);
			canvas.drawText(String.valueOf(v), left - 4 * dp, y + 4 * dp, paint);
		}
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		if (xLabels != null) {
			// Label k is centred on slot k's left edge, and labels past xCount are dropped.
			for (int k = 0; k < xLabels.size() && k < xCount; k++) {
				canvas.drawText(xLabels.get(k), left + k * xUnit, bottom + 16 * dp, paint);
			}
		}
		if (title != null && title.trim().length() > 0) {
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(title, left, top - 8 * dp, paint);
		}
		if (yValues == null || xValues == null) {
			return;
		}
		paint.setColor(Color.rgb(0x2E, 0x9E, 0x6B));
		for (int i = 0; i < yValues.length && i < xValues.length; i++) {
			if (yValues[i] != null && xValues[i] != null) {
				// y values above maxY sit on the top line. x is in slot units as given, so x 2.5
				// falls halfway between labels 2 and 3.
				canvas.drawCircle(left + (float) (xValues[i] * xUnit),
						bottom - (float) (Math.min(yValues[i], maxY) * yUnit), 4 * dp, paint);
			}
		}
	}
}
