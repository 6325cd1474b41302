/*
 * Drives MainActivity through Robolectric, building a fresh instance before each test, and checks
 * it by reading its views and its currentRows, currentFieldValues and currencyList fields. Tests
 * type with setText on a row's count field, press buttons with performClick, and change settings
 * by opening the dialog the settings button shows, editing its picker or toggle, then clicking
 * done. Persistence tests tear the activity down with pause, stop and destroy and build a new one
 * in the same application, so the second instance reads what the first one wrote to its files
 * directory.
 */
package com.zalriren.cashcalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the real MainActivity on the shipped data. US Dollar rows by index: notes $100, $50, $20,
 * $10, $5, $2 (rare), $1 are 0-6; coins $1 (rare), 50¢ (rare), 25¢, 10¢, 5¢, 1¢ are 7-12.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Index of the krona among the picker's values; before any change the picker sits at 21, US
     * Dollar.
     */
    private static final int SWEDISH_KRONA = 18;

    /**
     * Kept so tests can move the activity through pause, stop and destroy; launch() replaces both
     * fields, so after a relaunch they refer to the new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void firstRunShowsUsDollarWithoutRareRowsAndZeroTotals() {
        assertEquals("US Dollar", text(R.id.titleLabel));
        assertNotNull(((ImageView) activity.findViewById(R.id.leftFlag)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.rightFlag)).getDrawable());
        assertEquals(6, shownRows(R.id.noteRowsView));
        assertEquals(4, shownRows(R.id.coinRowsView));
        assertEquals("$100 ×", label(0));
        assertEquals("$ 0", text(R.id.noteSubTotalLabel));
        assertEquals("$ 0.00", text(R.id.coinSubTotalLabel));
        assertEquals("$ 0.00", text(R.id.grandTotalLabel));
    }

    @Test
    public void countShowsRowSubtotalAndGrandTotalsAndAnEmptyFieldCountsAsZero() {
        type(2, "3");
        type(9, "3");
        // Row 2 is $20, so 3 × 20 = 60, and row 9 is 25¢, so 3 × 0.25 = 0.75; the note subtotal
        // has no decimals while coin and grand totals carry two.
        assertEquals("= $ 60", total(2));
        assertEquals("= $ 0.75", total(9));
        assertEquals("$ 60", text(R.id.noteSubTotalLabel));
        assertEquals("$ 0.75", text(R.id.coinSubTotalLabel));
        assertEquals("$ 60.75", text(R.id.grandTotalLabel));

        // An empty field counts as zero, and the grand total keeps two decimals: 60 + 0.00 shows
        // as "$ 60.00".
        type(9, "");
        assertEquals("= $ 0.00", total(9));
        assertEquals("$ 60.00", text(R.id.grandTotalLabel));
    }

    @Test
    public void clearEmptiesEveryFieldHiddenRareRowsToo() {
        type(2, "3");
        type(5, "2");
        activity.findViewById(R.id.clearButton).performClick();
        // currentRows holds hidden rare rows too, so this loop also covers row 5, which was typed
        // into while hidden; 13 zeros match the 13 US Dollar rows.
        for (int row = 0; row < activity.currentRows.size(); row++) {
            assertEquals("", field(row).getText().toString());
        }
        assertEquals(Collections.nCopies(13, 0), activity.currentFieldValues);
        assertEquals("$ 0.00", text(R.id.grandTotalLabel));
    }

    @Test
    public void changingCurrencyRebuildsRowsWithCountsClearedAndLogsIt() {
        type(2, "3");
        Dialog dialog = openSettings();
        NumberPicker picker = dialog.findViewById(R.id.currencyPicker);
        assertArrayEquals(activity.currencyList, picker.getDisplayedValues());
        // Twenty-two currencies are offered, with US Dollar selected at index 21 before any
        // change.
        assertEquals(22, picker.getDisplayedValues().length);
        assertEquals(21, picker.getValue());
        picker.setValue(SWEDISH_KRONA);
        dialog.findViewById(R.id.doneButton).performClick();

        assertEquals("Swedish Krona", text(R.id.titleLabel));
        // Ten zero counts show the krona has ten rows against the dollar's 13, and that the typed
        // 3 was not carried over.
        assertEquals(Collections.nCopies(10, 0), activity.currentFieldValues);
        assertEquals(5, shownRows(R.id.noteRowsView));
        assertEquals("500 kr ×", label(1));
        // Choosing a currency sends its name to FlurryAgent.logEvent, which writes it to the log
        // under that tag.
        assertEquals("Swedish Krona", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);

        // The krona is written with its symbol after the amount, and has no fractional coins.
        type(3, "2");
        // Row 3 is the 100 kr note, so 2 × 100 = 200, and with no coins counted the grand total
        // equals the note subtotal.
        assertEquals("= 200 kr", total(3));
        assertEquals("200 kr", text(R.id.noteSubTotalLabel));
        assertEquals("200 kr", text(R.id.grandTotalLabel));
    }

    @Test
    public void rareToggleShowsOrHidesRareRowsAndKeepsCountsOnAFirstRun() {
        // Row 5 is the hidden rare $2 note, so its count of 1 is kept but left out of the $60
        // subtotal while rare rows are hidden.
        type(2, "3");
        type(5, "1");
        assertEquals("$ 60", text(R.id.noteSubTotalLabel));

        toggleRare();
        assertEquals(7, shownRows(R.id.noteRowsView));
        assertEquals(6, shownRows(R.id.coinRowsView));
        // Rare rows, once shown, draw their denomination text in grey.
        assertEquals(Color.GRAY, ((TextView) activity.currentRows.get(5).findViewById(R.id.denominationLabel)).getCurrentTextColor());
        assertEquals("3", field(2).getText().toString());
        // With the $2 row shown, its 1 × 2 joins the 60 to make $62; hiding it again drops the
        // subtotal back to $60 while the field still reads 1.
        assertEquals("$ 62", text(R.id.noteSubTotalLabel));

        toggleRare();
        assertEquals(6, shownRows(R.id.noteRowsView));
        assertEquals("1", field(5).getText().toString());
        assertEquals("$ 60", text(R.id.noteSubTotalLabel));
    }

    @Test
    public void nextLaunchRestoresCurrencyRareSettingAndCounts() {
        Dialog dialog = openSettings();
        ((NumberPicker) dialog.findViewById(R.id.currencyPicker)).setValue(SWEDISH_KRONA);
        ((ToggleButton) dialog.findViewById(R.id.rareToggleButton)).toggle();
        dialog.findViewById(R.id.doneButton).performClick();
        // Row 0 of the krona is the 1000 kr note, so one note gives the 1000 kr subtotal read
        // after the relaunch.
        type(0, "1");
        relaunch();

        assertTrue(new File(activity.getFilesDir(), "CurrentCurrency").exists());
        assertEquals("Swedish Krona", text(R.id.titleLabel));
        // Six note rows after relaunch, against five before the toggle, show the rare setting was
        // restored along with the currency.
        assertEquals(6, shownRows(R.id.noteRowsView));
        assertEquals("1", field(0).getText().toString());
        assertEquals("1000 kr", text(R.id.noteSubTotalLabel));
    }

    @Test
    public void anEmptiedCountStaysEmptyOnTheNextLaunch() {
        // The first pause saves 5; relaunch pauses again after the field is emptied, and the field
        // must come back empty, not as 5 or 0.
        type(2, "5");
        controller.pause();
        type(2, "");
        relaunch();

        assertEquals("", field(2).getText().toString());
        assertEquals("$ 0", text(R.id.noteSubTotalLabel));
    }

    @Test
    public void anUnreadableSaveFileStartsLikeAFirstRun() throws Exception {
        // The activity is torn down before the save file is cut to zero bytes, so the new instance
        // reads an empty file and must fall back to US Dollar, rare rows hidden and 13 zero
        // counts.
        controller.pause().stop().destroy();
        new FileOutputStream(new File(activity.getFilesDir(), "CurrentCurrency")).close();
        launch();

        assertEquals("US Dollar", text(R.id.titleLabel));
        assertEquals(6, shownRows(R.id.noteRowsView));
        assertEquals(Collections.nCopies(13, 0), activity.currentFieldValues);
    }

    private void relaunch() {
        controller.pause().stop().destroy();
        launch();
    }

    /**
     * getLatestDialog returns the most recently shown dialog, which here is the one the settings
     * button just opened.
     */
    private Dialog openSettings() {
        activity.findViewById(R.id.settingsButton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void toggleRare() {
        Dialog dialog = openSettings();
        ((ToggleButton) dialog.findViewById(R.id.rareToggleButton)).toggle();
        dialog.findViewById(R.id.doneButton).performClick();
    }

    /**
     * The tests rely on setText alone updating the row and total labels, as typing into the field
     * would.
     */
    private void type(int row, String count) {
        field(row).setText(count);
    }

    private EditText field(int row) {
        return activity.currentRows.get(row).findViewById(R.id.countTextField);
    }

    private String label(int row) {
        return ((TextView) activity.currentRows.get(row).findViewById(R.id.denominationLabel)).getText().toString();
    }

    private String total(int row) {
        return ((TextView) activity.currentRows.get(row).findViewById(R.id.totalLabel)).getText().toString();
    }

    /**
     * Counts only the rows attached to the container, so hidden rare rows are left out, unlike in
     * currentRows.
     */
    private int shownRows(int rowsViewId) {
        return ((LinearLayout) activity.findViewById(rowsViewId)).getChildCount();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
