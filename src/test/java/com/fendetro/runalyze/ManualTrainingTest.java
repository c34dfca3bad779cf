/*
 * Robolectric tests of entering, listing, editing and exporting trainings. Trainings are created
 * either through the new-training screens, where settingsControllerFor picks a sport and opens
 * ManualTrainingSettingsActivity, or directly through StandardTrainingService via save. Results
 * are read back through the services and compared as row strings or joined view texts. Saving a
 * training on a day without a measure first raises the measure dialog, which saveMeasureDialog
 * fills in.
 */
package com.fendetro.runalyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.Waypoint;
import com.fendetro.sportalyze.service.StandardMeasureService;
import com.fendetro.sportalyze.service.StandardSportService;
import com.fendetro.sportalyze.service.StandardTrainingService;
import com.fendetro.sportalyze.util.Formatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Jobs 5, 7, 9 and 10: a training entered by hand, the trainings list, editing a training and the
 * CSV export.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualTrainingTest {

    private final StandardTrainingService trainings = new StandardTrainingService(RuntimeEnvironment.getApplication());
    private final StandardSportService sports = new StandardSportService(RuntimeEnvironment.getApplication());

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Joins sport id, database date string, distance, duration in seconds, kcal and notes with
     * bars, so one string compares a whole stored training.
     */
    private static String row(Training t) {
        return t.getSport().getId() + "|" + Formatter.getDatabaseDateString(t.getDate()) + "|" + t.getDistance() + "|"
                + t.getDuration() + "|" + t.getKcal() + "|" + t.getNotes();
    }

    /**
     * Texts of the given views in the given order, each followed by a bar.
     */
    private static String fields(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids)
            b.append(FirstStartTest.text(a, id)).append('|');
        return b.toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Runs everything queued on the main looper, such as posted listener calls and dialogs, before
     * the test reads the screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Training save(int sport, double km, long seconds, long kcal, String notes, GregorianCalendar date) {
        return trainings.saveTraining(new Training(-1, sports.getSport(sport), km, seconds, kcal, notes, date, new ArrayList<Waypoint>()));
    }

    private ManualTrainingSettingsActivity settingsFor(int spinnerPosition) {
        return settingsControllerFor(spinnerPosition).get();
    }

    /**
     * Returns the controller rather than the activity so a test can recreate it. The idle after
     * setSelection lets the spinner's posted selection callback run before the create button is
     * clicked.
     */
    private ActivityController<ManualTrainingSettingsActivity> settingsControllerFor(int spinnerPosition) {
        NewManualTrainingActivity pick = Robolectric.buildActivity(NewManualTrainingActivity.class).setup().get();
        ((Spinner) pick.findViewById(R.id.sportsManSpinner)).setSelection(spinnerPosition);
        idle();
        pick.findViewById(R.id.createTrainingButton).performClick();
        // The settings screen is built from the intent that the create button started.
        return Robolectric.buildActivity(ManualTrainingSettingsActivity.class, nextStarted()).setup();
    }

    /**
     * Expects a measure dialog to be the latest alert dialog. Idling first lets a dialog shown by
     * posted work appear, and idling afterwards lets the save finish.
     */
    private static void saveMeasureDialog(String height, String weight) {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_height)).setText(height);
        ((EditText) dialog.findViewById(R.id.edit_weight)).setText(weight);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void manualTrainingsAreSavedAfterTheMeasureOfTheirDay() {
        StandardMeasureService measures = new StandardMeasureService(RuntimeEnvironment.getApplication());

        // Running today: no measure yet, so saving asks for one first.
        ManualTrainingSettingsActivity run = settingsFor(0);
        // Spinner positions 0 and 4 end up as sport ids 0 and 4 in the stored rows below.
        assertEquals("Running", FirstStartTest.text(run, R.id.mSportOutput));
        type(run, R.id.inputMinutes, "75");
        type(run, R.id.inputDistance, "5");
        type(run, R.id.inputNotes, "easy");
        // The first done only raises the measure dialog because today has no measure; the training
        // itself is not saved yet.
        assertTrue(shadowOf(run).clickMenuItem(R.id.done));
        saveMeasureDialog("180", "70");
        Measure m = measures.getAverageMeasure(new GregorianCalendar());
        assertEquals(180 + " " + 70.0, m.getHeight() + " " + m.getWeight());
        // Saving the measure does not also save the training, so done must be pressed again.
        assertTrue(trainings.getTrainings().isEmpty());

        // 75 is refused as a minutes value, while the 30 typed below is accepted.
        shadowOf(run).clickMenuItem(R.id.done);
        assertEquals(run.getString(R.string.trainingCorrectDuration), toast());
        type(run, R.id.inputMinutes, "30");
        shadowOf(run).clickMenuItem(R.id.done);
        assertEquals(run.getString(R.string.trainingSaved), toast());
        assertTrue(run.isFinishing());
        assertEquals(TrainingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Volleyball on a picked day with typed kcal; that day has no measure either.
        ManualTrainingSettingsActivity ball = settingsFor(4);
        // For Volleyball the distance field is disabled, and its distance is stored as 0.0.
        assertFalse(ball.findViewById(R.id.inputDistance).isEnabled());
        ball.findViewById(R.id.inputDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 2023, 4, 9 is 9 May 2023, shown as 09.05.2023.
        picker.updateDate(2023, 4, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("09.05.2023", FirstStartTest.text(ball, R.id.inputDate));
        type(ball, R.id.inputHours, "1");
        ((CheckBox) ball.findViewById(R.id.manualKcalCheck)).setChecked(true);
        shadowOf(ball).clickMenuItem(R.id.done);
        // Left empty, the dialog still lets the save go on, and the average measure for that day
        // later reads 70 kg.
        saveMeasureDialog("", "");
        shadowOf(ball).clickMenuItem(R.id.done);
        assertEquals(ball.getString(R.string.trainingFillout), toast());
        type(ball, R.id.inputKcal, "250");
        shadowOf(ball).clickMenuItem(R.id.done);
        assertEquals(ball.getString(R.string.trainingSaved), toast());

        List<Training> stored = trainings.getTrainings();
        // Worked through: 5 km in 0.5 h is 10 km/h, 10 * 3/4 + 1.5 = 9, and 9 * 70 kg * 0.5 h =
        // 315.
        assertEquals(2, stored.size());
        // 315 kcal = (10 km/h * 3/4 + 1.5) * 70 kg * 0.5 h
        assertEquals("0|" + Formatter.getDatabaseDateString(new GregorianCalendar()) + "|5.0|1800|315|easy", row(stored.get(0)));
        // The database string carries the calendar's month field unchanged, so 9 May 2023 reads
        // 2023-04-09; today's row above is built with the same Formatter call.
        assertEquals("4|2023-04-09|0.0|3600|250|", row(stored.get(1)));
        assertEquals(70, measures.getAverageMeasure(new GregorianCalendar(2023, 4, 9)).getWeight(), 0.001);
    }

    @Test
    public void measureDialogKeepsThePickedDayOverARotation() {
        ActivityController<ManualTrainingSettingsActivity> ball = settingsControllerFor(4);
        ball.get().findViewById(R.id.inputDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2023, 4, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(ball.get(), R.id.inputHours, "1");
        shadowOf(ball.get()).clickMenuItem(R.id.done);
        idle();
        // Recreate stands for a rotation while the measure dialog raised by done is showing. The
        // measure must still land on the picked day, 9 May 2023.
        ball.recreate();
        saveMeasureDialog("180", "70");
        assertEquals(70, new StandardMeasureService(RuntimeEnvironment.getApplication())
                .getAverageMeasure(new GregorianCalendar(2023, 4, 9)).getWeight(), 0.001);
    }

    @Test
    public void trainingsListOpensEditsAndDeletes() {
        // A fixed time of day today lets the list row show Today and 07:05.
        GregorianCalendar morning = new GregorianCalendar();
        morning.set(GregorianCalendar.HOUR_OF_DAY, 7);
        morning.set(GregorianCalendar.MINUTE, 5);
        Training run = save(0, 5.678, 1800, 400, "", morning);
        Training ball = save(4, 0, 3725, 300, "", new GregorianCalendar(2023, 4, 9, 18, 30));

        TrainingsActivity activity = Robolectric.buildActivity(TrainingsActivity.class).setup().get();
        idle();
        ListView lv = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(2, lv.getAdapter().getCount());
        // 5.678 km is shown rounded to 5.68 km, and durations read hours:minutes.seconds: 1800 s
        // is 0:30.00 and 3725 s is 1:02.05.
        assertEquals("Running|Today, |07:05|Duration 0:30.00|5.68 km|400 kcal|", FirstStartTest.allTexts(lv.getChildAt(0)));
        assertEquals("Volleyball|09.05.2023, |18:30|Duration 1:02.05|0.0 km|300 kcal|", FirstStartTest.allTexts(lv.getChildAt(1)));

        // A plain click on a row opens that training's details, with its id as the long extra id.
        lv.performItemClick(lv.getChildAt(1), 1, lv.getAdapter().getItemId(1));
        Intent details = nextStarted();
        assertEquals(TrainingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(ball.getId(), details.getLongExtra("id", -1));

        // Context menu item 1 edits the training; below, item 2 deletes it and item 0 opens its
        // details.
        assertTrue(lv.showContextMenuForChild(lv.getChildAt(0)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent edit = nextStarted();
        assertEquals(EditTrainingsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(run.getId(), edit.getLongExtra("id", -1));

        lv.showContextMenuForChild(lv.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(activity.getString(R.string.trainingDeleted), toast());
        // Idling lets the list's refresh run before its count is checked.
        idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(ball.getId(), trainings.getTrainings().get(0).getId());

        lv.showContextMenuForChild(lv.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(ball.getId(), nextStarted().getLongExtra("id", -1));

        // Deleting all needs the confirmation dialog's positive button and then closes the screen.
        shadowOf(activity).clickMenuItem(R.id.delete_all_trainings);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.trainingsDeleted), toast());
        assertTrue(trainings.getTrainings().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editedTrainingsAreStoredWithRecomputedKcal() {
        // A 70 kg measure today lets the edit screen recompute kcal from the typed values.
        new StandardMeasureService(RuntimeEnvironment.getApplication()).createMeasure(new Measure(-1, 180, 70, new GregorianCalendar()));
        Training run = save(0, 5, 1800, 315, "easy", new GregorianCalendar());
        // 999 kcal is stored for Volleyball; its edit form later opens with manual kcal checked
        // and keeps that value.
        Training ball = save(4, 0, 3600, 999, "", new GregorianCalendar());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTrainingsActivity.class).putExtra("id", run.getId());
        EditTrainingsActivity edit = Robolectric.buildActivity(EditTrainingsActivity.class, intent).setup().get();
        // The duration of 1800 s is spread over the hours, minutes and seconds fields as 0, 30 and
        // 0.
        assertEquals("Running|Today, |0|30|0|5.0|315|easy|", fields(edit, R.id.eSportOutput, R.id.trainingsDateOutput,
                R.id.editHours, R.id.editMinutes, R.id.editSeconds, R.id.editDistance, R.id.editKcal, R.id.editNotes));
        assertFalse(((CheckBox) edit.findViewById(R.id.editManualKcalCheck)).isChecked());
        type(edit, R.id.editMinutes, "60");
        shadowOf(edit).clickMenuItem(R.id.done);
        // 60 minutes is refused and nothing is written, so the stored duration stays 1800 s.
        assertEquals(edit.getString(R.string.trainingCorrectDuration), toast());
        assertEquals(1800, trainings.getTraining(run.getId()).getDuration());

        type(edit, R.id.editMinutes, "45");
        type(edit, R.id.editDistance, "6");
        type(edit, R.id.editNotes, "hills");
        shadowOf(edit).clickMenuItem(R.id.done);
        assertEquals(edit.getString(R.string.trainingSaved), toast());
        Intent details = nextStarted();
        assertEquals(TrainingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(run.getId(), details.getLongExtra("id", -1));
        // Worked through: 6 km in 45 min is 8 km/h, 8 * 3/4 + 1.5 = 7.5, and 7.5 * 70 * 0.75 =
        // 393.75, stored rounded to 394; 45 min gives 2700 s.
        String today = Formatter.getDatabaseDateString(new GregorianCalendar());
        // 394 kcal = (8 km/h * 3/4 + 1.5) * 70 kg * 0.75 h
        assertEquals("0|" + today + "|6.0|2700|394|hills", row(trainings.getTraining(run.getId())));

        // Kcal typed by hand stays when the duration changes.
        intent = new Intent(RuntimeEnvironment.getApplication(), EditTrainingsActivity.class).putExtra("id", ball.getId());
        edit = Robolectric.buildActivity(EditTrainingsActivity.class, intent).setup().get();
        assertTrue(((CheckBox) edit.findViewById(R.id.editManualKcalCheck)).isChecked());
        assertFalse(edit.findViewById(R.id.editDistance).isEnabled());
        // 2 hours with the other fields unchanged gives a duration of 7200 s.
        type(edit, R.id.editHours, "2");
        shadowOf(edit).clickMenuItem(R.id.done);
        assertEquals("4|" + today + "|0.0|7200|999|", row(trainings.getTraining(ball.getId())));
    }

    @Test
    public void exportWritesOneRowPerTraining() throws Exception {
        // The inline executor runs the export's background work during the menu click, so the
        // toast is ready after one idle.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandardMeasureService measures = new StandardMeasureService(RuntimeEnvironment.getApplication());
        // Two measures on 9 May 2023 average (72.5 + 73) / 2 = 72.75 kg, written to the CSV as
        // 72.8.
        measures.createMeasure(new Measure(-1, 180, 72.5, new GregorianCalendar(2023, 4, 9)));
        measures.createMeasure(new Measure(-1, 180, 73, new GregorianCalendar(2023, 4, 9)));
        save(0, 5, 1800, 400, "easy", new GregorianCalendar(2023, 4, 9, 7, 5));
        save(4, 0, 3725, 300, "match", new GregorianCalendar(2023, 4, 10, 18, 30));

        TrainingsActivity activity = Robolectric.buildActivity(TrainingsActivity.class).setup().get();
        File blocked = new File(Environment.getExternalStorageDirectory(), "Runalyze");
        assertTrue(blocked.createNewFile()); // a file where the export folder belongs: no csv can be created
        shadowOf(activity).clickMenuItem(R.id.export_trainings);
        idle();
        assertEquals(activity.getString(R.string.exportError), toast());
        // Once the blocking file is removed, the second export can create its folder.
        assertTrue(blocked.delete());
        shadowOf(activity).clickMenuItem(R.id.export_trainings);
        idle();
        assertEquals(activity.getString(R.string.trainingsExported), toast());

        // The storage root must then hold only the export folder, with one CSV whose name carries
        // today's date.
        File[] dirs = Environment.getExternalStorageDirectory().listFiles();
        assertEquals(1, dirs.length);
        File[] files = dirs[0].listFiles();
        assertEquals(1, files.length);
        String name = files[0].getName();
        assertTrue(name, name.endsWith(".csv") && name.contains(android.text.format.DateFormat.format("yyyy-MM-dd-", new GregorianCalendar())));
        // The CSV uses semicolons, a blank line after the header and dates as dd.MM.yyyy, with the
        // newest training first. Durations are split into hours, minutes and seconds (3725 s gives
        // 1;2;5), whole distances have no decimals, and a day without a measure gets - as its
        // weight.
        assertEquals("Date;Sport;Hours;Minutes;Seconds;Distance (km);Calories (kcal);Weight (kg);Notes\n\n"
                + "10.05.2023;Volleyball;1;2;5;0;300;-;match\n"
                + "09.05.2023;Running;0;30;0;5;400;72.8;easy\n", new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
    }
}
