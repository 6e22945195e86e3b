/*
 * Tests the quiz screen's three rounds. Each round shows a story sentence with one word replaced
 * by seven dots and offers three word choices. Only the first pick counts, and it is marked with
 * sounds and circle pictures; then an end layer shows a picture and message for the score. Each
 * test registers 400 ms media and fills the store first. The right answer is read from the private
 * field correctChoice, a 1-based choice number, so tests can pick right or wrong on purpose.
 * sentences reads the story's text asset so questions can be checked against it.
 */
package com.telvatro.kidssoundstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    /**
     * Both arrays are indexed by choice number minus one, so choice 2 is circle2 and choice2.
     */
    private static final int[] CIRCLES = {R.id.circle1, R.id.circle2, R.id.circle3};
    private static final int[] CHOICES = {R.id.choice1, R.id.choice2, R.id.choice3};

    @Before
    public void registerMedia() {
        Host.media(400);
        CatItemStore.instance.populateItems();
    }

    private static QuizActivity quiz(int storyId) {
        return Host.start(QuizActivity.class, new Intent().putExtra("storyId", storyId));
    }

    private static List<String> sentences(int storyId) throws IOException {
        List<String> sentences = new ArrayList<>();
        // Each line of CAT<id>/text.txt holds a bracketed cue before its text. Everything up to
        // and including the first ']' is dropped and the rest trimmed, so "[cue] word" gives
        // "word". A line without ']' gives indexOf -1 and is kept whole.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("CAT" + storyId + "/text.txt")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                sentences.add(line.substring(line.indexOf(']') + 1).trim());
            }
        }
        return sentences;
    }

    private static int right(QuizActivity quiz) {
        // Expected to be 1, 2 or 3; the result is used as a 1-based choice number.
        return ReflectionHelpers.getField(quiz, "correctChoice");
    }

    private static String text(QuizActivity quiz, int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    private static int image(QuizActivity quiz, int id) {
        // Gives the drawable resource the image was created from, which tells circle states and
        // end pictures apart.
        return shadowOf(((ImageView) quiz.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int lastSound() {
        // Each sound played creates a new player, so the last player created tells which sound was
        // played most recently.
        return Host.players.get(Host.players.size() - 1).getSourceResId();
    }

    @Test
    public void eachRoundBlanksAWordOfTheStoryAndMarksRightAndWrongPicks() throws IOException {
        QuizActivity quiz = quiz(4);
        List<String> sentences = sentences(4);
        for (int round = 0; round < 3; round++) {
            String question = text(quiz, R.id.textbox);
            int right = right(quiz);
            String word = text(quiz, CHOICES[right - 1]);
            assertTrue(question, question.contains("......."));
            // Putting the right choice's word into the gap must give back a sentence of the story.
            // This ties the blank and the right choice together.
            assertTrue(question, sentences.contains(question.replace(".......", word)));
            assertEquals(View.GONE, quiz.findViewById(R.id.ButtonNext).getVisibility());

            // Round 0 picks right; later rounds pick right % 3 + 1, the next choice round the
            // circle. Right 3 gives 1 and right 1 gives 2, so the pick is never right and the
            // score ends at 1.
            int pick = round == 0 ? right : right % 3 + 1;
            quiz.findViewById(CIRCLES[pick - 1]).performClick();
            // The right circle is marked as chosen whether or not the pick was right, so a wrong
            // pick also shows the answer.
            assertEquals(R.drawable.circle_chosen, image(quiz, CIRCLES[right - 1]));
            if (pick == right) {
                assertEquals(R.raw.correct, lastSound());
            } else {
                assertEquals(R.drawable.circle_wrong, image(quiz, CIRCLES[pick - 1]));
                assertEquals(R.raw.wrong, lastSound());
            }
            // After a pick the gap is filled, so the text box shows a whole sentence of the story
            // again.
            assertTrue(sentences.contains(text(quiz, R.id.textbox)));
            assertEquals(View.VISIBLE, quiz.findViewById(R.id.ButtonNext).getVisibility());
            quiz.findViewById(R.id.ButtonNext).performClick();
        }
        assertEquals(R.drawable.bad, image(quiz, R.id.endImage));
    }

    @Test
    public void onlyTheFirstPickOfARoundCounts() {
        QuizActivity quiz = quiz(2);
        int right = right(quiz);
        // Three taps on the right circle must count once. In round 2 a wrong tap then a right tap
        // must count as wrong, and round 3 is wrong, giving a score of 1.
        for (int tap = 0; tap < 3; tap++) {
            quiz.findViewById(CIRCLES[right - 1]).performClick();
        }
        quiz.findViewById(R.id.ButtonNext).performClick();
        right = right(quiz);
        // CIRCLES[right % 3] is the circle after the right one, 0-based: right 3 gives index 0,
        // circle 1, so it is always a wrong pick.
        quiz.findViewById(CIRCLES[right % 3]).performClick();
        quiz.findViewById(CIRCLES[right - 1]).performClick();
        quiz.findViewById(R.id.ButtonNext).performClick();
        quiz.findViewById(CIRCLES[right(quiz) % 3]).performClick();
        quiz.findViewById(R.id.ButtonNext).performClick();
        assertEquals("a score of 1", R.drawable.bad, image(quiz, R.id.endImage));
    }

    @Test
    public void theEndShowsPictureAndMessageForTheScoreAndTheInterstitial() {
        // Indexed by score, from 0 right answers to 3.
        int[] pictures = {R.drawable.verybad, R.drawable.bad, R.drawable.umm, R.drawable.good};
        List<String> messages = new ArrayList<>();
        for (int score = 0; score <= 3; score++) {
            long shown = Host.interstitialsShown();
            // Each score gets a fresh quiz on its own story, 1 to 4.
            QuizActivity quiz = quiz(score + 1);
            for (int round = 0; round < 3; round++) {
                int right = right(quiz);
                // Rounds before score pick right and the rest wrong; for score 2, rounds 0 and 1
                // are right and round 2 is wrong.
                quiz.findViewById(CIRCLES[(round < score ? right : right % 3 + 1) - 1]).performClick();
                quiz.findViewById(R.id.ButtonNext).performClick();
            }
            assertEquals(View.VISIBLE, quiz.findViewById(R.id.endLayer).getVisibility());
            assertEquals(View.GONE, quiz.findViewById(R.id.widget30).getVisibility());
            assertEquals(pictures[score], image(quiz, R.id.endImage));
            messages.add(text(quiz, R.id.endText));
            // Exactly one interstitial per finished quiz, counted against the total taken before
            // this quiz started.
            assertEquals(shown + 1, Host.interstitialsShown());
            quiz.findViewById(R.id.endButton).performClick();
            assertTrue(quiz.isFinishing());
        }
        // Four different messages prove each score has its own text, and the first one is not
        // empty.
        assertEquals(4, messages.stream().distinct().count());
        assertNotEquals("", messages.get(0));
    }
}
