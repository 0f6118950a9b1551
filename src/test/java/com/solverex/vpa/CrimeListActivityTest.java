/*
 * Drives the file list screen end to end against the local server. The steps are: sign up, pick
 * files from the gallery or camera through the add dialog, wait for the upload toast and the
 * refreshed rows, then download rows back into VPASqlite on external storage. MediaStoreProvider
 * answers the media queries, so a picked content URI resolves to a file the test wrote. Further
 * cases cover an upload the server refuses and a device with no network, where nothing reaches the
 * server log.
 */
package com.solverex.vpa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CrimeListActivityTest extends HostTestBase {

    // The phone's media store, as getPath queries it: every picked item is the file in "picked"
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; pickFile sets it before
         * each pick.
         */
        static String picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row for any URI or selection, with the picked path in the single
            // projected column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        // The media scan that a camera intent's file:// output goes through
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Every call gets the same content URI under EXTRA_STREAM, whatever the method or
            // arguments.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/2"));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private CrimeListActivity list;

    /**
     * The provider is registered under the "media" authority before either screen is built, so
     * media queries from the list screen reach it; the list screen is kept in list.
     */
    private void openList() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.buildActivity(SplaceScreenActivity.class).setup();
        list = Robolectric.buildActivity(CrimeListActivity.class).setup().get();
    }

    private File storageFile(String name, byte[] data) throws Exception {
        // Written at the root of external storage; the file name later appears as the row text and
        // as the name of the downloaded copy.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    // Plus button, then the source at "item"; the picker or camera answers with "data"
    private void pick(int item, Intent data) throws Exception {
        list.findViewById(R.id.plusadd).performClick();
        // As the tests use them, item 0 is the camera, item 1 is for pictures and item 2 is for
        // the video clip.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Answers the activity that the dialog item started for a result with RESULT_OK and the
        // given data, as the chosen app would; the camera case passes null.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    private void pickFile(int item, File file) throws Exception {
        MediaStoreProvider.picked = file.getPath();
        // The content URI is fixed because MediaStoreProvider resolves any URI to picked, so only
        // the path set above matters.
        pick(item, new Intent().setData(Uri.parse("content://media/external/file/1")));
    }

    private void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting after a match stops a later wait for the same text from being satisfied by
        // this toast.
        ShadowToast.reset();
    }

    private ListView rows() {
        return (ListView) list.findViewById(R.id.crimeListView);
    }

    private String row(int position) {
        // Builds the row view from the adapter and reads its text, which is the file name.
        return ((TextView) rows().getAdapter().getView(position, null, rows())).getText().toString();
    }

    // Taps a row and checks that its file downloads with the same bytes and opens with the given type
    private void download(int position, File original, String type) throws Exception {
        // Cleared so that nextStarted returns the viewer this click opens, not a screen started
        // earlier.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(rows()).performItemClick(position);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        // The copy is expected in VPASqlite under external storage with the original name and the
        // same bytes.
        File copy = new File(Environment.getExternalStorageDirectory(), "VPASqlite/" + original.getName());
        assertEquals(Uri.fromFile(copy), view.getData());
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void pickedFilesAreUploadedListedAndDownloaded() throws Exception {
        signUp("Asha");
        openList();
        File photo = storageFile("photo.png", new byte[]{1, 2, 3, 4});
        File clip = storageFile("clip.mp4", new byte[]{5, 6, 7});
        // Upper-case extension, neither png nor mp4.
        File scan = storageFile("SCAN.JPG", new byte[]{8});

        pickFile(1, photo);
        waitForToast("File is successfully uploaded");
        waitFor(() -> rows().getAdapter().getCount() == 1);
        pickFile(2, clip);
        waitForToast("File is successfully uploaded");
        waitFor(() -> rows().getAdapter().getCount() == 2);
        pickFile(1, scan); // a type the upload doesn't name
        waitForToast("File is successfully uploaded");
        waitFor(() -> rows().getAdapter().getCount() == 3);
        assertEquals("photo.png", row(0));
        assertEquals("clip.mp4", row(1));
        assertEquals("SCAN.JPG", row(2));

        download(0, photo, "image/*");
        download(1, clip, "video/*");
        server.stop(); // the network fails during a download
        // Clicking row 1 again with the server down must give the failure toast and start no
        // viewer.
        shadowOf(rows()).performItemClick(1);
        waitForToast("File can't be downloaded");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aCameraPhotoIsCompressedAndUploaded() throws Exception {
        signUp("Asha");
        openList();
        // The file the camera writes; after the upload the test expects it to be deleted.
        File temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            // An 8 by 8 PNG, so finding JPEG bytes on the server shows that the app recompressed
            // it.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No result data, because the camera output is the temp file, not an intent extra.
        pick(0, null);
        waitForToast("File is successfully uploaded");
        waitFor(() -> rows().getAdapter().getCount() == 1);
        // The listed name ends in .jpg, not the temp file's name.
        assertTrue(row(0).endsWith(".jpg"));
        assertFalse(temp.exists());
        // server.files is keyed by user id and then by file; user "1" has this single upload.
        byte[] jpeg = server.files.get("1").values().iterator().next();
        // A JPEG file begins with 0xFF 0xD8, so the stored bytes are a JPEG and not the PNG
        // written to temp.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void anUploadTheServerRefusesIsReported() throws Exception {
        // A user id written straight into the login preferences without sign-up, so the server has
        // no such user and refuses the upload.
        app.getSharedPreferences("LoginPREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("deviceUserId", "9").commit();
        openList();
        pickFile(1, storageFile("photo.png", new byte[]{1}));
        waitForToast("Unsuccessfull try");
        assertTrue(server.files.isEmpty());
    }

    @Test
    public void withoutANetworkNothingIsSent() throws Exception {
        // No active network: the list screen reports it, shows no data and refuses the upload.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openList();
        assertTrue(ShadowToast.showedToast("No internet available"));
        assertTrue(ShadowToast.showedToast("No data found"));
        pickFile(1, storageFile("photo.png", new byte[]{1}));
        assertTrue(ShadowToast.showedToast("File can't upload on server"));
        // The server log stays empty, so neither the list load nor the upload reached it.
        assertTrue(server.log.isEmpty());
    }
}
