package com.solverex.vpa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

// The app's start on this machine (README): the VPA server stand-in, then the launcher in Robolectric
// pointed at it; prints the screen that the app lands on
public class Start extends HostTestBase {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(SplaceScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent landed = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(landed.getComponent().getClassName()).asSubclass(Activity.class), landed).setup().get();
        System.out.println("VPA landed on " + screen.getClass().getSimpleName()
                + (screen instanceof MainActivity ? ", the sign-up screen" : ""));
    }
}
