/*
 * Tests the application object's start-up and its remote settings. At start it is expected to be
 * the Robolectric application, to read setting defaults, to initialise ads once, and to switch to
 * the "ar" locale and right-to-left layout. When the settings fetch completes on the main looper,
 * it initialises ads a second time. serverSays fills the static server map of
 * FirebaseRemoteConfig, then fetches and activates it, so later reads see the new values. The last
 * tests check that status settings of zero hide the banner on every screen and skip the
 * interstitial before a story opens.
 */
package com.telvatro.kidssoundstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telvatro.app.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * serverValues is static and shared by every test in the JVM, so clearing it after each test
     * keeps one test's server values out of the next.
     */
    @After
    public void clearServer() {
        FirebaseRemoteConfig.serverValues.clear();
    }

    /**
     * Each ad initialisation is expected to log one "initialize <app id>" message under this tag,
     * so the list's length counts initialisations and its entries show which id was used.
     */
    private static List<String> adInitialisations() {
        return ShadowLog.getLogsForTag("MobileAds").stream().map(entry -> entry.msg)
                .collect(Collectors.toList());
    }

    /** Puts values on the server side, and fetches and activates them as a later start would. */
    private static void serverSays(String key, String value) {
        FirebaseRemoteConfig.serverValues.put(key, value);
        // fetch(0) asks for a zero cache expiry so that this fetch is not skipped as recent.
        // Activating afterwards makes the fetched values the ones that reads return.
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
    }

    @Test
    public void startStoresTheAppReadsDefaultsAndInitialisesAdsAgainAfterTheFetch() {
        // The held instance must be the very object Robolectric created as the application, so
        // settings and locale below are read from the running app.
        App app = App.instanceHolder.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertEquals("test-banner-id", app.getStringSetting("admob_banner"));
        // The default block status is 1, above zero, so interstitials are on until the server says
        // otherwise.
        assertEquals(1, app.getLongSetting("admob_block_status"));
        assertEquals(List.of("initialize test-app-id"), adInitialisations());
        Configuration configuration = app.getResources().getConfiguration();
        assertEquals("ar", configuration.getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, configuration.getLayoutDirection());

        // Idling for zero time runs only what is already due, here the completed fetch. Its
        // handler is expected to initialise ads again with the same id.
        Host.idle(0);
        assertEquals(List.of("initialize test-app-id", "initialize test-app-id"),
                adInitialisations());
    }

    @Test
    public void fetchedValuesWinOverDefaultsAndUnknownSettingsAreEmpty() {
        App app = App.instanceHolder.getInstance();
        serverSays("admob_banner", "fetched-banner");
        assertEquals("fetched-banner", app.getStringSetting("admob_banner"));
        assertEquals("test-interstitial-id", app.getStringSetting("admob_block"));
        // A key with neither a default nor a fetched value reads as "" or 0, not as null or an
        // error.
        assertEquals("", app.getStringSetting("no_such_setting"));
        assertEquals(0, app.getLongSetting("no_such_setting"));
    }

    @Test
    public void statusSettingsAboveZeroShowTheBannerAndZeroHidesIt() {
        RelativeLayout shown = Host.start(MainActivity.class, new Intent())
                .findViewById(R.id.adView);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue(shown.getChildAt(0) instanceof AdView);

        // Turns the banner off for every later screen. Each screen is started with storyId 1, so
        // the story and quiz screens have a valid story and lay out their banner container instead
        // of closing first.
        serverSays("admob_banner_status", "0");
        for (Class<? extends android.app.Activity> screen :
                List.of(MainActivity.class, StoryActivity.class, QuizActivity.class)) {
            // The store is filled before each start so the story and quiz screens can find story
            // 1.
            CatItemStore.instance.populateItems();
            RelativeLayout hidden = Host.start(screen, new Intent().putExtra("storyId", 1))
                    .findViewById(R.id.adView);
            assertEquals(screen.getSimpleName(), View.GONE, hidden.getVisibility());
            // With the banner off, no AdView is added to the container at all; it is not merely
            // hidden.
            assertEquals(0, hidden.getChildCount());
        }
    }

    @Test
    public void blockStatusZeroShowsNoInterstitial() {
        serverSays("admob_block_status", "0");
        MainActivity main = Host.start(MainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.listView_main);
        // Taps the first row. With a block status of zero, the story is expected to open straight
        // away and no interstitial is shown.
        list.performItemClick(null, 0, 0);
        assertEquals(0, Host.interstitialsShown());
        assertEquals(StoryActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }
}
