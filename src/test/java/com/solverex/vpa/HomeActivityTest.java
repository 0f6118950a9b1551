/*
 * Checks the home screen. Its two buttons start the SOS video and file screens. Location fixes
 * reach the server when online and wait in the DBAdapter URL queue when offline. networkBack
 * restores a connected Wi-Fi network and broadcasts the change; the app is then expected to send
 * queued URLs in order, drop each one only after it is sent, and hold the queue while no user row
 * is stored.
 */
package com.solverex.vpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

public class HomeActivityTest extends HostTestBase {

    private HomeActivity home() throws InterruptedException {
        // Home is built from the intent that sign-up starts, so it opens as a signed-up user would
        // see it.
        return Robolectric.buildActivity(HomeActivity.class, signUp("Asha")).setup().get();
    }

    private void setNetwork(NetworkInfo info) {
        // Null means no active network, which ConnectionDetectorInternet reports as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private void networkBack() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        setNetwork(wifi);
        // Changing the shadow's network info sends nothing, so the connectivity broadcast is sent
        // by hand with the same info.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
    }

    @Test
    public void homeOpensTheSosVideoAndFileScreens() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.sosBtn).performClick();
        assertEquals(SosvideoActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.filesBtn).performClick();
        assertEquals(CrimeListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFixReachesTheServerOnlineAndIsQueuedOfflineUntilTheNetworkIsBack() throws Exception {
        home();
        locate(12.5, 77.25);
        assertEquals(12.5, HomeActivity.latitude, 0);
        assertEquals(77.25, HomeActivity.longitude, 0);
        // Online, the fix is sent straight away; the lng stored for user "1" shows that it
        // arrived.
        waitFor(() -> "77.25".equals(server.users.get("1").lng));

        setNetwork(null);
        locate(13.0, 78.5);
        locate(13.5, 79.75);
        // Two offline fixes give two queued URLs, and the server still holds the first longitude.
        assertEquals(2, new DBAdapter(app).getAllURL().size());
        assertEquals("77.25", server.users.get("1").lng);

        networkBack();
        // The last queued fix ends up on the server, so queued URLs are sent in queue order.
        waitFor(() -> "79.75".equals(server.users.get("1").lng));
        waitFor(() -> new DBAdapter(app).getAllURL().isEmpty());
        // Three updatelocation requests in all: one online and the two from the queue, none
        // repeated.
        assertEquals(3, server.log.stream().filter(line -> line.contains("updatelocation")).count());
    }

    @Test
    public void aSendThatFailsStaysQueuedForTheNextConnection() throws Exception {
        new DBAdapter(app).insertuserName("1", "Asha");
        new DBAdapter(app).insertURL(Util.server() + "/vpa/api/v1/index.php?t=allusers");
        server.stop(); // the server can't be reached
        networkBack();
        // Runs the looper for about half a second, so a retry would have shown up.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle()); // no send is started again at once
        // The URL whose send failed stays queued.
        assertEquals(1, new DBAdapter(app).getAllURL().size());
    }

    @Test
    public void theQueueWaitsWhileNoUserIsStored() throws Exception {
        // No insertuserName call here, so checkUserStatus finds no user.
        new DBAdapter(app).insertURL(Util.server() + "/vpa/api/v1/index.php?t=allusers");
        networkBack();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertEquals(1, new DBAdapter(app).getAllURL().size());
        // Nothing was requested, not even the queued URL.
        assertTrue(server.log.isEmpty());
    }
}
