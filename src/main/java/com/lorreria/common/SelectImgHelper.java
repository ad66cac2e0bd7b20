/*
 * Lets the user take a camera photo or pick a gallery image, turns it into an upright, cropped
 * file, uploads it as multipart form data, and reports the result to one stored callback.
 * requestCamera and requestPickImage save that callback, check permissions and start an activity
 * with request code 101 or 102. The host activity must then forward its result to
 * handleActivityResult. That method decodes a downsampled bitmap, rotates and crops it, writes a
 * file and hands it to uploadImages, which posts it through postMultipart on a pool thread. All
 * state is static: the callback, the camera Uri or file, and the temp name. A new request
 * therefore replaces the one before it.
 */
package com.lorreria.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lorreria.nifubufu.AppConfig;
import com.lorreria.nifubufu.update.JsonUtils;
import com.lorreria.nifubufu.update.ResBase;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.FbfCallback;
import org.cocos2dx.lib.ThreadUtils;
import org.cocos2dx.lib.Utils;

public class SelectImgHelper {

    /**
     * The camera's target file on older APIs and the output file of saveRotatedBitmap; both reuse
     * temp.png in the camera cache directory.
     */
    public static File cameraFile;
    private static String cameraDirPath;
    private static Uri pickedUri;
    private static Uri cameraUri;
    private static String tempFileName;
    /**
     * Every later outcome goes here: a storage failure, a cancelled result, a missing path, a
     * failed upload or the parsed reply.
     */
    private static FbfCallback pendingCallback;
    /**
     * Fixed at class load: on API 29 and up the camera writes into a MediaStore row instead of a
     * file path.
     */
    private static boolean useScopedStorage = Build.VERSION.SDK_INT >= 29;

    private static void startCamera(Activity activity) {
        tempFileName = "temp.png";
        if (useScopedStorage) {
            // The inserted MediaStore row gives a content Uri for the camera app to write into;
            // its file path is read back later through getRealPathFromUri.
            cameraUri = createMediaUri(activity);
        } else {
            // On older APIs the camera gets a file Uri inside the app's external cache directory.
            cameraFile = prepareFile(getCameraDir(activity), tempFileName);
            cameraUri = toUri(cameraFile);
        }
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // An empty VM policy turns off the StrictMode check that would otherwise reject a file
            // Uri passed to another app in the intent.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Request code 101 sends the result to the camera branch of handleActivityResult.
            activity.startActivityForResult(intent, 101);
        } else {
            // Without mounted external storage no activity starts, and the caller gets -1 at once.
            ToastUtil.showLongToast(activity, "请确认已插入SD卡");
            if (pendingCallback != null) {
                pendingCallback.callback(-1, "", null);
            }
        }
    }

    private static String getCameraDir(Activity activity) {
        if (TextUtils.isEmpty(cameraDirPath)) {
            // Built on the first call and reused for the life of the process.
            cameraDirPath = activity.getExternalCacheDir() + "/cameraImage/";
        }
        return cameraDirPath;
    }

    private static void startPickImage(Activity activity) {
        tempFileName = "temp.png";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent i = new Intent(Intent.ACTION_PICK, null);
            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request code 102 sends the result to the gallery branch of handleActivityResult.
            activity.startActivityForResult(i, 102);
        } else {
            ToastUtil.showLongToast(activity, "请确认已插入SD卡");
            if (pendingCallback != null) {
                pendingCallback.callback(-1, "", null);
            }
        }
    }

    public static void requestPickImage(final Activity activity, FbfCallback callback) {
        // Saved before the permission check, so that both the immediate path and the deferred path
        // report to it.
        pendingCallback = callback;
        // Runs after the permission request; it starts the picker whatever code it receives.
        FbfCallback realCallback = new FbfCallback() {
            @Override
            public void callback(int code, String msg, Map<String, Object> data) {
                startPickImage(activity);
            }
        };
        // True means the permissions are already held, so picking starts now; otherwise
        // realCallback starts it later.
        if (PermissionHelper.checkOrRequestPermissions(activity, PermissionHelper.cameraPermissions, realCallback)) {
            startPickImage(activity);
        }
    }

    public static void requestCamera(final Activity activity, FbfCallback callback) {
        pendingCallback = callback;
        FbfCallback realCallback = new FbfCallback() {
            @Override
            public void callback(int code, String msg, Map<String, Object> data) {
                startCamera(activity);
            }
        };
        if (PermissionHelper.checkOrRequestPermissions(activity, PermissionHelper.cameraPermissions, realCallback)) {
            startCamera(activity);
        }
    }

    /**
     * Decodes in two passes, first the bounds and then the sampled pixels. Example, 3000 wide by
     * 4000 high: the height ratio is 10, the width ratio 7.5 rounds to 8, and the smaller value,
     * 8, gives roughly 375x500. Images of at most 400 on both edges keep sample 1. Returns null
     * for a null or unsupported Uri or when the decode throws.
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        readImageBounds(context, uri, options);

        int DEFAULT_EDGE_LENGTH = 400;
        int sample = 1;
        if (options.outHeight > DEFAULT_EDGE_LENGTH || options.outWidth > DEFAULT_EDGE_LENGTH) {
            sample = Math.round(options.outHeight / (float) DEFAULT_EDGE_LENGTH);
            int sample2 = Math.round(options.outWidth / (float) DEFAULT_EDGE_LENGTH);
            // Using the smaller ratio puts one edge near 400 and keeps the other larger.
            sample = sample < sample2 ? sample : sample2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try {
            bitmap = decodeBitmap(context, uri, options);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Fills outWidth and outHeight only for content and file Uris. A null Uri, another scheme or a
     * failed open leaves neither bound above 400, so loadBitmap keeps sample 1.
     */
    private static void readImageBounds(Context context, Uri uri, BitmapFactory.Options bitmapOptions) {
        if (uri == null) {
            return;
        }

        final String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream stream = null;
            try {
                try {
                    stream = context.getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(stream, null, bitmapOptions);
                } catch (Exception e) {
                    Log.w("resolveUri", "Unable to open content: " + uri, e);
                }
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.w("resolveUri", "Unable to close content: " + uri, e);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            Log.w("resolveUri", "Unable to close content: " + uri);
        } else {
            Log.w("resolveUri", "Unable to close content: " + uri);
        }
    }

    private static Uri createMediaUri(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Inserts an empty image row: into the external collection when storage is mounted,
            // otherwise into the internal one.
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    private static Uri toUri(File f) {
        if (f == null) {
            throw new NullPointerException();
        }
        return Uri.fromFile(f);
    }

    /**
     * File.delete removes a directory only when it is empty, and mkdirs then makes sure it exists.
     * The returned File is not created on disk here.
     */
    private static File prepareFile(final String directory, final String fileName) {
        final File targetDir = new File(directory);
        if (targetDir.exists()) {
            targetDir.delete();
        }
        targetDir.mkdirs();
        return new File(directory, fileName);
    }

    /**
     * Handles schemes the same way as readImageBounds but returns the bitmap, or null for a null
     * Uri, another scheme or a failed open.
     */
    private static Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options bitmapOptions) {
        if (uri == null) {
            return null;
        }

        final String scheme = uri.getScheme();
        Bitmap bitmap = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream stream = null;
            try {
                try {
                    stream = context.getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(stream, null, bitmapOptions);
                } catch (Exception e) {
                    Log.w("resolveUriForBitmap", "Unable to open content: " + uri, e);
                }
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.w("resolveUriForBitmap", "Unable to close content: " + uri, e);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            Log.w("resolveUriForBitmap", "Unable to close content: " + uri);
        } else {
            Log.w("resolveUriForBitmap", "Unable to close content: " + uri);
        }
        return bitmap;
    }

    /**
     * Takes the 101 and 102 codes set by startCamera and startPickImage. Any other code with
     * RESULT_OK returns null and reports nothing.
     */
    public static File handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // A cancelled or failed camera or gallery result returns null and reports -1.
        if (resultCode != Activity.RESULT_OK) {
            if ((requestCode == 101 || requestCode == 102) && pendingCallback != null) {
                pendingCallback.callback(-1, "", null);
            }
            return null;
        }
        File avatarPath = null;

        // Only the gallery case sets avatarPath. The camera case always returns null and reports
        // only through pendingCallback.
        switch (requestCode) {
            case 101: {
                Bitmap bitmap = null;
                String realPath = null;
                if (useScopedStorage) {
                    // With scoped storage the camera output is read back through its MediaStore
                    // Uri, and its file path is looked up for the rotation and the rewrite.
                    bitmap = loadBitmap(activity, cameraUri);
                    realPath = getRealPathFromUri(activity, cameraUri);
                } else {
                    // On older APIs the camera file is decoded directly from its path.
                    bitmap = decodeSampledFile(cameraFile.getPath());
                    realPath = cameraFile.getPath();
                }
                Log.e("SelectImgHelper", String.format("realPath:%s", realPath));
                if (!TextUtils.isEmpty(realPath)) {
                    final Map<String, File> formData = new HashMap<String, File>();
                    File cutCameraFile = new File(realPath);
                    try {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(Utils.getBitmapDegree(realPath));
                        // Rotates by the degree that Utils.getBitmapDegree reads from realPath. If
                        // anything throws before the delete below, such as on a null bitmap, the
                        // original file stays in place and is still uploaded.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // newW caps the crop height at 1280. The ratio uses integer division: 375
                        // wide by 500 high gives 1, so the width argument is min(375, 500) = 375.
                        // At 500 wide by 375 high it gives 0, the float divide yields Infinity,
                        // the cast gives Integer.MAX_VALUE, and the full width 500 is kept.
                        int newW = Math.min(bitmap.getHeight(), 1280);
                        bitmap = Utils.createCenterCropBitmap(bitmap, Math.min(bitmap.getWidth(),
                                        (int) (((float) newW) / (bitmap.getHeight() / bitmap.getWidth()))),
                                newW);
                        // The old file is removed and the cropped image is written as JPEG at
                        // quality 80 to the same path, which the upload then reads.
                        cutCameraFile.delete();
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(realPath));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                        bos.close();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    // The key is temp.png, but postMultipart sends the File's own name and ignores
                    // the key.
                    formData.put(tempFileName, cutCameraFile);
                    uploadImages(formData);
                } else if (pendingCallback != null) {
                    pendingCallback.callback(-1, "", null);
                }
            }
            break;
            case 102: {
                pickedUri = data.getData();
                Bitmap bitmap = loadBitmap(activity, pickedUri);
                String realPath = getRealPathFromUri(activity, pickedUri);
                // Unlike the camera branch, the picked image is written as a new file in the cache
                // directory and the original is left alone; that new file is both uploaded and
                // returned.
                avatarPath = saveRotatedBitmap(activity, bitmap, realPath);
                final Map<String, File> formData = new HashMap<String, File>();
                formData.put(tempFileName, avatarPath);
                uploadImages(formData);
            }
            break;
        }
        return avatarPath;
    }

    /**
     * Recreates temp.png in the camera cache directory, rotates and crops the same way as the
     * camera branch, and writes a PNG, for which the quality value 80 has no effect. The same File
     * is returned even after a failure has deleted it.
     */
    public static File saveRotatedBitmap(Activity activity, Bitmap bitmap, String realPath) {
        cameraFile = prepareFile(getCameraDir(activity), "temp.png");
        Log.i("cyc", "path: " + cameraFile.getAbsolutePath() + "   imageName:" + "temp.png");
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(Utils.getBitmapDegree(realPath));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            int newW = Math.min(bitmap.getHeight(), 1280);
            bitmap = Utils.createCenterCropBitmap(bitmap, Math.min(bitmap.getWidth(), (int) (((float) newW) / (bitmap.getHeight() / bitmap.getWidth()))), newW);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cameraFile));
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
            bos.flush();
            bos.close();
        } catch (Throwable e) {
            // A failed decode or write leaves no file, so the upload reports -1.
            e.printStackTrace();
            cameraFile.delete();
        }
        return cameraFile;
    }

    /**
     * Parses the reply as ResBase<AvatarInfo>. A null parse, a nonzero Code or a null Data reports
     * -1; success reports 0 with image_path as the message. The handler runs on the same pool
     * thread as the request.
     */
    private static void uploadImages(Map<String, File> filesMap) {
        String uri = "https://answer-api.example/api/v1/user/ai/avatar";
        postMultipart(uri, filesMap, new FbfCallback() {
            @Override
            public void callback(int code, String msg, Map<String, Object> data) {
                // The anonymous TypeToken subclass keeps the generic argument, so Gson knows Data
                // is an AvatarInfo.
                Type type = new TypeToken<ResBase<AvatarInfo>>() {}.getType();
                ResBase<AvatarInfo> res = JsonUtils.fromJson(msg, type);
                if (res == null || res.Code != 0 || res.Data == null) {
                    if (pendingCallback != null) {
                        pendingCallback.callback(-1, "", null);
                    }
                    return;
                }
                AvatarInfo avatarData = res.Data;
                if (pendingCallback != null) {
                    pendingCallback.callback(0, avatarData.image_path, null);
                }
            }
        });
    }

    /**
     * Reads the MediaStore DATA column. Returns null when the query yields no cursor, lacks the
     * column, or has no rows.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column_index < 0 ? null : cursor.getString(column_index);
        } finally {
            // The finally block closes the cursor on every return path, including the early null
            // return.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the same 400-edge sampling as loadBitmap, but reads from a file path.
     */
    public static Bitmap decodeSampledFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // The bounds pass fills only outWidth and outHeight and returns no pixels.
        BitmapFactory.decodeFile(path, options);
        int DEFAULT_EDGE_LENGTH = 400;
        int sample = 1;
        if (options.outHeight > DEFAULT_EDGE_LENGTH || options.outWidth > DEFAULT_EDGE_LENGTH) {
            sample = Math.round(options.outHeight / (float) DEFAULT_EDGE_LENGTH);
            int sample2 = Math.round(options.outWidth / (float) DEFAULT_EDGE_LENGTH);
            sample = sample < sample2 ? sample : sample2;
        }
        Log.i("cyc", "缩放倍数：" + sample);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // The copy yields an immutable ARGB_8888 bitmap; a failed decode returns null.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Queues the request on ThreadUtils' pool and returns at once. Each map entry becomes one part
     * named file with Content-Type image/jpeg. After the parts comes the closing boundary, and
     * then the reply is read.
     */
    public static void postMultipart(String urlPath, Map<String, File> filesMap, FbfCallback callback) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh UUID for each request separates the parts.
                    String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
                    String PREFIX = "--";
                    String LINE_END = "\r\n";
                    String MULTIPART_FORM_DATA = "multipart/form-data"; // 内容类型

                    URL url = new URL(urlPath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only a read timeout of 5 seconds is set; connecting uses the connection's
                    // default.
                    conn.setReadTimeout(5 * 1000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("connection", "keep-alive");
                    conn.setRequestProperty("Charsert", "UTF-8");
                    // The Authorization header carries AppConfig.label unchanged.
                    conn.setRequestProperty("Authorization", AppConfig.label);
                    conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                    // 文件添加
                    if (filesMap != null) {
                        // Each part is two dashes, the boundary, CRLF, the Content-Disposition and
                        // Content-Type lines, a blank line, the raw file bytes and a final CRLF.
                        for (Map.Entry<String, File> file : filesMap.entrySet()) {
                            String fileName = file.getValue().getName();
                            StringBuffer sbFileHeader = new StringBuffer();
                            sbFileHeader.append(PREFIX)
                                    .append(BOUNDARY)
                                    .append(LINE_END)
                                    .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(fileName).append("\"").append(LINE_END)
                                    .append("Content-Type: image/jpeg").append(LINE_END)
                                    .append(LINE_END);
                            // getBytes uses the platform default charset, and the file name is
                            // included in these bytes.
                            dos.write(sbFileHeader.toString().getBytes());
                            try (InputStream is = new FileInputStream(file.getValue())) {
                                byte[] bytes = new byte[1024];
                                int len = 0;
                                while ((len = is.read(bytes)) != -1) {
                                    dos.write(bytes, 0, len);
                                }
                            }
                            dos.write(LINE_END.getBytes());
                        }
                        // The closing delimiter is two dashes, the boundary, two dashes, then
                        // CRLF.
                        byte[] LINE_ENDS = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                        dos.write(LINE_ENDS);
                        dos.flush();

                        //获取数据
                        int res = conn.getResponseCode();
                        StringBuilder sb = new StringBuilder();
                        // The body is read only on status 200; any other status leaves sb empty.
                        if (res == 200) {
                            InputStream in = conn.getInputStream();
                            int ch;
                            while ((ch = in.read()) != -1) {
                                sb.append((char) ch);
                            }
                            Log.d("SelectImgHelper", "状态码：" + res);
                        } else {
                            Log.d("SelectImgHelper", "状态码：" + res);
                        }
                        Log.d("SelectImgHelper", "====result：" + sb.toString());
                        dos.close();
                        conn.disconnect();
                        // Code 0 is reported whenever the exchange completes, even for a non-200
                        // status with an empty body; uploadImages decides success from the parsed
                        // JSON.
                        if (callback != null) {
                            callback.callback(0, sb.toString(), null);
                        }
                    }
                } catch (Throwable throwable) {
                    // Any throw, including a missing file or a network error, skips callback and
                    // sends -1 straight to pendingCallback.
                    throwable.printStackTrace();
                    if (pendingCallback != null) {
                        pendingCallback.callback(-1, "", null);
                    }
                }
            }
        });

    }

    /**
     * The Gson target for the reply's Data; uploadImages passes only image_path to the caller.
     */
    public static class AvatarInfo implements Serializable {
        public String image_url;
        public String image_path;
    }
}
