/*
 * Drives AppActivity under Robolectric and checks, through what reaches the game, the splash,
 * reward and interstitial ads, the channel that turns ads off, and the avatar upload. The avatar
 * comes from the gallery or the camera and goes to a local server. The tests also cover the
 * press-twice back exit and the device id. Messages to the game are read back from the log under
 * Cocos2dxJavascriptJavaBridge.TAG and decoded by sent. Analytics events are caught by
 * ShadowMobclickAgent, and MediaProvider stands in for the media store, with each row kept as a
 * file in a private directory. setUp and tearDown reset the static state and the server that each
 * test touches.
 */
package com.lorreria.nifubufu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.lorreria.common.BackPressHelper;
import com.lorreria.common.JsbBridge;
import com.lorreria.common.PermissionHelper;
import com.lorreria.common.PrefsHelper;
import com.lorreria.nifubufu.ads.AdManager;
import com.lorreria.nifubufu.ads.reward.RewardAdHelper;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The game screen and what the game asks of JsbBridge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameTest.ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class GameTest {
    /** Umeng's entry point, watched: the events that reach it. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Static and shared across tests, so setUp clears it; each entry is name/Type, for example
         * AdRequest/SplashAd.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static void onEventObject(Context context, String name, Map<String, Object> map) {
            // Only the map's Type value is kept, since that is what the ad tests compare.
            events.add(name + "/" + map.get("Type"));
        }
    }

    /** The phone's media store: each image row is a file in a folder of the test's. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by gameWithMediaStore before the provider is registered; fileOf needs it.
         */
        static File dir;
        private int rows;

        static File fileOf(Uri uri) {
            // The row id picks the file, so an images uri ending in /5 maps to 5.jpg in dir.
            return new File(dir, ContentUris.parseId(uri) + ".jpg");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids count up from 1 for each provider instance, so the first inserted row, such as a
            // camera output, gets id 1.
            return ContentUris.withAppendedId(uri, ++rows);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A single DATA column holding the file path is all that a query returns.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // A picker's uri has no row here; its file is still served.
            if (!uri.getPath().startsWith("/picker")) {
                cursor.addRow(new Object[]{fileOf(uri).getPath()});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Read-only whatever mode is asked, because the test writes each photo itself with
            // writePhoto.
            return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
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

    private final Context app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() {
        ShadowMobclickAgent.events.clear();
        AppConfig.privacyAgreed = false;
        // Reset because JsbBridge.setLabel writes this static, and an earlier test's label would
        // otherwise carry over.
        AppConfig.label = null;
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            // The server exists only in the media tests and is stopped so it does not outlive its
            // test.
            server.stop();
        }
    }

    private static AppActivity game() {
        // setup runs create, start and resume, so onCreate has registered the activity with
        // JsbBridge before a test calls the bridge.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due, including the runOnUiThread
        // posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "msg" of each message with this cmd that the game was sent, undoing formatJson. */
    private static List<JSONObject> sent(String cmd) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            // Strips the onNativeMessage(' prefix and the two closing characters;
            // onNativeMessage('{"a":1}') leaves {"a":1}.
            String literal = item.msg.substring("onNativeMessage('".length(), item.msg.length() - 2);
            StringBuilder json = new StringBuilder();
            for (int i = 0; i < literal.length(); i++) {
                // A backslash is dropped and the character after it kept as it is, which undoes
                // formatJson: a doubled backslash becomes one backslash and a backslash-quote
                // becomes a quote.
                json.append(literal.charAt(i) == '\\' ? literal.charAt(++i) : literal.charAt(i));
            }
            JSONObject message = new JSONObject(json.toString());
            // Messages for other commands are skipped, so callers see only this command's
            // payloads, in the order they were sent.
            if (cmd.equals(message.getString("cmd"))) {
                found.add(message.getJSONObject("msg"));
            }
        }
        return found;
    }

    private static List<Integer> codes(String cmd) throws Exception {
        List<Integer> codes = new ArrayList<>();
        for (JSONObject msg : sent(cmd)) {
            codes.add(msg.getInt("code"));
        }
        return codes;
    }

    private static List<String> adEvents(String adType) throws Exception {
        List<String> events = new ArrayList<>();
        for (JSONObject msg : sent("AD_EVENT")) {
            // AD_EVENT payloads carry adType and event fields instead of a code and a msg.
            if (adType.equals(msg.getString("adType"))) {
                events.add(msg.getString("event"));
            }
        }
        return events;
    }

    /** Taps the ad placeholder that the ad service put over the activity. */
    private static void tapAd(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last child of the content frame is taken as the ad view, since it is the view laid
        // over the game.
        content.getChildAt(content.getChildCount() - 1).performClick();
    }

    @Test
    public void splashShowsThenGoesAndAFailedLoadFinishes() {
        AppActivity activity = game();
        // Present right after setup, because onCreate adds the splash layout before the ad has
        // loaded.
        assertNotNull(activity.findViewById(R.id.splash_container));
        idle();
        ViewGroup container = activity.findViewById(R.id.splash_container);
        // After idling, exactly one ad view sits in the container.
        assertEquals(1, container.getChildCount());
        // Clicking the ad closes it, which fires AdClose and finishes the splash.
        container.getChildAt(0).performClick();
        assertEquals(Arrays.asList("AdRequest/SplashAd", "AdRequestSuccess/SplashAd", "AdImpression/SplashAd",
                "AdClose/SplashAd"), ShadowMobclickAgent.events);
        // A null result shows that onFinish removed the whole splash layout, not just the ad.
        assertNull(activity.findViewById(R.id.splash_container));

        ShadowMobclickAgent.events.clear();
        boolean[] finished = {false};
        // An empty unit id makes the load fail, and the callback must still run so the splash
        // never stays up.
        AdManager.showSplashAd(activity, "", () -> finished[0] = true);
        idle();
        assertTrue(finished[0]);
        assertEquals(Arrays.asList("AdRequest/SplashAd", "AdRequestFail/SplashAd"), ShadowMobclickAgent.events);
    }

    @Test
    public void liveAnchorChannelShowsNoAds() throws Exception {
        // The channel is read from prefs when ads are shown: this value stops the splash and its
        // events, and changing it later re-enables the reward ad at once.
        PrefsHelper.putPref(app, "Channel", "live_anchor");
        AppActivity activity = game();
        assertNull(activity.findViewById(R.id.splash_container));
        assertTrue(ShadowMobclickAgent.events.isEmpty());
        JsbBridge.showRewardAd("reward-unit");
        // With ads off, the reward call answers at once with a lone code 6 and needs no load or
        // idle.
        assertEquals(Arrays.asList(6), codes("REWARD_AD"));

        PrefsHelper.putPref(app, "Channel", "anchor");
        ShadowLog.clear();
        JsbBridge.showRewardAd("reward-unit");
        // Another channel gives code 0 at once, the first step of a normal show.
        assertEquals(Arrays.asList(0), codes("REWARD_AD"));
    }

    @Test
    public void rewardAdCodesAndEventsReachTheGame() throws Exception {
        AppActivity activity = game();
        JsbBridge.showRewardAd("reward-unit");
        idle();
        // Before the tap the game has received 0, 1, 2 and 3 in order.
        assertEquals(Arrays.asList(0, 1, 2, 3), codes("REWARD_AD"));
        tapAd(activity);
        // The tap adds 5, 6 and 7; code 4 never appears in this flow.
        assertEquals(Arrays.asList(0, 1, 2, 3, 5, 6, 7), codes("REWARD_AD"));
        assertEquals(Arrays.asList("ad_request", "ad_full", "ad_show", "ad_close"), adEvents("reword_video"));

        ShadowLog.clear();
        // An empty unit id fails the load, giving 0 then -1 and a matching ad_request_failed
        // event.
        JsbBridge.showRewardAd("");
        idle();
        assertEquals(Arrays.asList(0, -1), codes("REWARD_AD"));
        assertEquals(Arrays.asList("ad_request", "ad_request_failed"), adEvents("reword_video"));

        ShadowLog.clear();
        JsbBridge.showRewardAd("reward-unit");
        idle();
        // Taken from RewardAdHelper's static field, so the test can drive the reward and close
        // callbacks directly.
        GMRewardedAdListener listener = ReflectionHelpers.getStaticField(RewardAdHelper.class, "rewardListener");
        // A verify that returns false must not produce reward codes 5 and 6, so only the close's 7
        // follows 3.
        listener.onRewardVerify(new RewardItem() {
            @Override
            public boolean rewardVerify() {
                return false;
            }
        });
        listener.onRewardedAdClosed();
        assertEquals(Arrays.asList(0, 1, 2, 3, 7), codes("REWARD_AD"));
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        AppActivity activity = game();
        idle();
        JsbBridge.showInterstitial();
        idle();
        // The interstitial is expected to report only a request and a show before it is tapped.
        assertEquals(Arrays.asList("ad_request", "ad_show"), adEvents("interstitial"));
        tapAd(activity);
        assertEquals(Arrays.asList("ad_request", "ad_show", "ad_close"), adEvents("interstitial"));
    }

    /** A 60x30 JPEG whose EXIF says to turn it 90 degrees. */
    private static void writePhoto(File file) throws Exception {
        // 60 wide and 30 high, so after a 90-degree turn the upload must be 30 wide and 60 high.
        Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        // A solid color, since the pixels themselves are never checked.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation tag is set after compressing, because Bitmap.compress writes no EXIF
        // data.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    private AppActivity gameWithMediaStore() throws Exception {
        server = new LocalServer();
        // A private app directory where both the provider and the test find each row's file.
        MediaProvider.dir = app.getDir("media", Context.MODE_PRIVATE);
        // Registered under MediaStore's authority, so every MediaStore uri the app uses reaches
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Set before the game is created, so the picker and camera code see mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return game();
    }

    private static List<JSONObject> awaitSent(String cmd, int count) throws Exception {
        // Polls up to 200 times at 50 ms, about 10 seconds, because uploads finish off the main
        // thread; idling on each turn lets results posted back to the main looper reach the game.
        for (int i = 0; i < 200 && sent(cmd).size() < count; i++) {
            Thread.sleep(50);
            idle();
        }
        return sent(cmd);
    }

    /** The photo reached the server turned upright, and the path the server gave reached the game. */
    private void assertUploadedTurned(String cmd, String label) throws Exception {
        // Waits for the first answer to this command; its msg is the path the server returned.
        JSONObject answer = awaitSent(cmd, 1).get(0);
        assertEquals(0, answer.getInt("code"));
        // The expected path holds the label and the uploaded byte count.
        assertEquals("avatar/" + label + "/" + server.uploaded.length, answer.getString("msg"));
        Bitmap uploaded = BitmapFactory.decodeByteArray(server.uploaded, 0, server.uploaded.length);
        // A width of 30 and a height of 60 show that the 60x30 photo was turned by its EXIF 90
        // degrees before upload.
        assertEquals(30, uploaded.getWidth());
        assertEquals(60, uploaded.getHeight());
    }

    @Test
    public void avatarFromTheGalleryIsUploadedAndItsPathReachesTheGame() throws Exception {
        AppActivity activity = gameWithMediaStore();
        // Granted up front, so picking never stops for a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.cameraPermissions);
        JsbBridge.setLabel("token-1");
        JsbBridge.pickImage();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // 102 is the picker's request code; the camera uses 101.
        assertEquals(102, picker.requestCode);
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 5);
        writePhoto(MediaProvider.fileOf(picked));
        // The result is delivered through the activity, so AppActivity's onActivityResult hands it
        // to SelectImgHelper.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertUploadedTurned("PICK_IMAGE", "token-1");

        JsbBridge.setLabel(null);
        // With no label the upload answers -1 as the second PICK_IMAGE message.
        pick(activity, Activity.RESULT_OK, picked);
        assertEquals(-1, awaitSent("PICK_IMAGE", 2).get(1).getInt("code"));

        JsbBridge.setLabel("token-1");
        // A picker uri has no media row, yet its file can still be opened, and the upload still
        // answers 0.
        Uri fromPicker = Uri.parse("content://" + MediaStore.AUTHORITY + "/picker/7");
        writePhoto(MediaProvider.fileOf(fromPicker));
        pick(activity, Activity.RESULT_OK, fromPicker);
        assertEquals(0, awaitSent("PICK_IMAGE", 3).get(2).getInt("code"));

        // A picked file that is no image, then a cancelled picker.
        Files.write(MediaProvider.fileOf(picked).toPath(), "not an image".getBytes());
        // A file that fails to decode as an image answers -1.
        pick(activity, Activity.RESULT_OK, picked);
        assertEquals(-1, awaitSent("PICK_IMAGE", 4).get(3).getInt("code"));
        pick(activity, Activity.RESULT_CANCELED, null);
        // Read without waiting, because a cancelled picker answers at once and uploads nothing.
        assertEquals(-1, sent("PICK_IMAGE").get(4).getInt("code"));
    }

    private static void pick(Activity activity, int resultCode, Uri uri) {
        JsbBridge.pickImage();
        // Each pick starts a new picker and sends the result to that intent; a null uri means the
        // result carries no data intent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode,
                uri == null ? null : new Intent().setData(uri));
    }

    @Test
    public void avatarFromTheCameraAsksPermissionThenUploads() throws Exception {
        AppActivity activity = gameWithMediaStore();
        JsbBridge.setLabel("token-2");
        JsbBridge.takePhoto();
        // All three camera permissions are requested, since none was granted.
        assertEquals(Arrays.asList(PermissionHelper.cameraPermissions),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The camera must not start before the permissions are granted.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.cameraPermissions);
        // A zeroed int array means every result is PERMISSION_GRANTED, whose value is 0.
        int[] granted = new int[PermissionHelper.cameraPermissions.length];
        // Passed through the activity, so PermissionHelper's pending callback runs and the camera
        // starts.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                PermissionHelper.cameraPermissions, granted);

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, camera.requestCode);
        // The output uri comes from MediaProvider's insert, so writePhoto can place the photo in
        // its file.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(MediaProvider.fileOf(output));
        // The camera returns no data intent, so the app must use the output uri it chose itself.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertUploadedTurned("TAKE_PHOTO", "token-2");
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        // Reset so a flag left by another test cannot make the first press exit.
        ReflectionHelpers.setStaticField(BackPressHelper.class, "exitPending", false);
        AppActivity activity = game();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The first press only shows the exit toast and consumes the key.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // A second press within the window calls System.exit, which ExitTrap catches.
        ExitTrap.assertExits(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // 2.3 seconds passes the two-second window, so the next press starts over with a toast
        // instead of exiting.
        Thread.sleep(2300);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Two toasts in all: one for the first press and one after the wait.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void deviceIdComesFromTheCachedIds() {
        game();
        // Empty while neither id is cached.
        assertEquals("", JsbBridge.getDeviceId());
        PrefsHelper.putPref(app, "device_umid", "umid-1");
        PrefsHelper.putPref(app, "device_oaid", "oaid-1");
        // The id is a UUID built from the hash codes of the two cached strings, with the umid as
        // the high half and the oaid as the low half.
        assertEquals(new UUID("umid-1".hashCode(), "oaid-1".hashCode()).toString(), JsbBridge.getDeviceId());
    }
}
