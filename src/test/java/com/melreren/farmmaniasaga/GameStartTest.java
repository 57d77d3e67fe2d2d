package com.melreren.farmmaniasaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void startShowsTheLogoBuiltFromRawLogoGame() {
        ActivityController<GameMainActivity_Fish> c =
                Robolectric.buildActivity(GameMainActivity_Fish.class).setup();
        View content = c.get().findViewById(android.R.id.content);
        View logo = ((android.view.ViewGroup) content).getChildAt(0);
        assertTrue(logo instanceof ImageView);
        BitmapDrawable d = (BitmapDrawable) ((ImageView) logo).getDrawable();
        assertNotNull(d);
        assertEquals(64, d.getBitmap().getWidth());
    }
}
