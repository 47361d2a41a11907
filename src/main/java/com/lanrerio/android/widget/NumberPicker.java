/*
 * A compound view that inflates its own layout and keeps an int clamped to [min, max]. The two
 * buttons go through change, which clamps by way of setCurrent and then tells the listener only
 * when the value really moved. setCurrent and setRange called from code redraw the text but never
 * notify. updateView is the one place the text is written, and it uses the formatter when one is
 * set.
 */
package com.lanrerio.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrerio.android.R;

/**
 * A value between min and max, moved by the + and - buttons and shown through the formatter.
 */
public class NumberPicker extends LinearLayout {

	public interface Formatter {
		String toString(int value);
	}

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private final TextView text;
	private Formatter formatter;
	private OnChangedListener listener;
	private int min = 0;
	private int max = Integer.MAX_VALUE;
	private int current;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		text = (TextView) findViewById(R.id.timepicker_input);
		findViewById(R.id.increment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				change(current + 1);
			}
		});
		findViewById(R.id.decrement).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				change(current - 1);
			}
		});
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
		updateView();
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;
		// Re-clamps the current value into the new bounds and redraws, with no listener call:
		// current 15 under setRange(1, 10) becomes 10.
		setCurrent(current);
	}

	public void setCurrent(int value) {
		// Clamps both ways: with range 1..10, 15 becomes 10 and -3 becomes 1; if min exceeds max
		// the result is always min.
		current = Math.max(min, Math.min(max, value));
		updateView();
	}

	private void change(int value) {
		int old = current;
		setCurrent(value);
		// The old != current check drops callbacks for taps at a bound: at max, + asks for max +
		// 1, which clamps back to max.
		if (listener != null && old != current) {
			listener.onChanged(this, old, current);
		}
	}

	private void updateView() {
		text.setText(formatter != null ? formatter.toString(current) : String.valueOf(current));
	}
}
