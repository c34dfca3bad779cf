/*
 * Fetches measures for a statistics graph through the inherited queryMeasures, newest first and
 * capped at limit rows, with a lower date bound picked from the period. WEEK starts at this week's
 * Monday, MONTH at the first of this month, any other period has no bound, and a null period
 * yields null.
 */
package com.fendetro.sportalyze.dao;

import android.content.Context;

import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.domain.StatisticPeriod;
import com.fendetro.sportalyze.util.Formatter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DatabaseStatisticsMeasureDao extends DatabaseMeasureDao {

    public DatabaseStatisticsMeasureDao(Context context) {
        super(context);
    }

    public List<Measure> getMeasuresForGraph(StatisticPeriod range, int limit) {
        List<Measure> measures = null;

        if (range != null) {
            String orderBy = "date" + " DESC";
            String selection = null;

            GregorianCalendar firstDay = new GregorianCalendar();
            // Making Monday the first weekday before setting DAY_OF_WEEK keeps the bound inside
            // the current Monday-started week, so on a Sunday it is the Monday six days earlier.
            if (range == StatisticPeriod.WEEK) {
                firstDay.setFirstDayOfWeek(Calendar.MONDAY);
                firstDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            } else if (range == StatisticPeriod.MONTH) {
                firstDay = new GregorianCalendar();
                firstDay.set(Calendar.DAY_OF_MONTH, 1);
            } else {
                // any other range is not restricted by date
                return super.queryMeasures(null, null, orderBy, String.valueOf(limit));
            }

            selection = "date" + " >= " + "'" + Formatter.getDatabaseDateString(firstDay) + "'";
            measures = super.queryMeasures(selection, null, orderBy, String.valueOf(limit));
            return measures;
        }

        return measures;
    }
}
