/*
 * A goal that is always met: it counts as reached, at full progress, and is shown as a dash.
 */
package com.fendetro.sportalyze.plan;

import android.content.Context;

public class RestDay extends Goal {

	public RestDay(Context context) {
		super(context);
	}

	@Override
	public boolean isReached() {
		return true;
	}

	@Override
	public double getPercent() {
		return 1.0;
	}

	@Override
	public String getGoalString() {
		return "-";
	}

}
