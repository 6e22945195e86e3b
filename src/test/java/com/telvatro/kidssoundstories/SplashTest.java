/*
 * Tests the launcher screen that the manifest names. It goes fullscreen, plays the splash sound,
 * shows one of two pictures with rotating and fading animations, and later starts the list screen,
 * finishes and releases the sound. The test only sleeps real time and never advances the main
 * looper. It expects nothing started after three seconds, and both the start and the finish within
 * ten seconds of creation.
 */
package com.telvatro.kidssoundstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void launcherSplashPlaysAndShowsThenHandsOverToTheListAfterFourSeconds() throws Exception {
        // A 5000 ms sound cannot finish by itself before the hand-over, so reaching END afterwards
        // shows the screen released it.
        Host.media(5000);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash_Activity.class.getName(), launch.getComponent().getClassName());
        // Only create runs at first, so the checks below see the state right after onCreate. The
        // clock for the ten-second limit starts here.
        ActivityController<Splash_Activity> controller = Robolectric.buildActivity(Splash_Activity.class, launch).create();
        Splash_Activity splash = controller.get();
        long started = System.currentTimeMillis();

        assertTrue((splash.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        ShadowMediaPlayer sound = Host.players.get(0);
        assertEquals(R.raw.splash, sound.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        int picture = shadowOf(((ImageView) splash.findViewById(R.id.centerimage)).getDrawable()).getCreatedFromResId();
        // Either of the two pictures is accepted; which one shows is not fixed.
        assertTrue(picture == R.drawable.umm || picture == R.drawable.good);
        assertTrue(splash.findViewById(R.id.splash).getAnimation() instanceof RotateAnimation);
        assertTrue(splash.findViewById(R.id.telvatroLogo).getAnimation() instanceof AlphaAnimation);
        controller.start().resume().visible();

        Thread.sleep(3000);
        assertNull(Host.nextStarted());
        Intent next = null;
        // Polls every 50 ms until a started intent has been seen and the screen is finishing.
        // getNextStartedActivity removes the intent it returns, so the first one found is kept
        // rather than fetched again.
        while ((next == null || !splash.isFinishing()) && System.currentTimeMillis() - started < 10000) {
            Thread.sleep(50);
            next = next == null ? Host.nextStarted() : next;
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
    }
}
