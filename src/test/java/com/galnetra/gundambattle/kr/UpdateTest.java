/*
 * Checks the update-check, app-download, album and storage-permission commands against
 * Robolectric's download manager, media store and permission shadows, and checks what the game was
 * told. download sends startDownloadApp and takes the service intent it started. It runs
 * DownloadService by hand so the request is enqueued, then returns the shadow of the request that
 * the service's mDownloadId names. finish sets that request's status and broadcasts completion.
 * The Progress shadow answers download queries with a fixed row once a test sets one.
 */
package com.galnetra.gundambattle.kr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.solmera.sdk.DownloadService;
import com.solmera.sdk.SdkManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/** Update check, app download and install, album, storage permission. */
public class UpdateTest extends AppTestBase {
    /**
     * Nothing is fetched from this URL: the request is only enqueued in the download manager
     * shadow, and the URL's hashCode names the target file.
     */
    private static final String URL = "http://127.0.0.1:8080/game.apk";
    /**
     * Set by download and used by finish, so finish needs an earlier download in the same test.
     */
    private DownloadService service;

    private ShadowDownloadManager.ShadowRequest download(String json) throws Exception {
        unity("startDownloadApp " + json);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // No service started means the command rejected its JSON, as with a link key instead of
        // url.
        if (started == null) {
            return null;
        }
        // create and handleIntent run onCreate and onHandleIntent on this thread, so the request
        // is enqueued before the next line reads it.
        service = Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent().get();
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        // mDownloadId is read from the service by reflection, so renaming that field breaks this
        // helper.
        DownloadManager.Request request = downloads.getRequest(ReflectionHelpers.<Long>getField(service, "mDownloadId"));
        return request == null ? null : shadowOf(request);
    }

    private void finish(ShadowDownloadManager.ShadowRequest request, int status) {
        request.setStatus(status);
        // The status is set before the completion broadcast so it is in place when the broadcast
        // is handled; idling then runs the posted work.
        service.getApplicationContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateCheckCallsWithoutListenersAnswerTheGame() throws Exception {
        // No update listeners are registered, so the SDK answers by itself: needUpdateApp "true"
        // for the check and one OnStartUpdateApp.
        unity("checkAppUpdate {}");
        unity("startUpdateApp {}");
        unity("endCheckUpdate");
        // endCheckUpdate and beginCheckUpdate flip this public static flag.
        assertTrue(SdkManager.isEndCheckUpdate);
        unity("beginCheckUpdate");
        assertFalse(SdkManager.isEndCheckUpdate);
        assertEquals("{\"needUpdateApp\":\"true\"}", got("OnCheckAppUpdate").get(0));
        assertEquals(1, got("OnStartUpdateApp").size());
    }

    /** Robolectric's download cursor gives byte counts to getLong only; this one to getInt too. */
    @Implements(DownloadManager.class)
    public static class Progress extends ShadowDownloadManager {
        /**
         * Static so a test can set the row before the query runs; while it is null, Robolectric's
         * own cursor is used.
         */
        static Object[] row;

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            if (row == null) {
                return super.query(query);
            }
            // Two columns, bytes downloaded so far then total size, in the same order as row.
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES});
            cursor.addRow(row);
            return cursor;
        }
    }

    @Test
    @Config(shadows = Progress.class)
    public void downloadIsEnqueuedIntoDownloadFolderAndReportsProgress() throws Exception {
        ShadowDownloadManager.ShadowRequest request = download("{\"url\":\"" + URL + "\"}");
        assertEquals(Uri.parse(URL), request.getUri());
        assertEquals("Gundam Battle / Downloading the game update", request.getTitle() + " / " + request.getDescription());
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), URL.hashCode() + ".apk");
        // The target is the app's external Downloads folder, with the file named after the URL's
        // hashCode plus .apk.
        assertEquals(Uri.fromFile(apk), request.getDestination());

        Progress.row = new Object[]{50, 200};
        // The test expects the service to watch this downloads URI. With row {50, 200}, the
        // progress is 50 / 200 = .2500, written with four decimals, and totalBytes is 200.
        service.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{progress=.2500, totalBytes=200}", fields(got("OnUpdateAppProgress").get(0)));
    }

    @Test
    public void finishedDownloadOpensInstallerAndSameUrlLaterInstallsAtOnce() throws Exception {
        ShadowDownloadManager.ShadowRequest request = download("{\"url\":\"" + URL + "\"}");
        // Writes one byte at the destination so the file exists and can be read back through the
        // installer's content URI.
        Files.write(new File(request.getDestination().getPath()).toPath(), new byte[]{1});
        finish(request, DownloadManager.STATUS_SUCCESSFUL);
        Intent installer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK is shared through a FileProvider with this authority and read permission, not as
        // a file URI.
        assertEquals("com.galnetra.gundambattle.kr.gundamSdk.fileprovider", installer.getData().getAuthority());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(new byte[]{1}, activity.getContentResolver().openInputStream(installer.getData()).readAllBytes());

        download("{\"url\":\"" + URL + "\"}");
        // A later download of the same URL must start the installer again, with the same content
        // URI.
        assertEquals(installer.getData(), shadowOf(activity.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void failedDownloadReportsFailureAndJsonWithoutUrlStartsNothing() throws Exception {
        finish(download("{\"url\":\"" + URL + "\"}"), DownloadManager.STATUS_FAILED);
        // A failed status must produce a state change with value "3".
        assertEquals("{\"state\":\"3\"}", got("OnChangedStateUpdateApp").get(0));
        // A JSON with link instead of url starts no service, so download returns null.
        assertNull(download("{\"link\":\"" + URL + "\"}"));
    }

    @Test
    public void albumSavesImageBytesIntoMediaStoreAndEmptyPathFails() throws Exception {
        File shot = new File(activity.getCacheDir(), "shot.jpg");
        Files.write(shot.toPath(), new byte[]{7, 8, 9});
        // The first call passes the file path; the second passes nothing, so the path is empty and
        // that save reports Failure.
        unity("com.solmera.sdk.AlbumUtility saveImageToAlbum " + shot);
        unity("com.solmera.sdk.AlbumUtility saveImageToAlbum");
        assertEquals("[Success, Failure]", got("SaveComplete").toString());
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor saved = activity.getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID}, null, null, null)) {
            // Exactly one row, which shows the failed call added nothing; the saved bytes must
            // equal the file's 7, 8, 9.
            assertEquals(1, saved.getCount());
            saved.moveToFirst();
            InputStream image = activity.getContentResolver().openInputStream(ContentUris.withAppendedId(images, saved.getLong(0)));
            assertArrayEquals(new byte[]{7, 8, 9}, image.readAllBytes());
        }
    }

    @Test
    public void deniedStoragePermissionTellsGameWhetherAndroidWillAskAgain() throws Exception {
        assertEquals(false, unity("com.solmera.sdk.AlbumUtility checkWriteToExternalStorage"));
        unity("com.solmera.sdk.AlbumUtility requestWriteToExternalStorage");
        // The request uses code 1001, and the results below must repeat that code.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denied while a rationale may still be shown: only OnDenyAuthorization. Denied with no
        // rationale: OnDenyAuthorizationAndRequest as well. Granted: neither count changes.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission[0], true);
        activity.onRequestPermissionsResult(1001, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("1 0", got("OnDenyAuthorization").size() + " " + got("OnDenyAuthorizationAndRequest").size());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission[0], false);
        activity.onRequestPermissionsResult(1001, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("1 1", got("OnDenyAuthorization").size() + " " + got("OnDenyAuthorizationAndRequest").size());
        // The grant is made before the result is delivered, so the final check returns true.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(1001, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("1 1", got("OnDenyAuthorization").size() + " " + got("OnDenyAuthorizationAndRequest").size());
        assertEquals(true, unity("com.solmera.sdk.AlbumUtility checkWriteToExternalStorage"));
    }
}
