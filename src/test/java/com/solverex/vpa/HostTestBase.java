/*
 * Base for the Robolectric tests. Before each test it starts a VpaServer, writes that server's
 * address into the "vpa.server" system property, grants phone-state and fine-location permissions
 * and sets a device id; after each test it stops the server. Helpers feed GPS fixes, run the main
 * looper while background tasks finish, catch the screens the app starts and drive sign-up.
 */
package com.solverex.vpa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.VpaServer;

// The host's part, as a phone would do it: the server stand-in on this machine, the app pointed at it,
// the permissions granted and a device id
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

    protected VpaServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        // The address uses whatever port() reports, so tests never assume a fixed port.
        server = new VpaServer(0);
        // Set before any screen is built in the test, so every URL the app builds from it points
        // at this server.
        System.setProperty("vpa.server", "http://127.0.0.1:" + server.port());
        app = RuntimeEnvironment.getApplication();
        // Granted up front for the screens that read the device id and the location.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_FINE_LOCATION");
        setDeviceId("356938035643809");
    }

    @After
    public void stopHost() {
        server.stop();
    }

    protected void setDeviceId(String deviceId) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
    }

    // Gives the device a location fix, as its GPS would
    protected void locate(double lat, double lng) {
        // Marked as a GPS fix, the provider HomeActivity listens to.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling the main looper delivers the fix to the listeners before locate returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper while the app's background tasks work, until the condition holds
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds of 20 ms, about 30 seconds; each round idles the main looper so
        // results posted by background tasks run.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition still does not hold at the end.
        assertTrue(condition.getAsBoolean());
    }

    // The next screen the app starts, waiting for it
    protected Intent nextStarted() throws InterruptedException {
        // peek leaves the intent in place, so the get below returns the same one.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    // Fills in and submits the sign-up screen as the app opens it
    protected MainActivity submitSignUp(String name, String code) {
        // A fresh MainActivity on each call; it is returned so the caller can check its fields
        // after the submit.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.displayNameTv)).setText(name);
        ((EditText) main.findViewById(R.id.authenticationCodeTv)).setText(code);
        main.findViewById(R.id.submitTv).performClick();
        return main;
    }

    // Signs up with the code and returns the home screen that sign-up opens
    protected Intent signUp(String name, String code) throws InterruptedException {
        submitSignUp(name, code);
        return nextStarted();
    }

    protected Intent signUp(String name) throws InterruptedException {
        // The server's first user code, which it accepts for sign-up.
        return signUp(name, VpaServer.USER_CODES.get(0));
    }
}
