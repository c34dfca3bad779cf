/*
 * One scenario covers custom sports. Two are created through NewSportActivity after an empty form
 * is refused, read back by id through StandardSportService, and listed both in SportsActivity and
 * in the spinners of the manual and tracked training screens. The first is then edited and the
 * second deleted together with its training. The list screen is rebuilt after creation so it reads
 * stored sports, and its item clicks start the intent used to build EditSportActivity. fill sets
 * the form's four fields, and assertSport compares a stored sport with an expected name, MET value
 * and two flags.
 */
package com.fendetro.runalyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.Waypoint;
import com.fendetro.sportalyze.service.StandardSportService;
import com.fendetro.sportalyze.service.StandardTrainingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Job 3: custom sports are created, listed (also in the sport spinners), edited and deleted with
 * their trainings.
 */
@RunWith(RobolectricTestRunner.class)
public class SportsTest {

    @Test
    public void sportsAreCreatedListedEditedAndDeleted() {
        SportsActivity sports = Robolectric.buildActivity(SportsActivity.class).setup().get();
        // No custom sports exist at the start.
        assertEquals(0, sports.getListAdapter().getCount());
        assertTrue(shadowOf(sports).clickMenuItem(R.id.new_sport));
        Intent newSport = shadowOf(sports).getNextStartedActivity();
        assertEquals(NewSportActivity.class.getName(), newSport.getComponent().getClassName());

        NewSportActivity first = Robolectric.buildActivity(NewSportActivity.class, newSport).setup().get();
        shadowOf(first).clickMenuItem(R.id.done);
        assertEquals(first.getString(R.string.sportFillout), ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        // Effort 30 is stored as MET 7.0, effort 0 as 4.0 and effort 55 as 9.5, which all fit 4.0
        // + effort / 10.
        fill(first, "Swimming", 30, true, true);
        shadowOf(first).clickMenuItem(R.id.done);
        assertTrue(first.isFinishing());
        assertEquals(first.getString(R.string.sportSaved), ShadowToast.getTextOfLatestToast());

        // The same intent builds a second, separate creation screen.
        NewSportActivity second = Robolectric.buildActivity(NewSportActivity.class, newSport).setup().get();
        fill(second, "Yoga", 0, false, false);
        shadowOf(second).clickMenuItem(R.id.done);

        StandardSportService service = new StandardSportService(RuntimeEnvironment.getApplication());
        // The first two custom sports are expected to get ids 101 and 102.
        assertSport(service.getSport(101), "Swimming", 7.0, true, true);
        assertSport(service.getSport(102), "Yoga", 4.0, false, false);

        sports = Robolectric.buildActivity(SportsActivity.class).setup().get();
        assertEquals(2, sports.getListAdapter().getCount());
        // Yoga sits at index 1, after Swimming, which matches creation order.
        assertEquals(1, shadowOf(sports.getListView()).findIndexOfItemContainingText("Yoga"));

        Spinner manual = (Spinner) Robolectric.buildActivity(NewManualTrainingActivity.class).setup().get()
                .findViewById(R.id.sportsManSpinner);
        Spinner tracked = (Spinner) Robolectric.buildActivity(NewTrainingActivity.class).setup().get()
                .findViewById(R.id.sportsSpinner);
        for (Adapter a : new Adapter[] { manual.getAdapter(), tracked.getAdapter() }) {
            // 14 entries are expected: 12 built-in sports from Running at 0 to Other at 11, then
            // the custom ids 101 and 102.
            assertEquals(14, a.getCount());
            assertEquals("Running", ((Sport) a.getItem(0)).getName());
            assertEquals("Other", ((Sport) a.getItem(11)).getName());
            assertEquals(101, ((Sport) a.getItem(12)).getId());
            assertEquals(102, ((Sport) a.getItem(13)).getId());
        }

        // Edit the first sport from the list.
        shadowOf(sports.getListView()).performItemClick(0);
        // Clicking row 0 opens Swimming, id 101.
        Intent edit = shadowOf(sports).getNextStartedActivity();
        assertEquals(EditSportActivity.class.getName(), edit.getComponent().getClassName());
        EditSportActivity editor = Robolectric.buildActivity(EditSportActivity.class, edit).setup().get();
        // The editor starts from the stored name, effort and GPS flag.
        assertEquals("Swimming", ((EditText) editor.findViewById(R.id.sportName)).getText().toString());
        assertEquals(30, ((SeekBar) editor.findViewById(R.id.effortBar)).getProgress());
        assertTrue(((CheckBox) editor.findViewById(R.id.checkSportGps)).isChecked());
        fill(editor, "Open water", 55, true, true);
        // No distance, no GPS.
        ((CheckBox) editor.findViewById(R.id.checkSportDistance)).setChecked(false);
        // Unticking distance disables the GPS box. Even though fill ticked GPS, the saved sport
        // has no GPS.
        assertFalse(editor.findViewById(R.id.checkSportGps).isEnabled());
        shadowOf(editor).clickMenuItem(R.id.done);
        assertTrue(editor.isFinishing());
        assertSport(service.getSport(101), "Open water", 9.5, false, false);

        // Delete the second sport with its training; the other sport's training stays.
        StandardTrainingService trainings = new StandardTrainingService(RuntimeEnvironment.getApplication());
        // One training is saved for each custom sport so the deletion can be told apart from the
        // one kept.
        trainings.saveTraining(new Training(-1, service.getSport(102), 0, 3600, 200, "", new GregorianCalendar(), new ArrayList<Waypoint>()));
        trainings.saveTraining(new Training(-1, service.getSport(101), 1, 1800, 300, "", new GregorianCalendar(), new ArrayList<Waypoint>()));
        // Row 1 is Yoga, id 102.
        shadowOf(sports.getListView()).performItemClick(1);
        editor = Robolectric.buildActivity(EditSportActivity.class, shadowOf(sports).getNextStartedActivity()).setup().get();
        shadowOf(editor).clickMenuItem(R.id.delete_sport);
        // Deleting needs the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        // Only sport 101 remains, and only its training survives.
        List<Sport> left = service.getCustomSports();
        assertEquals(1, left.size());
        assertEquals(101, left.get(0).getId());
        List<Training> kept = trainings.getTrainings();
        assertEquals(1, kept.size());
        assertEquals(101, kept.get(0).getSport().getId());

        // A sport created after the newest was deleted is read back under its own name where
        // the app reads sports by id (CSV export, statistics).
        NewSportActivity third = Robolectric.buildActivity(NewSportActivity.class, newSport).setup().get();
        // Canoe is created while 101 is the only custom sport left.
        fill(third, "Canoe", 40, true, false);
        shadowOf(third).clickMenuItem(R.id.done);
        // get(1) is the sport just made, listed after 101.
        Sport canoe = service.getCustomSports().get(1);
        Training paddled = trainings.saveTraining(new Training(-1, canoe, 4, 2400, 250, "", new GregorianCalendar(), new ArrayList<Waypoint>()));
        // The id is read from the stored training, so the check goes through what was saved rather
        // than the Canoe object.
        int stored = trainings.getTraining(paddled.getId()).getSport().getId();
        assertEquals("Canoe", new Sportart(stored, sports.getResources()).getName());
    }

    /**
     * Sets name, effort and both checkboxes. Setting them from code works even on a disabled box.
     */
    private static void fill(android.app.Activity a, String name, int effort, boolean distance, boolean gps) {
        ((EditText) a.findViewById(R.id.sportName)).setText(name);
        ((SeekBar) a.findViewById(R.id.effortBar)).setProgress(effort);
        ((CheckBox) a.findViewById(R.id.checkSportDistance)).setChecked(distance);
        ((CheckBox) a.findViewById(R.id.checkSportGps)).setChecked(gps);
    }

    private static void assertSport(Sport s, String name, double met, boolean distance, boolean gps) {
        assertEquals(name, s.getName());
        // MET values are doubles, so they are compared with a tolerance of 1e-9.
        assertEquals(met, s.getMet(), 1e-9);
        assertEquals(distance, s.isHasDistance());
        assertEquals(gps, s.isHasGps());
    }
}
