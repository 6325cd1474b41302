/*
 * Boots the app's launcher activity on Robolectric and prints the main screen as plain text: the
 * title, each note row, the note subtotal, each coin row, the coin subtotal and the grand total.
 * The activity class comes from the package manager's launch intent rather than being named
 * directly, so it follows whatever the manifest declares as launcher. The helpers look views up by
 * id and cast them, so a missing id or a view of another type ends the run with an exception.
 */
package com.zalriren.cashcalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test (its name keeps it out of the suite): `mvn -q test -Dtest=Launch` launches
 * the app through Robolectric, Android's host here, from its launcher intent and prints what the
 * main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The component's class name is loaded by reflection and narrowed with asSubclass so
        // buildActivity accepts it; asSubclass throws ClassCastException if that class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // rows and totals are filled in before they are read.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

        System.out.println(text(activity, R.id.titleLabel));
        printRows(activity, R.id.noteRowsView);
        System.out.println("Notes: " + text(activity, R.id.noteSubTotalLabel));
        printRows(activity, R.id.coinRowsView);
        System.out.println("Coins: " + text(activity, R.id.coinSubTotalLabel));
        System.out.println("Total: " + text(activity, R.id.grandTotalLabel));
    }

    /**
     * Each child of the container becomes one line, "  label [count] total"; every child must be a
     * ViewGroup holding all three row views, otherwise the cast or getText fails.
     */
    private static void printRows(Activity activity, int rowsViewId) {
        ViewGroup rowsView = activity.findViewById(rowsViewId);
        for (int i = 0; i < rowsView.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rowsView.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.denominationLabel)).getText()
                    + " [" + ((EditText) row.findViewById(R.id.countTextField)).getText() + "] "
                    + ((TextView) row.findViewById(R.id.totalLabel)).getText());
        }
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
