/*
 * Checks the sign-up screen. A right code stores the login preferences and the user row and sends
 * the push id. A wrong code clears both fields and stores nothing. A registration id kept from
 * earlier is sent to the server when the screen starts again.
 */
package com.solverex.vpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends HostTestBase {

    private SharedPreferences login() {
        return app.getSharedPreferences("LoginPREFERENCES", Context.MODE_PRIVATE);
    }

    @Test
    public void aRightCodeSignsUpAndRegistersThePushId() throws Exception {
        assertEquals(HomeActivity.class.getName(), signUp("Asha").getComponent().getClassName());
        assertTrue(login().getBoolean("isLOGIN", false));
        // The first user to sign up gets id "1", and the display name is kept.
        assertEquals("1", login().getString("deviceUserId", null));
        assertEquals("Asha", login().getString("deviceDisplayName", null));
        assertTrue(new DBAdapter(app).checkUserStatus());
        // Push registration runs in the background, so the test waits until the server's pushId
        // matches GCMRegistrar.
        waitFor(() -> GCMRegistrar.getRegistrationId(app).equals(server.users.get("1").pushId));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        MainActivity main = submitSignUp("Asha", "1111");
        waitFor(() -> "Wrong_Entry".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) main.findViewById(R.id.authenticationCodeTv)).getText().toString());
        assertEquals("", ((EditText) main.findViewById(R.id.displayNameTv)).getText().toString());
        // With a default of true, this passes only if false was actually stored under isLOGIN.
        assertFalse(login().getBoolean("isLOGIN", true));
        assertTrue(server.users.isEmpty());
    }

    @Test
    public void aKeptRegistrationIdIsSentToTheServerAtStart() throws Exception {
        signUp("Asha");
        // Registered with GCM but not yet on the server, so the next start has something to send.
        GCMRegistrar.register(app);
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
        assertEquals(GCMRegistrar.getRegistrationId(app), server.users.get("1").pushId);
    }
}
