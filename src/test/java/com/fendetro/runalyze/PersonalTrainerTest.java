/*
 * Two tests cover the personal trainer plan. The first picks the only listed plan, checks the
 * start, end and plan number written to the "personal_trainer" preferences, and saves a training
 * for today. It then builds the day screen from the intent the setup screen started, and checks
 * that a second setup screen forwards straight to it. The second test pins the default time zone
 * to check that PlanBeginner.getDayNr counts calendar days across a daylight-saving change, and
 * restores the previous zone afterwards.
 */
package com.fendetro.runalyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.Waypoint;
import com.fendetro.sportalyze.plan.PlanBeginner;
import com.fendetro.sportalyze.service.StandardSportService;
import com.fendetro.sportalyze.service.StandardTrainingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Job 14: a plan picked in the setup screen starts today; the day screen shows day 1 with its text,
 * the goal with today's training towards it and the progress, and the setup screen then goes
 * straight to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalTrainerTest {

    @Test
    public void pickedPlanShowsItsFirstDay() {
        PersonalTrainerSetupActivity setup = Robolectric.buildActivity(PersonalTrainerSetupActivity.class).setup().get();
        ListView plans = setup.getListView();
        assertEquals(1, plans.getAdapter().getCount());
        shadowOf(plans).findItemContainingText(setup.getString(R.string.plan_beginner_name)).performClick();

        // Mode 0 is the private mode for these preferences.
        SharedPreferences sp = setup.getSharedPreferences("personal_trainer", 0);
        GregorianCalendar day = new GregorianCalendar();
        // The expected start is local midnight today. set() with hour, minute and second leaves
        // the milliseconds untouched, so they are cleared on the next line.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTimeInMillis(), sp.getLong("start", 0));
        assertEquals(1, sp.getInt("plan", -1));
        // The end is the start plus 28 calendar days, added with the calendar so daylight-saving
        // shifts are handled.
        day.add(Calendar.DAY_OF_MONTH, 28);
        assertEquals(day.getTimeInMillis(), sp.getLong("end", 0));
        Intent intent = shadowOf(setup).getNextStartedActivity();
        assertEquals(PersonalTrainerDayActivity.class.getName(), intent.getComponent().getClassName());

        // 30:45 of running today, against the first day's 30 minutes of running.
        StandardTrainingService trainings = new StandardTrainingService(RuntimeEnvironment.getApplication());
        // This saves a training of sport 0 lasting 1845 s, which is 30 min 45 s, with distance 5
        // and 400 kcal. The day screen shows it as 0:30.45 against the day's goal of 0:30.00.
        trainings.saveTraining(new Training(-1, new StandardSportService(RuntimeEnvironment.getApplication()).getSport(0),
                5, 1845, 400, "", new GregorianCalendar(), new ArrayList<Waypoint>()));

        PersonalTrainerDayActivity dayScreen = Robolectric.buildActivity(PersonalTrainerDayActivity.class, intent).setup().get();
        assertEquals("Day 1", FirstStartTest.text(dayScreen, R.id.text_day_nr));
        assertEquals("Beginner", FirstStartTest.text(dayScreen, R.id.text_plan_name));
        assertEquals(dayScreen.getString(R.string.plan_beginner_day_01), FirstStartTest.text(dayScreen, R.id.text_info_day));
        assertEquals("Running - 0:30.45/0:30.00", FirstStartTest.text(dayScreen, R.id.text_goal));
        assertEquals("0%", FirstStartTest.text(dayScreen, R.id.text_progress));

        // While the plan runs, the setup screen goes straight to the day screen.
        setup = Robolectric.buildActivity(PersonalTrainerSetupActivity.class).setup().get();
        // Once a plan is stored, a new setup screen finishes right away and starts the day screen.
        assertTrue(setup.isFinishing());
        assertEquals(PersonalTrainerDayActivity.class.getName(),
                shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dayNumberCountsCalendarDaysOverTheSpringForward() {
        TimeZone zone = TimeZone.getDefault();
        // setDefault changes the zone for every calendar made afterwards in this JVM. The finally
        // block restores it so later tests keep their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Clocks went forward on 30 March 2014, so 31 March began 47 hours after 29 March.
            PlanBeginner plan = new PlanBeginner(new GregorianCalendar(2014, Calendar.MARCH, 29).getTimeInMillis(),
                    RuntimeEnvironment.getApplication());
            // Dividing the 47 elapsed hours by 24 would give 1. The expected 2 counts calendar
            // days.
            assertEquals(2, plan.getDayNr(new GregorianCalendar(2014, Calendar.MARCH, 31)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
