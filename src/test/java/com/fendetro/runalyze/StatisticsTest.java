/*
 * Statistics tests save trainings and measures through the services first, then build
 * StatsActivity and idle the main looper so the loaded data is displayed. The @Before hook makes
 * AsyncTask work run inline. The rotation test instead holds tasks with FirstStartTest.queueTasks
 * and runs them only after the activity is recreated. save creates a training with no notes and no
 * waypoints, and daysAgo returns a shifted copy of a date.
 */
package com.fendetro.runalyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.Waypoint;
import com.fendetro.sportalyze.service.StandardMeasureService;
import com.fendetro.sportalyze.service.StandardSportService;
import com.fendetro.sportalyze.service.StandardTrainingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** Job 11: the statistics card for a period and the weight and kcal charts. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Both services are built on the application context, so they see the same stored data as the
     * activity.
     */
    private final StandardTrainingService trainings = new StandardTrainingService(RuntimeEnvironment.getApplication());
    private final StandardSportService sports = new StandardSportService(RuntimeEnvironment.getApplication());

    @Before
    public void inlineTasks() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /**
     * Arguments are sport id, distance, duration in seconds, kcal and date. Id -1 is passed, and
     * the returned training is what callers use for its id.
     */
    private Training save(int sport, double km, long seconds, long kcal, GregorianCalendar date) {
        return trainings.saveTraining(new Training(-1, sports.getSport(sport), km, seconds, kcal, "", date, new ArrayList<Waypoint>()));
    }

    private static GregorianCalendar daysAgo(GregorianCalendar from, int days) {
        // The date is cloned so the caller's calendar, such as monday, stays unchanged when
        // reused.
        GregorianCalendar c = (GregorianCalendar) from.clone();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    private static StatsActivity start() {
        // Idling delivers the posted loading results before the caller reads any view.
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return stats;
    }

    @Test
    public void cardShowsTotalAndWeek() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username_preference", "Anna").commit();
        // Monday of this week (which may lie in the last month) and ten days before it.
        GregorianCalendar monday = new GregorianCalendar();
        // The first day of the week is set before the day of the week, so the week runs Monday to
        // Sunday. Noon keeps the date away from midnight.
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        monday.set(Calendar.HOUR_OF_DAY, 12);
        save(0, 5, 1800, 400, monday);
        save(4, 0, 3725, 300, daysAgo(monday, 10));

        StatsActivity stats = start();
        assertEquals("Anna", FirstStartTest.text(stats, R.id.outName));
        View card = stats.findViewById(R.id.details_container);
        // The totals trace as follows: 1800 + 3725 = 5525 s gives 1:32:05. Half of it, 2762.5 s,
        // shows as 0:46:02, dropping the fraction. The kcal are 400 + 300 = 700, with an average
        // of 350. Only the first training has distance, hence 5.0 km.
        assertEquals("All time|Trainings|2||Total duration|1:32:05| h|Average duration|0:46:02| h|"
                + "Total distance|5.0| km|Total calories|700| kcal|Average calories|350| kcal|", FirstStartTest.allTexts(card));

        shadowOf(stats).clickMenuItem(R.id.item_range_week);
        shadowOf(Looper.getMainLooper()).idle();
        // The second training lies ten days before Monday, which is outside this week, so only
        // Monday's training counts.
        assertEquals("This week|Trainings|1||Total duration|0:30:00| h|Average duration|0:30:00| h|"
                + "Total distance|5.0| km|Total calories|400| kcal|Average calories|400| kcal|", FirstStartTest.allTexts(card));
    }

    @Test
    public void chartsShowWeightAndKcalAndABarOpensItsTraining() {
        GregorianCalendar today = new GregorianCalendar();
        StandardMeasureService measures = new StandardMeasureService(RuntimeEnvironment.getApplication());
        // Weights of 72.5 and 70.2 lead to labels of 69kg and 74kg, whole kilograms outside the
        // measured range.
        measures.createMeasure(new Measure(-1, 180, 72.5, daysAgo(today, 20)));
        measures.createMeasure(new Measure(-1, 180, 70.2, daysAgo(today, 5)));
        save(0, 5, 1800, 400, daysAgo(today, 3));
        Training newest = save(4, 0, 3725, 300, daysAgo(today, 1));

        StatsActivity stats = start();
        // Navigation item 1 shows the charts, whose views the following checks read.
        stats.getSupportActionBar().setSelectedNavigationItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("69kg", FirstStartTest.text(stats, R.id.text_min));
        assertEquals("74kg", FirstStartTest.text(stats, R.id.text_max));
        // The date labels span the oldest and the newest measure.
        assertEquals(android.text.format.DateFormat.format("dd.MM.yyyy", daysAgo(today, 20)).toString(), FirstStartTest.text(stats, R.id.text_date_min));
        assertEquals(android.text.format.DateFormat.format("dd.MM.yyyy", daysAgo(today, 5)).toString(), FirstStartTest.text(stats, R.id.text_date_max));

        View bars = stats.findViewById(R.id.graph_kcal);
        long t = SystemClock.uptimeMillis();
        // A touch ends three quarters of the way across, on the bottom pixel row. With two bars,
        // the test expects that point to open the newer training.
        bars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bars.getWidth() * 0.75f, bars.getHeight() - 1, 0));
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrainingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(newest.getId(), details.getLongExtra("id", -1));
    }

    @Test
    public void rotatedWhileTheChartsLoad() {
        new StandardMeasureService(RuntimeEnvironment.getApplication()).createMeasure(new Measure(-1, 180, 70.2, new GregorianCalendar()));
        // Tasks are held instead of run, so the loading dialog is still showing during recreate.
        List<Runnable> queued = FirstStartTest.queueTasks();
        ActivityController<StatsActivity> c = Robolectric.buildActivity(StatsActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // recreate destroys the first instance, and its loading dialog is expected to be
        // dismissed.
        c.recreate();
        assertFalse(loading.isShowing());
        // The held tasks run only now, and their result must reach the recreated activity returned
        // by c.get().
        for (Runnable r : queued)
            r.run();
        shadowOf(Looper.getMainLooper()).idle();
        // With the single 70.2 measure, the top label reads 72kg.
        assertEquals("72kg", FirstStartTest.text(c.get(), R.id.text_max));
    }
}
