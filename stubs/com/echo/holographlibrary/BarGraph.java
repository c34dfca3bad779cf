// Small replacement for HoloGraphLibrary's BarGraph: draws its bars side by side, heights scaled to
// the largest value, with their value texts; a touch calls the listener with the bar under it.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class BarGraph extends View {

	public interface OnBarClickedListener {
		void onClick(int index, Bar bar);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayList<Bar> bars = new ArrayList<Bar>();
	private boolean showAxisLabel = true;
	private OnBarClickedListener listener;

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setBars(ArrayList<Bar> bars) {
		this.bars = bars;
		invalidate();
	}

	/** Stored only: these bars carry no names, so there is no axis label to draw. */
	public void setShowAxisLabel(boolean show) {
		showAxisLabel = show;
	}

	public void setOnBarClickedListener(OnBarClickedListener listener) {
		this.listener = listener;
	}

	/** The bar's place: an equal slot of the width each, with room for the value text on top. */
	private RectF barRect(int index) {
		double max = 0;
		for (Bar b : bars)
			max = Math.max(max, b.value);
		float slot = (float) getWidth() / bars.size();
		float room = getHeight() - paint.getTextSize() * 1.5f;
		float barHeight = max > 0 ? (float) (Math.max(0, bars.get(index).value) / max * room) : 0;
		return new RectF(index * slot + slot / 10, getHeight() - barHeight, (index + 1) * slot - slot / 10, getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < bars.size(); i++) {
			Bar bar = bars.get(i);
			RectF r = barRect(i);
			paint.setColor(bar.color);
			canvas.drawRect(r, paint);
			if (bar.valueString != null) {
				paint.setColor(Color.DKGRAY);
				canvas.drawText(bar.valueString, r.centerX(), r.top - paint.getTextSize() / 3, paint);
			}
		}
	}

	/** On lifting the finger, calls the listener with the bar whose column holds the touch, if any. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			for (int i = 0; i < bars.size(); i++) {
				RectF r = barRect(i);
				if (event.getX() >= r.left && event.getX() <= r.right) {
					listener.onClick(i, bars.get(i));
					break;
				}
			}
		}
		return true;
	}
}
