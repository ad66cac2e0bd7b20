/*
 * Stand-in for XUpdate (com.xuexiang.xupdate, obfuscated names kept), which no registry serves
 * under these names: a small working update check, prompt, download and install.
 */
package com.xuexiang.xupdate.easy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xuexiang.xupdate.easy.b.b;
import com.xuexiang.xupdate.easy.b.c;
import com.xuexiang.xupdate.entity.UpdateEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Keeps the config provider and runs update checks. */
public class a_2 {
    private static final String TAG = "XUpdate";
    private static b provider;

    public static void a(b configProvider) {
        provider = configProvider;
    }

    /**
     * Requests url with the config's params on a background thread, parses the reply with the
     * config's parser and, when there is an update, prompts on the main thread.
     */
    public static void a(final Context context, final String url) {
        final c config = provider.a(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final UpdateEntity entity = config.parser.a(get(url, config.params));
                    if (entity == null || !entity.isHasUpdate()) {
                        Log.i(TAG, "no update");
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            prompt(context, entity, config);
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "update check failed", e);
                }
            }
        }).start();
    }

    private static String get(String url, Map<String, Object> params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&")
                    .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static void prompt(Context context, final UpdateEntity entity, final c config) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本：" + entity.getVersionName())
                .setMessage(entity.getUpdateContent() + "\n大小：" + entity.getSize() + "KB")
                .setCancelable(!entity.isForce())
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        config.downloader.a(entity);
                    }
                });
        if (entity.isIgnorable()) {
            builder.setNegativeButton("忽略", null);
        }
        builder.show();
    }
}
