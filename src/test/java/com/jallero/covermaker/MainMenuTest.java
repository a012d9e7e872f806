/*
 * Clicks each launcher button in turn and checks which activity it starts and which menu choice it
 * records, then checks the mode extra the backgrounds button sends.
 */
package com.jallero.covermaker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.jallero.covermaker.activity.ThumbMainActivity;
import com.jallero.covermaker.activity.ThumbMyCreationActivity;
import com.jallero.covermaker.activity.ThumbMyTemplateActivity;
import com.jallero.covermaker.activity.ThumbPosterCatActivity;
import com.jallero.covermaker.activity.ThumbSelectBgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void eachButtonOpensItsScreen() {
        ThumbMainActivity activity = Robolectric.buildActivity(ThumbMainActivity.class).setup().get();
        int[] buttons = {R.id.btn_backgrounds, R.id.btn_poster_categories, R.id.btn_my_templates, R.id.btn_my_creations};
        Class<?>[] screens = {ThumbSelectBgActivity.class, ThumbPosterCatActivity.class,
                ThumbMyTemplateActivity.class, ThumbMyCreationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each click's intent is taken before the next click, so every check sees only that
            // button's screen.
            Intent started = TestSupport.nextStarted(activity);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // menuChoice is the clicked button's 1-based position: 1 for backgrounds up to 4 for
            // my creations.
            assertEquals(i + 1, activity.menuChoice);
        }
        // the backgrounds screen is opened in its own mode, not the editor's "user" mode
        activity.findViewById(R.id.btn_backgrounds).performClick();
        assertEquals("bg", TestSupport.nextStarted(activity).getStringExtra("mode"));
    }
}
