package com.solverex.vpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplaceScreenActivityTest extends HostTestBase {

    private String landing() {
        Robolectric.buildActivity(SplaceScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signedOutLandsOnSignUp() {
        assertEquals(MainActivity.class.getName(), landing());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VPASqlite").isDirectory());
    }

    @Test
    public void signedInLandsOnHomeWithTheUserRestored() {
        app.getSharedPreferences("LoginPREFERENCES", Context.MODE_PRIVATE).edit()
                .putBoolean("isLOGIN", true).putString("deviceUserId", "7").commit();
        assertEquals(HomeActivity.class.getName(), landing());
        assertEquals("7", MainActivity.deviceUserId);
    }
}
