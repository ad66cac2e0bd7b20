/*
 * Runs the app's update check against LocalServer. setUp starts a fresh server and stores consent,
 * so building AppActivity sends the check there. Replies and downloads arrive on background
 * threads, so await polls a condition while idling the main looper. check() returns the prompt, or
 * null once the check has logged under XUpdate without one. Each test shapes the server's reply
 * first, then reads the prompt, the query the app sent, and the install intent or downloaded file.
 * tearDown stops the server so the next test's server owns the port property.
 */
package com.lorreria.nifubufu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import com.lorreria.common.PrefsHelper;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The update check that the game screen starts when consent is stored. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // The phone has room for the apk; Aria checks before it downloads.
        ShadowStatFs.registerStats(app.getExternalCacheDir(), 1000, 1000, 1000);
        PrefsHelper.putPref(app, "PRI_AGREE", true);
        FbfApp fbfApp = new FbfApp();
        // attachBaseContext is protected, so it is called by reflection on a new FbfApp with the
        // running application's base context.
        ReflectionHelpers.callInstanceMethod(fbfApp, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, ((FbfApp) app).getBaseContext()));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 seconds; idling each round delivers results that
        // background threads posted to the main thread.
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("timed out");
    }

    /** Opens the game screen and waits for the check to prompt or to end without one. */
    private AlertDialog check() throws InterruptedException {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Any XUpdate log counts as the end of a check that showed no prompt, and the result is
        // null then.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null || !ShadowLog.getLogsForTag("XUpdate").isEmpty());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private File downloaded() {
        return new File(app.getExternalCacheDir(), "xupdate/app.apk");
    }

    @Test
    public void newerVersionPromptsDownloadsAndInstalls() throws Exception {
        server.latestVCode = 2;
        // Version 2 beats the vCode 1 the app sends; with the 9-byte apk the message shows 9KB,
        // from Size 9216.
        AlertDialog dialog = check();
        assertEquals("com.lorreria.nifubufu", server.query.get("appName"));
        assertEquals("1", server.query.get("vCode"));
        assertEquals("vivo", server.query.get("channel"));
        assertEquals(Build.MODEL, server.query.get("model"));
        assertEquals("发现新版本：2.0.2", shadowOf(dialog).getTitle().toString());
        assertEquals("新版本\n大小：" + server.apk.length + "KB", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // A one-slot array lets the lambda keep the intent it polled.
        await(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(downloaded().getPath(), install[0].getData().getPath());
        assertArrayEquals(server.apk, Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void forcedUpdateCannotBeIgnored() throws Exception {
        server.latestVCode = 3;
        // State 2 makes the prompt impossible to cancel and hides its negative button.
        server.state = 2;
        AlertDialog dialog = check();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void noPromptWithoutANewerVersionOrAGoodReply() throws Exception {
        // null keeps the server's normal reply, whose version 1 is not newer; the others are an
        // error code, a reply without Data, and text that is not JSON.
        String[] replies = {null, "{\"Code\":1,\"Msg\":\"busy\"}", "{\"Code\":0}", "not json"};
        for (String reply : replies) {
            // Cleared each round so check() waits for this round's XUpdate log rather than
            // stopping on the previous one.
            ShadowLog.clear();
            server.updateReply = reply;
            assertNull(check());
        }
    }

    @Test
    public void wrongMd5InstallsNothing() throws Exception {
        server.latestVCode = 2;
        // The announced digest belongs to other bytes, so the download fails its md5 check,
        // nothing is installed and the file is gone.
        server.announcedMd5 = LocalServer.md5("other".getBytes());
        check().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowLog.getLogsForTag("XUpdate").stream().anyMatch(log -> log.msg.startsWith("md5 mismatch")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(downloaded().exists());
    }
}
