// Small replacement for AChartEngine's BasicStroke: line cap, join, miter and dash pattern of a series line.
package org.achartengine.renderer;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class BasicStroke {

	private final Paint.Cap cap;
	private final Paint.Join join;
	private final float miter;
	private final float[] intervals;	// null: a solid line
	private final float phase;

	public BasicStroke(Paint.Cap cap, Paint.Join join, float miter, float[] intervals, float phase) {
		this.cap = cap;
		this.join = join;
		this.miter = miter;
		this.intervals = intervals;
		this.phase = phase;
	}

	void applyTo(Paint paint) {
		paint.setStrokeCap(cap);
		paint.setStrokeJoin(join);
		paint.setStrokeMiter(miter);
		paint.setPathEffect(intervals == null ? null : new DashPathEffect(intervals, phase));
	}
}
