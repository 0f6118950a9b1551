/*
 * Covers the SOS video screen and chat. A long press on the capture button uploads the recorded
 * file with the last fix, the user name and a device email, then returns home; a device the server
 * does not know gets a failure toast and no post. Leaving the screen without recording releases
 * the recorder. A control-room user picks a user from a list and chats with them through
 * ChatActivity, and each side sees the other's messages prefixed with the sender id.
 */
package com.solverex.vpa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.VpaServer;

public class SosvideoAndChatTest extends HostTestBase {

    // Home with a location fix, then its SOS video control
    private SosvideoActivity sosScreen(Intent homeIntent) throws Exception {
        // The fix comes after home is set up, so its GPS listener is registered and stores the
        // coordinates that the upload sends.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        locate(12.5, 77.25);
        home.findViewById(R.id.sosBtn).performClick();
        return Robolectric.buildActivity(SosvideoActivity.class, nextStarted()).setup().get();
    }

    private ListView listOf(ChatActivity chat) {
        return (ListView) chat.findViewById(R.id.chatListView);
    }

    private String rowOf(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void aLongPressRecordsAndUploadsTheSosVideo() throws Exception {
        SosvideoActivity sos = sosScreen(signUp("Asha"));
        // filePath is where the SOS screen's recorder writes its output.
        File video = new File(sos.filePath);
        video.getParentFile().mkdirs(); // the recorder's output, as a phone's recorder leaves it
        Files.write(video.toPath(), new byte[]{9, 8, 7, 6});
        try {
            sos.findViewById(R.id.captureBtn).performClick();
            // A short click only explains that a long press is needed.
            assertEquals("Long press to capture video", ShadowToast.getTextOfLatestToast());

            sos.findViewById(R.id.captureBtn).performLongClick();
            Intent home = nextStarted();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            // Home is reopened with REFRESH_STATUS "0".
            assertEquals("0", home.getStringExtra("REFRESH_STATUS"));
            assertEquals("12.5", new String(server.posts.get(0).get("post_lat").data));
            assertEquals("77.25", new String(server.posts.get(0).get("post_lng").data));
            assertEquals("Asha", new String(server.posts.get(0).get("user_id").data));
            // The email is the device serial number with a fixed domain.
            assertEquals(MainActivity.serialNo + "@device.example", new String(server.posts.get(0).get("email").data));
            // The file part holds the four bytes written above.
            assertEquals(4, server.posts.get(0).get("file").data.length);

            MainActivity.serialNo = "000000000000000"; // a device the server doesn't know
            sosScreen(new Intent()).findViewById(R.id.captureBtn).performLongClick();
            assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertEquals("SOS video upload failed", ShadowToast.getTextOfLatestToast());
            // Still one post, so the failed upload left nothing on the server.
            assertEquals(1, server.posts.size());
        } finally {
            // Cleanup runs even when an assertion fails.
            video.delete();
            video.getParentFile().delete();
        }
    }

    @Test
    public void leavingWithoutRecordingReleasesTheRecorder() throws Exception {
        ActivityController<SosvideoActivity> sos = Robolectric.buildActivity(SosvideoActivity.class).setup();
        // Read by reflection before the activity ends, so its state can still be checked
        // afterwards.
        MediaRecorder recorder = ReflectionHelpers.getField(sos.get(), "myVideoRecorder");
        // Paused, stopped and destroyed without any long press.
        sos.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void aUserChatsWithTheControlRoomWhichPicksTheUserFromTheList() throws Exception {
        signUp("Asha");
        // Asha signs up first, then the control room with its own code; the control room's SOS
        // screen opens the user list.
        sosScreen(signUp("Control room", VpaServer.CONTROL_ROOM_CODE)).findViewById(R.id.chatTv).performClick();
        Intent users = nextStarted();
        assertEquals(UserList.class.getName(), users.getComponent().getClassName());
        UserList userList = Robolectric.buildActivity(UserList.class, users).setup().get();
        // Both signed-up users are listed, with Asha first.
        waitFor(() -> userList.getListView().getCount() == 2);
        assertEquals("Asha", rowOf(userList.getListView(), 0));
        shadowOf(userList.getListView()).performItemClick(0);
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, nextStarted()).setup().get();
        ((EditText) room.findViewById(R.id.messageEt)).setText("Help is on the way");
        room.findViewById(R.id.sendBtn).performClick();
        // The control room's message appears as the only row.
        waitFor(() -> listOf(room).getCount() == 1);

        // Switches the static device user to "1" so that the next screens act as Asha.
        MainActivity.deviceUserId = "1";
        sosScreen(new Intent()).findViewById(R.id.chatTv).performClick();
        Intent toRoom = nextStarted();
        // For a plain user, the chat goes to id "0", the control room.
        assertEquals("0", toRoom.getStringExtra("user_id"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toRoom).setup().get();
        waitFor(() -> listOf(chat).getCount() == 1);
        // Rows read "sender: message", so the control room's message carries its id "0".
        assertEquals("0: Help is on the way", rowOf(listOf(chat), 0));
        ((EditText) chat.findViewById(R.id.messageEt)).setText("Thank you");
        chat.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> listOf(chat).getCount() == 2);
        assertEquals("1: Thank you", rowOf(listOf(chat), 1));
        // The second stored message holds the text in its third field.
        assertEquals("Thank you", server.messages.get(1)[2]);
    }
}
