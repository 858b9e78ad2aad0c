// Stand-in for the horizontal list library's it.sephiroth.android.library.widget.AdapterView (outside code, not served by any registry).
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/** A horizontally scrolling view whose items come from an adapter and report clicks. */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {
	/** Told when an item is clicked. */
	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	OnItemClickListener onItemClickListener;

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** The adapter's item at this position, or null without an adapter. */
	public Object getItemAtPosition(int position) {
		T adapter = getAdapter();
		// No check is made for a negative position here, unlike the library's AdapterView, which
		// gives null for one.
		return adapter == null ? null : adapter.getItem(position);
	}
}
