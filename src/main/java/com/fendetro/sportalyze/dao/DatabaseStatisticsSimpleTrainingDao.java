/*
 * Fetches trainings for a statistics graph through the inherited queryTrainings, capped at limit
 * rows and ordered from the latest day and time back. WEEK keeps trainings from this week's
 * Monday, MONTH from the first of this month, any other period keeps all, and a null period yields
 * null.
 */
package com.fendetro.sportalyze.dao;

import android.content.Context;

import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.domain.StatisticPeriod;
import com.fendetro.sportalyze.util.Formatter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DatabaseStatisticsSimpleTrainingDao extends DatabaseSimpleTrainingDao {

    public DatabaseStatisticsSimpleTrainingDao(Context context) {
        super(context);
    }

    public List<SimpleTraining> getForGraphByRange(StatisticPeriod range, int limit) {
        List<SimpleTraining> trainings = null;

        if (range != null) {
            // Time breaks ties between trainings on one date, latest first, so the rows the limit
            // cuts are fixed.
            String orderBy = "date" + " DESC, " + "time" + " DESC";
            String selection = null;

            GregorianCalendar firstDay = new GregorianCalendar();
            if (range == StatisticPeriod.WEEK) {
                firstDay.setFirstDayOfWeek(Calendar.MONDAY);
                firstDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            } else if (range == StatisticPeriod.MONTH) {
                firstDay = new GregorianCalendar();
                firstDay.set(Calendar.DAY_OF_MONTH, 1);
            } else {
                // any other range is not restricted by date
               return  super.queryTrainings(null, null, orderBy, String.valueOf(limit));
            }

            // The bound is compared as text with the date column, which saveTraining fills through
            // the same Formatter call.
            selection = "date" + " >= " + "'" + Formatter.getDatabaseDateString(firstDay) + "'";
            trainings = super.queryTrainings(selection, null, orderBy, String.valueOf(limit));
            return trainings;
        }

        return trainings;
    }
}
