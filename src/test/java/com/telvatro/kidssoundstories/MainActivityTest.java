/*
 * Tests the story list screen: five rows with title, cover and font; a tapped row showing the
 * interstitial and opening its story with a transition; the more-apps button opening a market:
 * link, or the web store page when nothing handles market:; and the back key's leave dialog. Each
 * test gets its own MainActivity from the field initialiser. onlyTheWebStore turns on activity
 * checking and registers a handler for https only, which is what drives the screen onto its
 * fall-back paths.
 */
package com.telvatro.kidssoundstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The packages the more-apps button may link to. Which one it picks is not fixed, so the test
     * checks only membership.
     */
    private static final List<String> MORE_APPS = List.of("com.telvatro.KidStories",
            "com.telvatro.anasheed", "com.telvatro.kidstube", "com.telvatro.kidssoundstories",
            "com.telvatro.KidStories.joha", "com.telvatro.KidAnimalPuzzle", "com.telvatro.candyrage");

    /**
     * Prefix of the web store page that the fall-back opens; the package name is appended to it.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /**
     * JUnit builds a new test instance per test method, so each test starts a fresh MainActivity.
     */
    private final MainActivity main = Host.start(MainActivity.class, new Intent());

    /** Lets the https store page open and no activity take market: links. */
    private static void onlyTheWebStore() {
        // With checking on, starting an intent that nothing resolves fails as it would on a
        // device. That failure is what makes the screen take its web fall-back.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the filter matters here: VIEW intents in the default category with an https scheme
        // resolve to this component, while market: intents still resolve to nothing.
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void listShowsTheFiveStoriesWithTitlesCoversAndFont() {
        ListView list = main.findViewById(R.id.listView_main);
        assertEquals(5, list.getAdapter().getCount());
        for (int position = 0; position < 5; position++) {
            View row = list.getAdapter().getView(position, null, list);
            TextView title = row.findViewById(R.id.item_title);
            // Positions 0 to 4 are expected to show stories 1 to 5 in order, so position p shows
            // the name of item p + 1.
            assertEquals(CatItemStore.instance.getItemById(position + 1).getName(), title.getText().toString());
            // The typeface shadow records the asset path the font was created from, so the suffix
            // shows the bold font asset was used.
            assertTrue(shadowOf(title.getTypeface()).getFontDescription().getFamilyName()
                    .endsWith("fonts/Dubai-Bold.ttf"));
            BitmapDrawable cover = (BitmapDrawable) ((ImageView) row.findViewById(R.id.item_image)).getDrawable();
            // Covers are expected to be decoded 160 pixels wide, the same width StoryActivityTest
            // waits for as a story's cover.
            assertEquals(160, cover.getBitmap().getWidth());
        }
    }

    @Test
    public void tappingARowShowsTheInterstitialAndOpensThatStory() {
        ListView list = main.findViewById(R.id.listView_main);
        // Position 2 is the third row, so the opened story must carry storyId 3.
        list.performItemClick(null, 2, 2);
        assertEquals(1, Host.interstitialsShown());
        Intent story = Host.nextStarted();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        assertEquals(3, story.getIntExtra("storyId", 0));
        assertEquals(R.anim.from_middle, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.to_middle, shadowOf(main).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void moreAppsOpensTheMarketAndFallsBackToTheWebStore() {
        main.findViewById(R.id.extraApp).performClick();
        String link = Host.nextStarted().getDataString();
        // Activity checking is still off here, so the market: intent is recorded even though no
        // activity handles it.
        assertTrue(link, link.startsWith("market://details?id="));
        String app = link.substring("market://details?id=".length());
        assertTrue(app, MORE_APPS.contains(app));

        // The second click is expected to name the same app as the first, now as the web page,
        // because the market: intent no longer resolves.
        onlyTheWebStore();
        main.findViewById(R.id.extraApp).performClick();
        assertEquals(STORE_PAGE + app, Host.nextStarted().getDataString());
    }

    @Test
    public void backAsksToLeaveAndTheAnswersCloseOrRate() {
        // onKeyDown returning true means the back key was consumed and a leave dialog titled with
        // the app's name was shown instead of closing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());

        // The negative answer rates the app by opening its own market page. idle(0) runs whatever
        // the click posted before the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(0);
        assertEquals("market://details?id=com.telvatro.kidssoundstories", Host.nextStarted().getDataString());
        onlyTheWebStore();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(0);
        assertEquals(STORE_PAGE + "com.telvatro.kidssoundstories", Host.nextStarted().getDataString());

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals(1, Host.interstitialsShown());
        assertTrue(main.isFinishing());
    }
}
