/*
 * Drives SettingsActivity's preference list through Robolectric. Values are written to the default
 * SharedPreferences and the GPS provider is turned off before the activity is built, because the
 * screen reads both on setup. Preferences are clicked by finding their row in the list adapter,
 * and dialogs are answered through the latest AlertDialog. Started activities are read from the
 * application's shadow. FirstStartTest.allTexts gathers the visible text of the about and pro
 * pages.
 */
package com.fendetro.runalyze;

import static com.fendetro.runalyze.FirstStartTest.allTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 12 and 17: the settings show and update their values, ask for the location settings when
 * GPS use is turned on with the GPS provider off, and open about, backup and restore; the pro
 * page shows its text.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The same application instance holds the preferences, the location shadow and the record of
     * started activities for every step.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void click(SettingsActivity a, String key) {
        ListView list = a.getListView();
        // Rows are matched by identity with findPreference. If no row matches, no click happens
        // and no error is raised.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == a.findPreference(key))
                list.performItemClick(null, i, i);
        // Idling lets dialogs or activity starts posted by the click happen before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * String.valueOf turns a null summary into "null", so a missing summary fails the assertion
     * instead of throwing.
     */
    private static String summary(SettingsActivity a, String key) {
        return String.valueOf(a.findPreference(key).getSummary());
    }

    /**
     * Presses the given button of the most recent alert dialog and runs what it posts to the main
     * looper.
     */
    private static void confirm(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call consumes one started-activity intent, so calls must follow the order of the
     * clicks.
     */
    private String next() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsShowAndChangeValuesCheckGpsAndOpenTheirScreens() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the activity built afterwards sees these values.
        sp.edit().putString("username_preference", "Anna")
                .putString("gender_preference", app.getString(R.string.female_value))
                .putString("current_fitness_preference", "3").putBoolean("usegps_preference", false).commit();
        // With the provider off, turning GPS use on triggers the location-settings alert.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity a = controller.get();
        // GPS use starts out false, so no alert is shown on setup.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Anna", summary(a, "username_preference"));
        assertEquals(app.getString(R.string.label_female), summary(a, "gender_preference"));
        // The stored value "3" appears as the level_high label, and the female value likewise
        // appears as its label, so summaries show labels rather than stored values.
        assertEquals(app.getString(R.string.level_high), summary(a, "current_fitness_preference"));

        click(a, "username_preference");
        ((EditTextPreference) a.findPreference("username_preference")).getEditText().setText("Bob");
        // Confirming the dialog updates both the summary and the stored string.
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Bob", summary(a, "username_preference"));
        assertEquals("Bob", sp.getString("username_preference", null));
        click(a, "gender_preference");
        // List item 0 of the gender dialog is the male entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.label_male), summary(a, "gender_preference"));
        assertEquals(app.getString(R.string.male_value), sp.getString("gender_preference", null));

        // Turning GPS use on with the provider off asks to open the location settings ...
        click(a, "usegps_preference");
        // The test expects the alert as soon as the box is ticked while the provider is still off.
        assertEquals(app.getString(R.string.alertNoGps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        confirm(AlertDialog.BUTTON_POSITIVE);
        // Positive opens the system location settings through their action, not a component.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // ... and coming back asks again; cancel turns it off.
        controller.pause().resume();
        // Pausing and resuming the controller re-runs the check, because GPS use is now on and the
        // provider is still off. Negative then unticks the box and stores false.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(((CheckBoxPreference) a.findPreference("usegps_preference")).isChecked());
        assertFalse(sp.getBoolean("usegps_preference", true));

        // Each click is checked with next() straight away, so every intent is consumed in turn.
        click(a, "about");
        assertEquals(AboutActivity.class.getName(), next());
        click(a, "export");
        assertEquals(BackupActivity.class.getName(), next());
        click(a, "import");
        assertEquals(RestoreActivity.class.getName(), next());

        // The collected text is also the failure message, so a failed check prints what the screen
        // showed.
        String about = allTexts(Robolectric.buildActivity(AboutActivity.class).setup().get().getWindow().getDecorView());
        assertTrue(about, about.contains(app.getString(R.string.about_text)));
    }

    @Test
    public void proPageShowsWhatTheProVersionAdds() {
        ProActivity pro = Robolectric.buildActivity(ProActivity.class).setup().get();
        // Idling runs posted work before the view tree is read.
        shadowOf(Looper.getMainLooper()).idle();
        String texts = allTexts(pro.getWindow().getDecorView());
        assertTrue(texts, texts.contains(app.getString(R.string.pro_text)));
    }
}
