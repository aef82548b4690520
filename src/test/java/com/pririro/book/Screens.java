/*
 * Test helpers that open activities under Robolectric, advance the main looper and read
 * RecyclerView rows. next pops the intent an earlier screen started and follow builds that screen
 * from it; the row helpers find rows by adapter position, so they need those rows bound.
 */
package com.pririro.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pririro.book4inapp.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens screens as the app joins them and reads what they show. */
final class Screens {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Moves the paused main looper's clock ahead, running tasks posted with a delay up to that
     * time; idle alone would leave them queued.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the tasks the lifecycle callbacks posted, so the caller sees the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app(), screen));
    }

    /** The next screen the app asked for; fails when it names another one. */
    static Intent next(Class<?> screen) {
        // Takes the intent off the shadow's queue, so each started screen can be checked only
        // once; null when nothing was started.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /** Builds the screen from the intent its caller sent. */
    static <T extends Activity> T follow(Class<T> screen) {
        return open(screen, next(screen));
    }

    static View row(RecyclerView list, int position) {
        // RecyclerView has no holder for a position that is not bound, such as a row scrolled out
        // of view, so callers scroll to that row first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.item_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.Title_of_lv_items)).getText().toString());
        }
        return titles;
    }

    static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
