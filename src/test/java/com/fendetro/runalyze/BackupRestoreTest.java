/*
 * Robolectric tests of the backup and restore screens. Each test stores trainings and measures
 * through the standard services and takes a sorted text snapshot of what is stored. It then runs
 * the screens through their confirm dialog and compares the snapshot afterwards. The AsyncTask
 * executor is swapped for an inline one first, so the screens' background work runs during the
 * click.
 */
package com.fendetro.runalyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.Waypoint;
import com.fendetro.sportalyze.service.StandardMeasureService;
import com.fendetro.sportalyze.service.StandardSportService;
import com.fendetro.sportalyze.service.StandardTrainingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Job 13: a backup of the trainings (with their points) and measures, restored after they were
 * changed, brings back exactly what was backed up.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StandardTrainingService trainings = new StandardTrainingService(app);
    private final StandardMeasureService measures = new StandardMeasureService(app);

    /**
     * Builds an order-free snapshot. Trainings are written by SharingTest.describe, and measures
     * as height, weight and the date's milliseconds divided by 86400000, which is whole days since
     * the epoch. The list is sorted so the order the services return can't change the result.
     */
    private String stored() {
        List<String> all = new ArrayList<String>();
        for (Training t : trainings.getTrainings())
            all.add(SharingTest.describe(t));
        for (Measure m : measures.getMeasures())
            all.add(m.getHeight() + " " + m.getWeight() + " " + m.getDate().getTimeInMillis() / 86400000);
        Collections.sort(all);
        return all.toString();
    }

    /**
     * Opens the screen through create, start and resume and accepts its latest alert dialog. It
     * then idles the main looper so work posted by the click runs before the screen is checked to
     * be finishing.
     */
    private void confirm(Class<? extends Activity> screen) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void restoreBringsBackTheBackedUpTrainingsPointsAndMeasures() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Training run = TrainingDetailsTest.save(true);
        Training volleyball = trainings.saveTraining(new Training(-1, new StandardSportService(app).getSport(4), 0, 3600,
                330, "", new GregorianCalendar(2024, 4, 10, 9, 5), new ArrayList<Waypoint>()));
        // Calendar months count from 0, so these dates fall in May.
        Measure first = measures.createMeasure(new Measure(-1, 180, 72.5, new GregorianCalendar(2024, 4, 10)));
        measures.createMeasure(new Measure(-1, 180, 71.8, new GregorianCalendar(2024, 4, 12)));
        String backedUp = stored();
        assertTrue(backedUp, backedUp.contains(SharingTest.describe(run)));

        confirm(BackupActivity.class);

        // Every kind of change that restore must undo: a deleted training, a changed training, a
        // deleted measure and an added measure.
        trainings.deleteTraining(run);
        trainings.updateTraining(new Training(volleyball.getId(), volleyball.getSport(), 0, 60, 5, "changed",
                volleyball.getDate(), null));
        measures.deleteMeasure(first);
        measures.createMeasure(new Measure(-1, 181, 90, new GregorianCalendar()));

        confirm(RestoreActivity.class);
        assertEquals(backedUp, stored());
    }

    @Test
    public void restoreWithoutBackupKeepsTheStoredData() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        TrainingDetailsTest.save(true);
        measures.createMeasure(new Measure(-1, 180, 72.5, new GregorianCalendar(2024, 4, 10)));
        String before = stored();
        // Robolectric gives each test a fresh environment, so no backup exists here and restore
        // must leave the data as it was.
        confirm(RestoreActivity.class);
        assertEquals(before, stored());
    }
}
