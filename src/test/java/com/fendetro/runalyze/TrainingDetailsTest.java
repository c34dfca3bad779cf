/*
 * Robolectric tests of the training details screen, using trainings saved with hand-made
 * waypoints. save() stores a 1.5 km run of 450 s, and open() starts the screen by id and idles so
 * the inline loading tasks post their results. A training with points gets four tabs (charts,
 * overview, map, splits) and one without gets only the overview. The tests check the values on
 * each tab, the split-length dialog, edit and delete from the menu, and recreation both after
 * loading and while loading.
 */
package com.fendetro.runalyze;

import static com.fendetro.runalyze.FirstStartTest.allTexts;
import static com.fendetro.runalyze.FirstStartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fendetro.sportalyze.dao.DatabaseWaypointDao;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.Waypoint;
import com.fendetro.sportalyze.fragments.MapsFragment;
import com.fendetro.sportalyze.service.StandardSportService;
import com.fendetro.sportalyze.service.StandardTrainingService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Job 8: the details of a training, with tabs for charts, overview, map and splits when it has GPS
 * points; edit and delete from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingDetailsTest {

    @Before
    public void inline() {
        // Background parts of AsyncTasks run at once on the calling thread, so only their
        // main-thread results wait for a looper idle.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** A 1.5 km run: two points to start, then 500 m in 2:00, 2:30 and 3:00. */
    static Training save(boolean withPoints) {
        // With points: five waypoints whose first two carry no distance, then three legs of 500 m
        // taking 120000, 150000 and 180000 ms; without points, an empty list.
        return withPoints ? save(500, 0, 0, 120000, 150000, 180000) : save(500);
    }

    /** A 1.5 km run in 7:30 whose points after the first two are dist metres apart, time[i] ms each. */
    static Training save(int dist, int... time) {
        // Waypoint i lies at latitude 50 + i/100 (except point 2 at 50.1, the northernmost),
        // longitude 8 + i/100 and altitude 100 + 5i, so point 4 is highest at 120; the first two
        // get distance 0 and the rest dist.
        List<Waypoint> points = new ArrayList<Waypoint>();
        for (int i = 0; i < time.length; i++)
            points.add(new Waypoint(50 + (i == 2 ? 0.1 : i / 100.0), 8 + i / 100.0, 100 + i * 5, -1, i < 2 ? 0 : dist, time[i], "t" + i));
        StandardTrainingService service = new StandardTrainingService(RuntimeEnvironment.getApplication());
        // The totals are fixed whatever the points say: 1.5 km, 450 s, 120 kcal, notes "easy"; the
        // returned training supplies the id.
        return service.saveTraining(new Training(-1, new StandardSportService(RuntimeEnvironment.getApplication()).getSport(0),
                1.5, 450, 120, "easy", new GregorianCalendar(2024, 4, 12, 18, 30), points));
    }

    static Intent details(Training t) {
        return new Intent(RuntimeEnvironment.getApplication(), TrainingDetailsActivity.class).putExtra("id", t.getId());
    }

    /**
     * Idling after setup lets the loaded data reach the fragments before a test reads them.
     */
    static TrainingDetailsActivity open(Training t) {
        TrainingDetailsActivity a = Robolectric.buildActivity(TrainingDetailsActivity.class, details(t)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Tabs are chosen through the action bar's navigation items, then the main looper is idled.
     */
    private static void page(TrainingDetailsActivity a, int tab) {
        a.getSupportActionBar().setSelectedNavigationItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trainingWithPointsShowsChartsOverviewMapAndSplits() {
        Training t = save(true);
        TrainingDetailsActivity a = open(t);
        // Four tabs, the split tab last, and the pager opening on item 1, the overview.
        assertEquals(4, a.getSupportActionBar().getTabCount());
        assertEquals(a.getString(R.string.split).toUpperCase(), a.getSupportActionBar().getTabAt(3).getText());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());

        String overview = "";
        for (int id : new int[] { R.id.dKcal, R.id.dDuration, R.id.dDistance, R.id.dSpeed, R.id.dPace, R.id.dNotes,
                R.id.dMaxSpeed, R.id.dMaxHeight })
            overview += text(a, id) + "|";
        // 1.5 km in 450 s is 12.0 km/h and 300 s per km, shown as 5:00; max speed 15.0 is the 500
        // m leg in 120 s; max height is point 4's 120.
        assertEquals("120|0:07:30|1.5|12.0|5:00|easy|15.0|120|", overview);

        assertEquals(1, ((LinearLayout) a.findViewById(R.id.mainChart)).getChildCount());
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.altitudeChart)).getChildCount());

        page(a, 2);
        GoogleMap map = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof MapsFragment)
                map = ((MapsFragment) f).getMap();
        // The line has four points and ends at point 4, at 50.04.
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(4, line.size());
        assertEquals(50.04, line.get(3).latitude, 1e-9);
        // The camera fits the whole track, the northernmost first point after the start too.
        assertEquals(50.055, map.getCameraPosition().target.latitude, 1e-3);

        page(a, 3);
        // 1 km splits: the first km takes 2:00 + 2:30 = 4:30 at 13.3 km/h, and the last 0.5 km
        // takes 3:00 at 10.0 km/h; the fastest and slowest fields show those two times.
        assertEquals("1.0|04:30|13.3|0 m|1.5|03:00|10.0|0 m|", allTexts(a.findViewById(R.id.splitTable)));
        assertEquals("04:30", text(a, R.id.fastestInterval));
        assertEquals("03:00", text(a, R.id.slowestInterval));
        assertEquals("1.5|07:30|12.0|0 m|", allTexts(a.findViewById(R.id.avgTable)));

        // With a split length of 2, all 1.5 km fall into one split of 7:30 at 12.0 km/h, which is
        // then also the fastest.
        a.findViewById(R.id.kmSplit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("2");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.5|07:30|12.0|0 m|", allTexts(a.findViewById(R.id.splitTable)));
        assertEquals("07:30", text(a, R.id.fastestInterval));

        // Edit passes the training's id on; delete, once confirmed, shows a toast, finishes the
        // screen and removes the training and its waypoints.
        assertTrue(shadowOf(a).clickMenuItem(R.id.edit_training));
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditTrainingsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(t.getId(), edit.getLongExtra("id", -1));

        assertTrue(shadowOf(a).clickMenuItem(R.id.delete_training));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.trainingDeleted), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertNull(new StandardTrainingService(a).getTraining(t.getId()));
        assertTrue(new DatabaseWaypointDao(a).getWaypoints(t.getId()).isEmpty());
    }

    @Test
    public void splitsSumSubSecondSamplesAndTracksWithoutDistanceShowNone() {
        // Two legs of 150600 ms add up to 301.2 s, shown as 05:01, so the sub-second parts are
        // summed before rounding; 1 km in 301.2 s rounds to 12.0 km/h.
        TrainingDetailsActivity a = open(save(500, 0, 0, 150600, 150600));
        page(a, 3);
        assertEquals("1.0|05:01|12.0|0 m|", allTexts(a.findViewById(R.id.splitTable)));

        // With every distance 0 the split table stays empty, while the average table still uses
        // the training's totals.
        a = open(save(0, 0, 0, 60000, 60000));
        page(a, 3);
        assertEquals("", allTexts(a.findViewById(R.id.splitTable)));
        assertEquals("1.5|07:30|12.0|0 m|", allTexts(a.findViewById(R.id.avgTable)));
    }

    @Test
    public void rotatedDetailsKeepEveryOverviewValue() {
        // recreate() right after setup; the overview must still show max speed, climb, descent and
        // max height.
        TrainingDetailsActivity a = Robolectric.buildActivity(TrainingDetailsActivity.class, details(save(true))).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15.0|0|0|120|", text(a, R.id.dMaxSpeed) + "|" + text(a, R.id.dAscending) + "|" + text(a, R.id.dDescending)
                + "|" + text(a, R.id.dMaxHeight) + "|");
    }

    @Test
    public void rotatedWhileTheOverviewLoads() {
        // Runnables handed to FirstStartTest.queueTasks collect in this list, and each round runs
        // them by hand.
        List<Runnable> queued = FirstStartTest.queueTasks();
        ActivityController<TrainingDetailsActivity> c = Robolectric.buildActivity(TrainingDetailsActivity.class, details(save(true))).setup();
        // Three rounds give the recreated screen's tasks, and the work they queue in turn, time to
        // finish.
        for (int round = 0; round < 3; round++) {
            // A copy is run and the list cleared, so tasks queued while these run wait for the
            // next round.
            List<Runnable> now = new ArrayList<Runnable>(queued);
            queued.clear();
            for (Runnable r : now)
                r.run();
            shadowOf(Looper.getMainLooper()).idle();
            if (round == 0)
                c.recreate(); // the old screen's data task still ends and feeds its old fragments
        }
        // The new screen still ends with all four tabs.
        assertEquals(4, c.get().getSupportActionBar().getTabCount());
    }

    @Test
    public void trainingWithoutPointsShowsTheOverviewAlone() {
        // Without points only the overview tab exists, and its values come from the training's
        // totals.
        TrainingDetailsActivity a = open(save(false));
        assertEquals(1, a.getSupportActionBar().getTabCount());
        assertEquals("0:07:30", text(a, R.id.dDuration));
        assertEquals("12.0", text(a, R.id.dSpeed));
    }
}
