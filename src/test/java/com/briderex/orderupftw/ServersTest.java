/*
 * Tests the activity's server-facing parts against local servers: purchase verification through
 * two verification managers, transfer of chef data and save files by ChefDownloadManager over a
 * local blob store, and the points registration made when the app first starts. setUp starts
 * LocalS3 ahead of Host.start, takes the activity's download manager, and uses the activity's
 * files directory as dir, where downloads land and local saves are written. The mark Runnables
 * write the outcome of each verification into the shared one-slot outcome array. tearDown puts
 * both static serverVerify flags back to their starting values: off for OrderUpFTW and on for the
 * chef manager.
 */
package com.briderex.orderupftw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.briderex.host.Host;
import com.briderex.host.LocalS3;
import com.briderex.host.LocalServers;
import com.briderex.host.ShadowOrderUpJNILib;
import com.ixvofen.appang.point.Sp_Header;
import com.ixvofen.appang.point.crypt.NABase64;

import org.jclouds.blobstore.BlobStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Purchase verification, chef downloads and save sync over S3, Appang points. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    OrderUpFTWActivity activity;
    /**
     * The activity's own download manager, so downloads land in the same files directory that dir
     * points to.
     */
    ChefDownloadManager downloads;
    File dir;
    /**
     * Shared result slot written by the Runnables that mark returns, holding "ok" or "error" after
     * a verification.
     */
    final String[] outcome = new String[1];

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        LocalS3.start();
        activity = Host.start();
        downloads = activity.mDownloadManager;
        dir = activity.getFilesDir();
    }

    @After
    public void tearDown() {
        // The tests flip these static flags, so they are reset here for the next test.
        OrderUpFTWVerificationManager.serverVerify = false;
        ChefVerificationManager.serverVerify = true;
        Host.stop();
    }

    // Verification

    Runnable mark(final String what) {
        // Each Runnable writes its label into outcome[0], so a helper can tell which callback the
        // manager ran.
        return new Runnable() { public void run() { outcome[0] = what; } };
    }

    String chef(String signedData, String productId) {
        // Cleared first, so a manager that runs neither callback gives null rather than an earlier
        // result.
        outcome[0] = null;
        // The manager is built with nonce 77, which the signed data has to carry;
        // aWrongAnswerOrADownServerFailsVerification sends 78 and is refused.
        new ChefVerificationManager(signedData, "sig", 77L, productId, activity.mOrderUpView, mark("ok"), mark("error")).run();
        Host.settle();
        return outcome[0];
    }

    String ftw(String signedData, String productId) {
        outcome[0] = null;
        new OrderUpFTWVerificationManager(signedData, "sig", productId, activity.mOrderUpView, mark("ok"), mark("error")).run();
        Host.settle();
        return outcome[0];
    }

    @Test
    public void verificationIsRefusedByDefaultAndApprovedWhenSet() {
        // With the flag on, the ftw manager asks the server; LocalServers refuses until approve is
        // set, so both managers report error.
        OrderUpFTWVerificationManager.serverVerify = true;
        String chefData = "{\"nonce\":77,\"productId\":\"tokens\"}", ftwData = "{\"productId\":\"tokens\"}";
        assertEquals("error", chef(chefData, "tokens"));
        assertEquals("error", ftw(ftwData, "tokens"));
        LocalServers.approve = true;
        assertEquals("ok", chef(chefData, "tokens"));
        assertEquals("ok", ftw(ftwData, "tokens"));
    }

    @Test
    public void aWrongAnswerOrADownServerFailsVerification() {
        OrderUpFTWVerificationManager.serverVerify = true;
        LocalServers.approve = true;
        // Nonce 78 in the signed data does not match the 77 passed to the manager, and the ftw
        // data names a product other than the one requested.
        assertEquals("error", chef("{\"nonce\":78,\"productId\":\"tokens\"}", "tokens"));
        assertEquals("error", ftw("{\"productId\":\"other\"}", "tokens"));
        LocalServers.down = true;
        assertEquals("error", chef("{\"nonce\":77,\"productId\":\"tokens\"}", "tokens"));
    }

    @Test
    public void verificationOffOrTheTestProductSucceedsWithoutACall() {
        // With the server down, any call would fail, so an ok result shows that no call was made.
        LocalServers.down = true;
        assertEquals("ok", ftw("{}", "tokens"));
        OrderUpFTWVerificationManager.serverVerify = true;
        // The android.test.purchased product succeeds even with verification on.
        assertEquals("ok", ftw("{}", "android.test.purchased"));
        ChefVerificationManager.serverVerify = false;
        assertEquals("ok", chef("{}", "tokens"));
    }

    // Chef downloads

    void put(String bucket, String name, byte[] data) {
        BlobStore store = LocalS3.blobStore;
        // Stores the bytes as a blob named name in bucket, for the download manager to fetch.
        store.putBlob(bucket, store.blobBuilder(name).payload(data).build());
    }

    byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    @Test
    public void dataFilesAndPackagesComeDownReplaceTheLocalCopyAndExtract() throws Exception {
        Files.write(new File(dir, "data.wad").toPath(), "old".getBytes());
        // Data files are fetched from the adr/ prefix of the ftwdata_freemium bucket and overwrite
        // the old local copy.
        put("ftwdata_freemium", "adr/data.wad", "new data".getBytes());
        ChefDownloadManager.DownloadResult result = downloads.DownloadFile("data.wad");
        assertTrue(result.mDownloaded);
        assertEquals("new data", new String(read("data.wad")));

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("level1.dat"));
        out.write("level one".getBytes());
        out.close();
        put("ftwdata_freemium", "adr/pack1.zip", zip.toByteArray());
        // A package counts as downloaded only once DownloadPackage has stored the zip locally.
        assertFalse(downloads.CheckPackageDownloaded("pack1.zip", ""));
        assertTrue(downloads.DownloadPackage("pack1.zip"));
        assertTrue(downloads.CheckPackageDownloaded("pack1.zip", ""));
        // Extraction writes each zip entry, here level1.dat, into the files directory.
        assertTrue(downloads.ExtractPackage("pack1.zip", 9));
        assertEquals("level one", new String(read("level1.dat")));

        // Names with no blob report failure rather than throwing.
        assertFalse(downloads.DownloadFile("missing.wad").mDownloaded);
        assertFalse(downloads.DownloadPackage("missing.zip"));
    }

    @Test
    public void aNewerServerSaveComesDownAndAnOlderOneIsKept() throws Exception {
        File save = new File(dir, "pat.bin");
        Files.write(save.toPath(), "local".getBytes());
        // The local save is stamped one hour ahead, so the server copy counts as older and the
        // local bytes are kept.
        save.setLastModified(System.currentTimeMillis() + 3600000L);
        put("ftw_freemium_gamesaves", "pat.bin", "server".getBytes());
        ChefDownloadManager.DownloadResult kept = downloads.DownloadSaveFile("pat");
        assertTrue(kept.mFileWasOlder);
        assertFalse(kept.mDownloaded);
        assertEquals("local", new String(read("pat.bin")));

        // A server time difference of -7200000 ms (two hours) shifts the comparison by more than
        // the local file's one-hour lead, so the server copy now counts as newer and comes down.
        ShadowOrderUpJNILib.serverTimeDiff = -7200000;
        ChefDownloadManager.DownloadResult newer = downloads.DownloadSaveFile("pat");
        assertTrue(newer.mDownloaded);
        assertEquals("server", new String(read("pat.bin")));
        // No blob exists for this player, so nothing is downloaded.
        assertFalse(downloads.DownloadSaveFile("nobody").mDownloaded);
    }

    @Test
    public void anUploadMovesTheSaveToTheBackupNameAndPutsIt() throws Exception {
        Files.write(new File(dir, "pat.bin").toPath(), "my save".getBytes());
        assertTrue(downloads.UploadSaveFile("pat"));
        // After the upload, the local pat.bin is gone and its bytes sit under Backup00.bin, while
        // the blob keeps the name pat.bin.
        assertFalse(new File(dir, "pat.bin").exists());
        assertEquals("my save", new String(read("Backup00.bin")));
        assertTrue(LocalS3.blobStore.blobExists("ftw_freemium_gamesaves", "pat.bin"));
    }

    @Test
    public void savesAreComparedAndDeletedAndOldFilesRemoved() throws Exception {
        File save = new File(dir, "pat.bin");
        // With no local save, the comparison gives -1.
        assertEquals(-1, downloads.CompareSaveFileToModifiedDate("pat", new Date()));
        Files.write(save.toPath(), "x".getBytes());
        save.setLastModified(1000000000000L);
        // The file time of 1e12 ms is earlier than 2e12, giving -1, and later than 5e11, giving 1.
        assertEquals(-1, downloads.CompareSaveFileToModifiedDate("pat", new Date(2000000000000L)));
        assertEquals(1, downloads.CompareSaveFileToModifiedDate("pat", new Date(500000000000L)));
        assertTrue(downloads.DeleteSaveFile("pat"));
        assertFalse(save.exists());

        File old = new File(dir, "old.tmp"), fresh = new File(dir, "fresh.tmp"), other = new File(dir, "old.keep");
        for (File f : new File[] { old, fresh, other }) Files.write(f.toPath(), "x".getBytes());
        old.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
        other.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
        // Only .tmp files older than two days are deleted: old.keep is as old but has another
        // extension, and fresh.tmp was just written.
        downloads.RemoveFilesWithExtOlderThan(".tmp", 2);
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertTrue(other.exists());
    }

    @Test
    public void pathLengthZeroStopsEachCall() throws Exception {
        put("ftwdata_freemium", "adr/data.wad", "new data".getBytes());
        Files.write(new File(dir, "pat.bin").toPath(), "my save".getBytes());
        // With a path length of zero, every call below returns false without touching files:
        // data.wad is never created and pat.bin is neither moved nor uploaded.
        downloads.setPathLength(0);
        assertFalse(downloads.DownloadFile("data.wad").mDownloaded);
        assertFalse(downloads.DownloadPackage("data.wad"));
        assertFalse(downloads.CheckPackageDownloaded("pat.bin", ""));
        assertFalse(downloads.ExtractPackage("pat.bin", 0));
        assertFalse(downloads.DownloadSaveFile("pat").mDownloaded);
        assertFalse(downloads.UploadSaveFile("pat"));
        assertFalse(new File(dir, "data.wad").exists());
        assertTrue(new File(dir, "pat.bin").exists());
    }

    // Appang

    int saved() {
        // Reads the stored registration result, which is RESULT_ERROR when nothing has been saved
        // yet.
        return activity.getSharedPreferences("appang", 0).getInt("save", Sp_Header.RESULT_ERROR);
    }

    @Test
    public void theFirstStartPostsTheDeviceAndShowsTheMessageAndTheNextSendsNothing() {
        // The start in setUp has already posted the device once.
        assertEquals(1, LocalServers.appangRequests.size());
        Map<String, String> form = LocalServers.appangRequests.get(0);
        assertEquals("YOUR_APPANG_APP_KEY", form.get("aidkey"));
        assertEquals(NABase64.encode("a1b2c3d4e5f60718"), form.get("anddid"));
        // 40 characters is the length of a SHA-1 digest written in hex.
        assertEquals(40, form.get("didSha1").length());
        assertEquals("1", form.get("SaveType"));
        assertEquals("Welcome! Your Appang points are saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, saved());
        // A restart that finds save = 1 stored sends no second request.
        Host.stop();
        Host.start();
        assertEquals(1, LocalServers.appangRequests.size());
    }

    @Test
    public void aDownServerLeavesTheErrorResultSoTheNextStartSendsAgain() throws Exception {
        Host.stop();
        // Clearing the preferences and the recorded requests makes the next start behave like a
        // first start.
        activity.getSharedPreferences("appang", 0).edit().clear().commit();
        LocalServers.appangRequests.clear();
        String server = System.getProperty("appang.server");
        // Points the server at loopback port 1, where nothing is expected to listen, so the post
        // fails and RESULT_ERROR stays stored.
        System.setProperty("appang.server", "http://127.0.0.1:1/");
        Host.start();
        assertEquals(Sp_Header.RESULT_ERROR, saved());
        Host.stop();
        // With the address restored, the third start retries because the stored result is still an
        // error, and it then saves 1.
        System.setProperty("appang.server", server);
        Host.start();
        assertEquals(1, LocalServers.appangRequests.size());
        assertEquals(1, saved());
    }

    @Test
    public void anAppInfoUrlShowsTheNoticeWithOkAndNo() {
        Host.stop();
        activity.getSharedPreferences("appang", 0).edit().clear().commit();
        // With an info URL in the server's answer, the first start also shows a notice dialog.
        LocalServers.appInfoUrl = "http://127.0.0.1/notice";
        LocalServers.appInfoMsg = "Read the notice";
        activity = Host.start();
        AlertDialog notice = null;
        // The notice is picked out by its message text from all the dialogs shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "Read the notice".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) notice = (AlertDialog) d;
        }
        assertFalse(shadowOf(notice).isCancelable());
        assertEquals(activity.getString(android.R.string.no), notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Pressing OK opens the URL in an ACTION_VIEW intent.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1/notice", web.getDataString());
    }
}
