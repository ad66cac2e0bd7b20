/*
 * Image helpers: one reads an image's EXIF rotation in degrees, and the other scales and crops a
 * bitmap to an exact size.
 */
package org.cocos2dx.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;

public class Utils {

    /**
     * The EXIF orientation of the image at path, in degrees; 0 when it has none or can't be read.
     */
    public static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Flipped and transposed orientations also fall to 0, so only pure rotations are
            // reported.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Scales bitmap to cover width x height and crops the middle.
     */
    public static Bitmap createCenterCropBitmap(Bitmap bitmap, int width, int height) {
        // The larger ratio makes both sides cover the target. A 60x30 bitmap into 30x30 gives
        // max(0.5, 1.0) = 1.0, so it stays 60x30.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centers the overflow; in that example x shifts by (30 - 60) / 2 = -15, cutting 15 pixels
        // off each side.
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        // The result is always a new ARGB_8888 bitmap, and the input is left as it was.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, null);
        return result;
    }
}
