/*
 * Checks that the story and quiz screens finish at once when the intent has no storyId, or has one
 * such as 9 that is not among the five stories the store holds after populateItems.
 */
package com.telvatro.kidssoundstories;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadStoryIdTest {

    @Test
    public void storyAndQuizCloseWithoutOrWithAnUnknownStoryId() {
        CatItemStore.instance.populateItems();
        assertTrue(Host.start(StoryActivity.class, new Intent()).isFinishing());
        assertTrue(Host.start(StoryActivity.class, new Intent().putExtra("storyId", 9)).isFinishing());
        assertTrue(Host.start(QuizActivity.class, new Intent()).isFinishing());
        assertTrue(Host.start(QuizActivity.class, new Intent().putExtra("storyId", 9)).isFinishing());
    }
}
