package com.zalvizo.animemusic;

import static org.junit.Assert.assertEquals;

import com.zalvizo.animemusic.views.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherLoadsResourcesAndManifest() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Anime Music", activity.getString(R.string.app_name));
    }
}
