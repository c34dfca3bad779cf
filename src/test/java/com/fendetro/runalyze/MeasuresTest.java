/*
 * One Robolectric scenario covers the measure screens. The list's menu intent builds the entry
 * screen twice, so the first saved measure supplies the second one's height hint. Each list screen
 * is then rebuilt so it reads stored rows, and those rows are checked both as visible text and
 * through StandardMeasureService. The edit intent taken from a list click is kept to compare its
 * id with the one the context menu's edit entry starts later.
 */
package com.fendetro.runalyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.service.StandardMeasureService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/**
 * Job 4: measures are entered for a picked date, listed newest first, edited, deleted one by one
 * and all at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasuresTest {

    @Test
    public void measuresAreEnteredListedEditedAndDeleted() {
        // setup() drives the activity through create, start and resume, so its options menu and
        // list exist before the click.
        MeasuresActivity list = Robolectric.buildActivity(MeasuresActivity.class).setup().get();
        assertTrue(shadowOf(list).clickMenuItem(R.id.new_measure));
        // getNextStartedActivity consumes the intent, and this same intent builds both entry
        // screens below.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(NewMeasureActivity.class.getName(), intent.getComponent().getClassName());

        // No earlier measure: empty fields are refused.
        NewMeasureActivity first = Robolectric.buildActivity(NewMeasureActivity.class, intent).setup().get();
        // Nothing is filled in yet, so the test expects the done action to show the fill-out toast
        // and leave the screen open.
        shadowOf(first).clickMenuItem(R.id.done);
        assertEquals(first.getString(R.string.measureFillout), ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        first.findViewById(R.id.dateInput).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set on the picker and committed with its positive button, and idling the
        // main looper runs any work posted before the field is read.
        picker.updateDate(2023, Calendar.MARCH, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Day and month are zero-padded, so 5 March 2023 reads 05.03.2023.
        assertEquals("05.03.2023", text(first, R.id.dateInput));
        type(first, R.id.inputHeight, "180");
        // 72.46 is typed here and shows later as 72.5 kg in the list and 72.5 in the editor, so
        // one decimal is kept.
        type(first, R.id.inputWeight, "72.46");
        shadowOf(first).clickMenuItem(R.id.done);
        assertTrue(first.isFinishing());

        // Today: the empty height comes from the hint of the earlier measure.
        NewMeasureActivity second = Robolectric.buildActivity(NewMeasureActivity.class, intent).setup().get();
        // Height is left empty on this screen, yet the list later shows 180 cm for it, so the
        // hint's value is what gets saved.
        assertEquals("180", ((EditText) second.findViewById(R.id.inputHeight)).getHint().toString());
        type(second, R.id.inputWeight, "74");
        shadowOf(second).clickMenuItem(R.id.done);
        assertTrue(second.isFinishing());

        // A fresh list screen reads the two stored measures.
        list = Robolectric.buildActivity(MeasuresActivity.class).setup().get();
        ListView lv = list.getListView();
        // Index 0 holds today's 74.0 kg entry and index 1 the March entry, which is newest-first
        // order.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(1, shadowOf(lv).findIndexOfItemContainingText("05.03.2023"));
        assertEquals(0, shadowOf(lv).findIndexOfItemContainingText("74.0 kg"));
        assertEquals(1, shadowOf(lv).findIndexOfItemContainingText("72.5 kg"));
        assertEquals(0, shadowOf(lv).findIndexOfItemContainingText("180 cm"));

        // Tapping the older one opens it for editing.
        shadowOf(lv).performItemClick(1);
        // Clicking row 1 opens the older March measure. Its intent is kept because its id extra is
        // compared with the context menu's edit intent further down.
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditMeasuresActivity.class.getName(), edit.getComponent().getClassName());
        EditMeasuresActivity editor = Robolectric.buildActivity(EditMeasuresActivity.class, edit).setup().get();
        assertEquals("72.5", text(editor, R.id.editWeight));
        type(editor, R.id.editHeight, "181");
        // The typed 71.04 is expected back as 71.0, and height 181 replaces 180.
        type(editor, R.id.editWeight, "71.04");
        shadowOf(editor).clickMenuItem(R.id.done);
        assertTrue(editor.isFinishing());
        StandardMeasureService service = new StandardMeasureService(RuntimeEnvironment.getApplication());
        List<Measure> measures = service.getMeasures();
        // After editing, index 1 is still the March measure, so an edit changes neither its date
        // nor its place in the order.
        assertEquals(181, measures.get(1).getHeight());
        assertEquals(71.0, measures.get(1).getWeight(), 1e-9);
        assertEquals(2023, measures.get(1).getDate().get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, measures.get(1).getDate().get(Calendar.MONTH));

        // The context menu deletes the newer one; "delete all" empties the list.
        list = Robolectric.buildActivity(MeasuresActivity.class).setup().get();
        lv = list.getListView();
        // Context-menu item 0 on the older row starts the editor, and its id must match the id
        // from the earlier row click.
        lv.showContextMenuForChild(lv.getChildAt(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(edit.getExtras().get("id"), shadowOf(list).getNextStartedActivity().getExtras().get("id"));
        // Item 1 on the newer row deletes it, which leaves only the edited measure with height
        // 181.
        lv.showContextMenuForChild(lv.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getString(R.string.measureDeleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals(181, service.getMeasures().get(0).getHeight());
        shadowOf(list).clickMenuItem(R.id.delete_all_measures);
        // Confirming "delete all" empties the store, and the list screen is then expected to
        // finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.getMeasures().isEmpty());
        assertTrue(list.isFinishing());
    }

    /**
     * Replaces the text of the EditText with view id id in activity a.
     */
    private static void type(android.app.Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Reads the current text of an EditText, not its hint.
     */
    private static String text(android.app.Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }
}
