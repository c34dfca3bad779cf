/*
 * Base for one plan day's goal: subclasses tell whether it is reached, give progress as a fraction
 * and give a display text. getRest builds a RestDay.
 */
package com.fendetro.sportalyze.plan;

import android.content.Context;

public abstract class Goal {
	
	protected Context context;

	public Goal(Context context){
		this.context = context;
	}
	
	public static Goal getRest(Context context){return new RestDay(context);}
	
	public abstract boolean isReached();
	
	public abstract double getPercent();
	
	public abstract String getGoalString();

	
}
