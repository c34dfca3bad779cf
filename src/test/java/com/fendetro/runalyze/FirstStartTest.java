/*
 * Robolectric tests of the first start and the home screen. The first test seeds trainings and a
 * measure, follows StartActivity to FirstConfigActivity and fills in the user. It then checks the
 * stored preferences, the home screen's greeting and card, and every menu entry. The second test
 * checks the home screen with nothing stored. The static helpers text and allTexts are also used
 * by ManualTrainingTest.
 */
package com.fendetro.runalyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Job 1 and 2: the first start leads through FirstConfigActivity to the home screen, which greets
 * the user and shows today's card; its menu opens every screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Pops the next intent from Robolectric's queue of started activities, so each call returns
     * the following start in order.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartStoresTheUserAndShowsTheHomeScreen() {
        StandardTrainingService trainings = new StandardTrainingService(RuntimeEnvironment.getApplication());
        StandardSportService sports = new StandardSportService(RuntimeEnvironment.getApplication());
        // Both trainings are dated today, so the card adds them: 1800 + 3725 s = 5525 s, shown as
        // 1:32:05, and 400 + 300 = 700 kcal.
        trainings.saveTraining(new Training(-1, sports.getSport(0), 5, 1800, 400, "", new GregorianCalendar(), new ArrayList<Waypoint>()));
        trainings.saveTraining(new Training(-1, sports.getSport(4), 0, 3725, 300, "", new GregorianCalendar(), new ArrayList<Waypoint>()));
        new StandardMeasureService(RuntimeEnvironment.getApplication()).createMeasure(new Measure(-1, 180, 72.5, new GregorianCalendar()));

        // With no user stored yet, the start screen must hand over to FirstConfigActivity.
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent config = nextStarted();
        assertEquals(FirstConfigActivity.class.getName(), config.getComponent().getClassName());

        FirstConfigActivity first = Robolectric.buildActivity(FirstConfigActivity.class, config).setup().get();
        // Saving with empty fields must only show a toast and keep the screen open.
        first.findViewById(R.id.saveConfig).performClick();
        assertEquals(first.getString(R.string.configFillout), ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());

        ((EditText) first.findViewById(R.id.configName)).setText("Anna Maria");
        ((EditText) first.findViewById(R.id.configAge)).setText("30");
        first.findViewById(R.id.configM).performClick();
        first.findViewById(R.id.saveConfig).performClick();
        assertTrue(first.isFinishing());

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(first);
        assertEquals("Anna Maria", sp.getString("username_preference", null));
        assertEquals("30", sp.getString("age_preference", null));
        assertEquals(first.getString(R.string.male_value), sp.getString("gender_preference", null));
        // The first configuration switches GPS use on without any input for it.
        assertTrue(sp.getBoolean("usegps_preference", false));

        Intent home = nextStarted();
        assertEquals(TrainingsplanActivity.class.getName(), home.getComponent().getClassName());
        TrainingsplanActivity plan = Robolectric.buildActivity(TrainingsplanActivity.class, home).setup().get();
        // The greeting keeps only the first word of the stored name.
        assertEquals("Hello Anna!", text(plan, R.id.text_hello_user));
        assertEquals(plan.getString(R.string.anrede_short), text(plan, R.id.text_anrede));
        assertTrue(text(plan, R.id.text_hinweis).startsWith(plan.getString(R.string.tipp) + ": "));
        // allTexts ends each text with a bar, so Calories|700| kcal means three text views in a
        // row.
        String card = allTexts(plan.findViewById(R.id.extension_container));
        assertTrue(card, card.contains("1:32:05"));
        assertTrue(card, card.contains("Calories|700| kcal"));
        assertTrue(card, card.contains("72.5| kg"));

        // A later start goes straight home.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(TrainingsplanActivity.class.getName(), nextStarted().getComponent().getClassName());

        // items and screens are parallel arrays: menu item i must start screens[i].
        int[] items = { R.id.new_training, R.id.trainings, R.id.measures, R.id.sports, R.id.statistics,
                R.id.personal_trainer, R.id.settings, R.id.pro };
        Class<?>[] screens = { NewTrainingActivity.class, TrainingsActivity.class, MeasuresActivity.class,
                SportsActivity.class, StatsActivity.class, PersonalTrainerSetupActivity.class,
                SettingsActivity.class, ProActivity.class };
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only when the activity handled the item.
            assertTrue(shadowOf(plan).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void homeGreetsANewUserWithoutTrainings() {
        // With no user and no trainings, the greeting has no name and the card shows zero duration
        // and no weight.
        TrainingsplanActivity plan = Robolectric.buildActivity(TrainingsplanActivity.class).setup().get();
        assertEquals("Hello!", text(plan, R.id.text_hello_user));
        assertEquals(plan.getString(R.string.anrede_no_training), text(plan, R.id.text_anrede));
        String card = allTexts(plan.findViewById(R.id.extension_container));
        assertTrue(card, card.contains("0:00:00"));
        assertFalse(card, card.contains("kg"));
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Background tasks started from now on wait in the returned list until a test runs them. */
    static List<Runnable> queueTasks() {
        // Replaces the AsyncTask executor for every later task until it is overridden again. The
        // executor only stores tasks, so none runs unless the test runs it.
        final List<Runnable> queued = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable r) {
                queued.add(r);
            }
        });
        return queued;
    }

    /**
     * Walks the view tree depth first in child order, appending each TextView's text, including
     * edit fields, followed by a bar.
     */
    static String allTexts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView)
            b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                b.append(allTexts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
