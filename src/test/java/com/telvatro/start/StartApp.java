/*
 * Runs the app's start-up end to end and prints what each step gives. controller builds any
 * activity by reflection from an intent's component name, so the launcher and the screen it starts
 * come from the manifest and the app, not from names here. The wait loop sleeps real time and
 * idles the main looper until the launcher has started something. findList then searches the
 * started screen's views depth-first for its first ListView. collectTexts joins the texts of every
 * TextView in a row, in tree order.
 */
package com.telvatro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric as Android would and does the host's part only: the
 * Application from the manifest, the launcher activity that the manifest names, time for the
 * splash to hand over by itself, then the activity that it started. Prints what the list shows.
 * Run it with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only create runs before the clock starts, so the 15 s limit counts from the end of
        // onCreate.
        ActivityController<? extends Activity> launcher = controller(launch).create();
        long started = System.currentTimeMillis();
        // postCreate gets null saved state, as in a fresh launch with nothing to restore.
        Activity splash = launcher.start().postCreate(null).resume().visible().get();
        System.out.println("Launcher activity: " + splash.getClass().getName());

        Intent next = null;
        // Polls every 100 ms for up to 15 s. Sleeping lets wall-clock timers and background
        // threads run, and idling runs what they posted to the main looper. getNextStartedActivity
        // removes the intent it returns, so the loop keeps the first one.
        while (next == null && System.currentTimeMillis() - started < 15000) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("The launcher activity started nothing within 15 s");
        }
        System.out.printf("After %.1f s it started %s and %s%n",
                (System.currentTimeMillis() - started) / 1000.0, next.getComponent().getClassName(),
                splash.isFinishing() ? "closed" : "stayed open");

        // setup runs the whole lifecycle up to visible, so the list has its adapter and views.
        Activity shown = controller(next).setup().get();
        ListView list = findList(shown.getWindow().getDecorView());
        System.out.println("It shows " + list.getAdapter().getCount() + " rows:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // A null convertView makes the adapter build a fresh row for each position.
            collectTexts(list.getAdapter().getView(i, null, list), row);
            // Rows are numbered from 1, and each text already starts with a space, so a row prints
            // as "  1. title".
            System.out.println("  " + (i + 1) + "." + row);
        }
    }

    private static ActivityController<? extends Activity> controller(Intent intent)
            throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent);
    }

    private static ListView findList(View view) {
        // Pre-order, depth-first: a view is checked before its children, and the first ListView
        // found is returned; null means the tree has none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, StringBuilder out) {
        // TextView subclasses such as buttons are included, and each text is preceded by one
        // space; views that are neither add nothing.
        if (view instanceof TextView) {
            out.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
