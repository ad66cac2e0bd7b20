/*
 * Stand-in for XUpdate (com.xuexiang.xupdate, obfuscated names kept), which no registry serves
 * under these names: a small working update check, prompt, download and install.
 */
package com.xuexiang.xupdate.aria;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.inf.IEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/** Downloads the apk with Aria, checks its md5 and starts the package installer. */
public class a_2 {
    private static final String TAG = "XUpdate";
    private final Context context;

    public a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public void a(final UpdateEntity entity) {
        String dir = b.b(context.getExternalCacheDir() + File.separator + "xupdate");
        b.a(dir);
        String url = entity.getDownloadUrl();
        final File apk = new File(b.a(dir, url.substring(url.lastIndexOf('/') + 1)));
        Aria.init(context);
        // The app's own cache folder needs no storage permission.
        final long taskId = Aria.download(this).load(url).setFilePath(apk.getPath(), true)
                .ignoreFilePathOccupy().ignoreCheckPermissions().create();
        if (taskId < 0) {
            Log.w(TAG, "download not started");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int state;
                    while ((state = Aria.download(a_2.this).load(taskId).getTaskState()) != IEntity.STATE_COMPLETE) {
                        if (state == IEntity.STATE_FAIL || state == IEntity.STATE_CANCEL) {
                            Log.w(TAG, "download failed: " + state);
                            return;
                        }
                        Thread.sleep(100);
                    }
                    if (!md5(apk).equalsIgnoreCase(entity.getMd5())) {
                        Log.w(TAG, "md5 mismatch, apk deleted");
                        apk.delete();
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.w(TAG, "download failed", e);
                }
            }
        }).start();
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        }
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
