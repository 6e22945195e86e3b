/*
 * Tests the story player screen for story 1, opened with the very intent a tap on the list
 * produces. It covers the cover picture first, play/stop toggling the sound, and the text and seek
 * bar following the position. It also covers cue pictures loaded by Picasso, seeking, pausing when
 * the screen pauses, and the end layout with replay, quiz and home. Every test gets 15 s media.
 * Sound time advances by idling the main looper, while picture decoding runs on background
 * threads, so picture checks first wait with Host.await.
 */
package com.telvatro.kidssoundstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {

    private ActivityController<StoryActivity> controller;
    private StoryActivity story;

    @Before
    public void openStoryOneFromTheList() {
        Host.media(15000);
        // Picasso keeps the previous test's application and cache in a static singleton.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // Tapping the first row of a real list screen lets the story start from the intent the
        // list builds, with storyId 1.
        MainActivity main = Host.start(MainActivity.class, new Intent());
        ((ListView) main.findViewById(R.id.listView_main)).performItemClick(null, 0, 0);
        controller = Robolectric.buildActivity(StoryActivity.class, Host.nextStarted()).setup();
        story = controller.get();
    }

    private int picture() {
        // Gives the bitmap's width, or 0 for an empty or non-bitmap drawable. Widths tell the
        // pictures apart: 160 for the cover, 200 for the story picture.
        Drawable drawable = story.getImageView().getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    private String text(int id) {
        return ((TextView) story.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) story.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playShowsTimedTextAndPicturesSeeksAndPausesWhenLeaving() throws Exception {
        // await never fails by itself, so the assertion after it reports a picture that did not
        // arrive.
        Host.await(() -> picture() == 160);
        assertEquals("the story's cover first", 160, picture());

        story.findViewById(R.id.ButtonPlayStop).performClick();
        assertTrue(story.getMediaPlayer().isPlaying());
        assertEquals(R.drawable.stop, icon(R.id.ButtonPlayStop));

        // Idling 7000 ms moves playback to 7 s, and the text box must show the cue due by then.
        Host.idle(7000);
        assertEquals("لم يستطع الغراب أن يصل بمنقاره إلى الماء.", text(R.id.textbox));
        int progress = ((SeekBar) story.findViewById(R.id.SeekBar)).getProgress();
        int shown = Integer.parseInt(text(R.id.mediapos));
        // The seek bar and the shown position must both be past 6000 ms and no later than the 7000
        // ms idled. They may lag the player, but they never run ahead of it.
        assertTrue(progress + " " + shown, progress > 6000 && shown > 6000 && Math.max(progress, shown) <= 7000);
        Host.await(() -> picture() == 200);
        assertEquals("a picture of the story", 200, picture());

        SeekBar seekBar = story.findViewById(R.id.SeekBar);
        // Calls the listener directly with fromUser true, as a drag would. 12000 ms lies in the
        // last cue, whose sentence must appear after the looper runs.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 12000, true);
        Host.idle(500);
        assertEquals("ارتفع الماء فشرب الغراب وطار سعيدا.", text(R.id.textbox));

        story.findViewById(R.id.ButtonPlayStop).performClick();
        assertFalse(story.getMediaPlayer().isPlaying());
        assertEquals(R.drawable.play, icon(R.id.ButtonPlayStop));
        // Playback is started again so the pause below is checked on a playing sound: pausing the
        // screen must stop it and restore the play icon.
        story.findViewById(R.id.ButtonPlayStop).performClick();
        controller.pause();
        assertFalse(story.getMediaPlayer().isPlaying());
        assertEquals(R.drawable.play, icon(R.id.ButtonPlayStop));
    }

    @Test
    public void theEndShowsTheEndLayoutWhoseButtonsReplayCloseAndOpenTheQuiz() {
        story.findViewById(R.id.ButtonPlayStop).performClick();
        // 15500 ms passes the 15000 ms duration, so completion runs and the end picture, empty
        // text and end layout replace the playing layout.
        Host.idle(15500);
        assertEquals(R.drawable.end_story, shadowOf(story.getImageView().getDrawable()).getCreatedFromResId());
        assertEquals("", text(R.id.textbox));
        assertEquals(View.GONE, story.getPlayingLayout().getVisibility());
        assertEquals(View.VISIBLE, story.getEndLayout().getVisibility());

        story.findViewById(R.id.ButtonQuiz).performClick();
        Intent quiz = Host.nextStarted();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(1, quiz.getIntExtra("storyId", 0));
        long shown = Host.interstitialsShown();
        // Coming back after the quiz was started must show one interstitial on resume.
        controller.pause().resume();
        assertEquals(shown + 1, Host.interstitialsShown());

        story.findViewById(R.id.ButtonReplay).performClick();
        assertTrue(story.getMediaPlayer().isPlaying());
        assertEquals(View.VISIBLE, story.getPlayingLayout().getVisibility());
        assertEquals(View.GONE, story.getEndLayout().getVisibility());

        story.findViewById(R.id.ButtonHomeEnd).performClick();
        assertTrue(story.isFinishing());
    }

    @Test
    public void timestampsAndCuesFollowTheLatestEarlierCue() {
        // "1:05" is 1 minute and 5 seconds, 65000 ms; "105", with no colon, parses to 0.
        assertEquals(65000, story.parseTimestamp("1:05"));
        assertEquals(0, story.parseTimestamp("105"));
        // updateText shows the latest cue at or before the given time: 3000 and 5999 show the same
        // sentence, so the next cue starts at 6000 or later. -1 is before every cue and shows the
        // first sentence.
        story.updateText(3000);
        assertEquals("رأى الغراب جرة فيها قليل من الماء.", text(R.id.textbox));
        story.updateText(5999);
        assertEquals("رأى الغراب جرة فيها قليل من الماء.", text(R.id.textbox));
        story.updateText(-1);
        assertEquals("كان الغراب يطير في يوم حار وهو عطشان جدا.", text(R.id.textbox));
    }

    @Test
    public void audioThatFailsToPrepareDoesNotStartAndALaterTapTriesAgain() {
        // With no media info the shadow player cannot be prepared, so the tap must leave the play
        // icon. Registering media and tapping again must then start playing, so a failed
        // preparation does not block a later try.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        story.findViewById(R.id.ButtonPlayStop).performClick();
        assertEquals(R.drawable.play, icon(R.id.ButtonPlayStop));

        Host.media(15000);
        story.findViewById(R.id.ButtonPlayStop).performClick();
        assertTrue(story.getMediaPlayer().isPlaying());
    }

    @Test
    public void homeClosesTheStory() {
        story.findViewById(R.id.ButtonHome).performClick();
        assertTrue(story.isFinishing());
    }
}
