/*
 * Robolectric tests that take a training from the new-training screen through the running screen
 * to saving or cancelling it. setUp runs AsyncTasks inline, turns the GPS preference on and
 * enables the GPS provider. start() passes the missing-measure dialog, reads the new training's id
 * from the "running_training" preferences, and builds the time and GPS services by hand so the
 * running screen's bindService reaches them. Each test calls start() first, because tick(), the
 * service controllers and trainId depend on it. The tests then simulate fixes, move the looper
 * clock on, and check the shown values, the notification, the map line, the stopped services and
 * the stored training.
 */
package com.fendetro.runalyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.Waypoint;
import com.fendetro.sportalyze.service.StandardMeasureService;
import com.fendetro.sportalyze.service.StandardSportService;
import com.fendetro.sportalyze.service.StandardTrainingService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Job 6: a tracked training from NewTrainingActivity through RunningTrainingActivity (time and GPS
 * services, live values, map) to SaveTrainingActivity, or cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackedTrainingTest {

    /**
     * One application object serves every helper, so preferences, the database and the shadow's
     * queues of started activities and services carry over between the steps of one test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); the later steps of a test pause, restart or destroy these controllers.
     */
    private ActivityController<NewTrainingActivity> newTraining;
    private ActivityController<RunningTrainingActivity> running;
    /**
     * Stays null after start() when the manual-distance box was checked, so only tracked tests may
     * destroy it.
     */
    private ServiceController<GpsService> gps;
    private ServiceController<TimeService> time;
    /**
     * Id of the training start() created; tests compare it with the id the save screen passes on.
     */
    private long trainId;

    @Before
    public void setUp() {
        // Background work of AsyncTasks runs at once on the calling thread, so database loads end
        // within the action that started them; only the results posted back to the main thread
        // wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // With GPS enabled in the preferences, start() expects a GPS service beside the time
        // service for any sport whose manual-distance box stays unchecked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("usegps_preference", true).commit();
        // The shadow location manager reports the GPS provider as enabled, which the later
        // simulateLocation calls rely on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** From NewTrainingActivity (no measure today: the dialog asks for one) to the running screen. */
    private RunningTrainingActivity start(int sportPosition) {
        // setup() runs create, start and resume, so the screen's spinner and buttons are live.
        newTraining = Robolectric.buildActivity(NewTrainingActivity.class).setup();
        NewTrainingActivity a = newTraining.get();
        ((Spinner) a.findViewById(R.id.sportsSpinner)).setSelection(sportPosition);
        // Lets the spinner's selection callback and the statistics it loads for that sport finish
        // before the button is pressed.
        idle();
        // No measure exists yet, so this first press opens the dialog that asks for height and
        // weight and starts nothing.
        a.findViewById(R.id.startTrainingButton).performClick();
        idle();
        AlertDialog measure = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.alertNoMeasure), shadowOf(measure).getTitle());
        ((EditText) measure.findViewById(R.id.edit_height)).setText("180");
        ((EditText) measure.findViewById(R.id.edit_weight)).setText("70");
        // Saving 180 cm and 70 kg gives the kcal formula its weight; the same press does not go on
        // to the running screen, as the null check below shows.
        measure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The second press, with a measure stored, starts the running screen.
        a.findViewById(R.id.startTrainingButton).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RunningTrainingActivity.class.getName(), intent.getComponent().getClassName());
        // Takes the new-training screen to the background, as the system would when the running
        // screen covers it.
        newTraining.pause().stop();
        // The key "id" in "running_training" holds the training now running; -1 would mean none
        // was written.
        trainId = a.getSharedPreferences("running_training", 0).getInt("id", -1);
        // The training is stored at once, with a duration of 0 until it is stopped.
        assertEquals(0, new StandardTrainingService(app).getTraining(trainId).getDuration());

        // The system creates the services the screen starts and binds (GPS unless the distance is typed).
        boolean tracked = !((CheckBox) a.findViewById(R.id.manualDistanceCheck)).isChecked();
        // startCommand(0, 1) passes no flags and start id 1, standing in for the start request the
        // screen sends.
        time = Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
        gps = tracked ? Robolectric.buildService(GpsService.class).create() : null;
        // For each service, the binder from onBind is registered under an intent naming its class,
        // so the screen's bindService connects to exactly these instances.
        for (Service s : tracked ? new Service[] { time.get(), gps.get() } : new Service[] { time.get() }) {
            Intent i = new Intent(app, s.getClass());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, s.getClass()), s.onBind(i));
        }
        // The intent from NewTrainingActivity is reused so the running screen gets the same
        // extras.
        running = Robolectric.buildActivity(RunningTrainingActivity.class, intent).setup();
        // Draining the started-service queue here empties it, so later services(true) calls see
        // only new starts; the expected list holds each service twice.
        assertEquals(tracked ? "[TimeService, TimeService, GpsService, GpsService]" : "[TimeService, TimeService]", services(true));
        return running.get();
    }

    /**
     * Pops the shadow's started or stopped service queue until it is empty and returns the short
     * class names in order; ".GpsService" becomes "GpsService" once substring(1) drops the leading
     * dot.
     */
    private String services(boolean started) {
        List<String> names = new ArrayList<String>();
        for (Intent i; (i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; )
            names.add(i.getComponent().getShortClassName().substring(1));
        return names.toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next tick of the screen's timer (it shows the kcal again). */
    private void tick() throws InterruptedException {
        // The kcal field is cleared and then watched, because the timer rewrites it on every tick.
        TextView kcal = (TextView) running.get().findViewById(R.id.outCalories);
        kcal.setText("");
        // Sleeps between idles give the timer real time to fire; the loop gives up after 400 tries
        // of 25 ms, about 10 seconds, and the assertions that follow then fail.
        for (int i = 0; i < 400 && kcal.length() == 0; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /**
     * Fix i moves 0.0009 degrees north of fix i-1, 30000 ms later and 1 m higher, with 5 m
     * accuracy; fix 4 is thus 300 m and 90 s after fix 1.
     */
    private static Location fix(int i) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(47 + i * 0.0009); // about 100 m apart
        l.setLongitude(8.5);
        l.setAltitude(400 + i);
        l.setAccuracy(5);
        l.setTime(1400000000000L + i * 30000);
        return l;
    }

    /**
     * Confirms the newest alert dialog and idles so its handler's posted work finishes.
     */
    private void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void trackedTrainingIsStoppedAndSaved() throws Exception {
        // An earlier 5 km run of sport 0 lasting 1800 s gives the new-training screen its
        // averages: 1800 s shows as 0:30:00 and 1800 s / 5 km = 360 s per km shows as 6:00.
        new StandardTrainingService(app).saveTraining(new Training(-1, new StandardSportService(app).getSport(0), 5, 1800, 400, "",
                new GregorianCalendar(2014, 0, 1), new ArrayList<Waypoint>()));
        RunningTrainingActivity r = start(0);
        NewTrainingActivity n = newTraining.get();
        assertEquals("0:30:00", FirstStartTest.text(n, R.id.sportAvgDuration));
        assertEquals("5.0 km", FirstStartTest.text(n, R.id.sportSumDistance));
        assertEquals("6:00", FirstStartTest.text(n, R.id.sportAvgPace));
        // Sport 0 leaves the manual-distance box enabled and unchecked, so the distance comes from
        // GPS.
        CheckBox manual = (CheckBox) n.findViewById(R.id.manualDistanceCheck);
        assertTrue(manual.isEnabled());
        assertFalse(manual.isChecked());

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Each fix is followed by 30 s of looper time and one timer tick, so the four rounds make
        // 2:00.
        for (int i = 1; i <= 4; i++) {
            shadowOf(lm).simulateLocation(fix(i));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            tick();
        }
        // Worked values: three gaps of about 100 m give 0.3 km; the last 100 m in 30 s is 12.0
        // km/h, pace 5:00; 0.3 km in 120 s is 9.0 km/h, pace 6:40 (400 s per km); (9 * 3/4 + 1.5)
        // * 70 kg * 120 s / 3600 = 19.25 shows as 19.
        assertEquals("0.3", FirstStartTest.text(r, R.id.outDistance));
        assertEquals("12.0", FirstStartTest.text(r, R.id.outSpeed));
        assertEquals("5:00", FirstStartTest.text(r, R.id.outPace));
        assertEquals("9.0", FirstStartTest.text(r, R.id.outAvgSpeed));
        assertEquals("6:40", FirstStartTest.text(r, R.id.outAvgPace));
        assertEquals("19", FirstStartTest.text(r, R.id.outCalories));
        // The ongoing notification shows the elapsed time, with the kcal only in its expanded
        // text; its tap intent has no "cancel" extra.
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("0:02:00", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("0:02:00\n19 kcal", note.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertFalse(shadowOf(note.contentIntent).getSavedIntent().hasExtra("cancel"));
        // The map is taken from the second fragment, and its newest polyline must end at fix 4.
        GoogleMap map = ((SupportMapFragment) r.getSupportFragmentManager().getFragments().get(1)).getMap();
        List<LatLng> line = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
        assertTrue(line.size() >= 3);
        assertEquals(fix(4).getLatitude(), line.get(line.size() - 1).latitude, 1e-9);

        // Stop and confirm: the screen finishes, the time and then the GPS service are stopped,
        // and the save screen is started.
        r.findViewById(R.id.stopTrainingButton).performClick();
        clickOk();
        assertTrue(r.isFinishing());
        assertEquals("[TimeService, GpsService]", services(false));
        Intent save = shadowOf(app).getNextStartedActivity();
        assertEquals(SaveTrainingActivity.class.getName(), save.getComponent().getClassName());
        // Controllers built by hand are destroyed by hand to end their lifecycles before the save
        // screen is built.
        running.destroy();
        gps.destroy();
        time.destroy();

        SaveTrainingActivity s = Robolectric.buildActivity(SaveTrainingActivity.class, save).setup().get();
        assertEquals("Running", FirstStartTest.text(s, R.id.saveSport));
        assertEquals("0:02:00", FirstStartTest.text(s, R.id.saveDuration));
        ((EditText) s.findViewById(R.id.saveNotes)).setText("Lakeside");
        // The done item stores the training, shows the saved toast and opens its details with the
        // same id.
        shadowOf(s).clickMenuItem(R.id.done);
        assertEquals(s.getString(R.string.trainingSaved), ShadowToast.getTextOfLatestToast());
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(TrainingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(trainId, details.getLongExtra("id", -1));

        // The stored training keeps the running screen's duration, distance and kcal together with
        // the typed notes.
        Training t = new StandardTrainingService(app).getTraining(trainId);
        assertEquals(120, t.getDuration());
        assertEquals(0.3, t.getDistance(), 1e-6);
        assertEquals(19, t.getKcal());
        assertEquals("Lakeside", t.getNotes());
        List<Waypoint> points = t.getPoints();
        // Points 1 to 4 are the fixes; point 1 has distance difference 0 because nothing comes
        // before it, and each later fix is 100 m from the one before.
        assertEquals(6, points.size()); // start, four fixes, end
        for (int i = 1; i <= 4; i++) {
            assertEquals(fix(i).getLatitude(), points.get(i).getLatitude(), 1e-9);
            assertEquals(i == 1 ? 0 : 100, points.get(i).getDistancedif());
        }
        // The details screen must set up with the intent the save screen produced.
        Robolectric.buildActivity(TrainingDetailsActivity.class, details).setup();

        // Back from the details to NewTrainingActivity starts no other training.
        newTraining.restart().start().resume();
        // Coming back to the new-training screen starts no activity, since the running entry no
        // longer points at a training.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Two trainings: the one seeded at the start and the one just saved.
        assertEquals(2, new StandardTrainingService(app).getTrainings().size());
    }

    @Test
    public void cancelledTrainingIsDiscarded() throws Exception {
        RunningTrainingActivity r = start(0);
        // One fix after the start point leaves two rows in the gps table, counted straight from
        // the "trainingDb" database.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(1));
        idle();
        SQLiteDatabase db = app.openOrCreateDatabase("trainingDb", 0, null);
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "gps")); // start, fix

        // Back asks for confirmation; the positive answer goes back to the new-training screen
        // with CLEAR_TOP and stops GPS before time, the reverse of the order on stop.
        r.onBackPressed();
        clickOk();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(NewTrainingActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("[GpsService, TimeService]", services(false));
        // Cancelling removes the training and its gps rows.
        assertTrue(new StandardTrainingService(app).getTrainings().isEmpty());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "gps"));
        db.close();
    }

    @Test
    public void runningScreenWithoutTrainingClosesAndStartsNothing() {
        // With no training running, the screen finishes during setup and starts no service.
        assertTrue(Robolectric.buildActivity(RunningTrainingActivity.class).setup().get().isFinishing());
        assertEquals("[]", services(true));
    }

    @Test
    public void untrackedTrainingAsksForTheDistance() throws Exception {
        // Sport 1 disables the manual-distance box, so only the time service runs and the distance
        // stays "-".
        RunningTrainingActivity r = start(1); // treadmill: no GPS
        CheckBox manual = (CheckBox) newTraining.get().findViewById(R.id.manualDistanceCheck);
        assertFalse(manual.isEnabled());
        // Ten minutes of looper time give a duration of 600 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        tick();
        assertEquals("-", FirstStartTest.text(r, R.id.outDistance));
        r.findViewById(R.id.stopTrainingButton).performClick();
        clickOk();
        running.destroy();
        time.destroy();

        // Only the time service existed, so only it was destroyed; the save screen then asks for
        // the distance.
        SaveTrainingActivity s = Robolectric.buildActivity(SaveTrainingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        EditText distance = (EditText) s.findViewById(R.id.saveDistance);
        assertTrue(distance.isEnabled());
        // "2,5" is refused: the fill-out toast shows and the screen stays open until "2.5" is
        // given.
        distance.setText("2,5");
        s.onBackPressed();
        assertEquals(s.getString(R.string.trainingFillout), ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        distance.setText("2.5");
        s.onBackPressed();
        assertTrue(s.isFinishing());
        Training t = new StandardTrainingService(app).getTraining(trainId);
        // 2.5 km in 600 s is 15 km/h; the formula gives 148.75, which is expected as 149.
        assertEquals(600, t.getDuration());
        assertEquals(2.5, t.getDistance(), 1e-6);
        assertEquals(149, t.getKcal()); // speed 15: (15 * 3/4 + 1.5) * 70 kg * 600 s / 3600
    }

    @Test
    public void trainingWhoseMeasureWasDeletedIsSavedWithoutKcal() throws Exception {
        // With all measures removed while running there is no weight, and the training is stored
        // with 0 kcal.
        RunningTrainingActivity r = start(1);
        new StandardMeasureService(app).deleteAllMeasures();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        r.findViewById(R.id.stopTrainingButton).performClick();
        clickOk();
        running.destroy();
        time.destroy();

        SaveTrainingActivity s = Robolectric.buildActivity(SaveTrainingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) s.findViewById(R.id.saveDistance)).setText("2.5");
        s.onBackPressed();
        assertEquals(0, new StandardTrainingService(app).getTraining(trainId).getKcal());
    }
}
