/*
 * Holds the helpers the tests share: registering media durations and recording each created
 * player, advancing the main looper's clock, waiting on background work, starting screens, and
 * reading what they started or logged. players is static, so a test must call media before any
 * player is created; media clears the old players and hooks the create listener.
 */
package com.telvatro.kidssoundstories;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The device's and the user's part in the tests: media, time, started screens, ad logs. */
final class Host {
    static final List<ShadowMediaPlayer> players = new ArrayList<>();

    private Host() { }

    /** Registers media as the device would: every source lasts durationMs. */
    static void media(int durationMs) {
        players.clear();
        // Every source gets the same duration and a preparation delay of 0, so preparation
        // completes when the looper next runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then;
        // idle(0) runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work (Picasso, whose batches wait on the clock) deliver to the main thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, each time sleeping 10 ms of real time for background threads
        // and then advancing the looper 10 ms. It gives up after about two seconds without
        // failing, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // fully laid out and can be clicked.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static long interstitialsShown() {
        // Counts only "show…" messages under the InterstitialAd tag, one per interstitial shown.
        // Callers that show several take a count first and compare against it.
        return ShadowLog.getLogsForTag("InterstitialAd").stream()
                .filter(entry -> entry.msg.startsWith("show")).count();
    }
}
