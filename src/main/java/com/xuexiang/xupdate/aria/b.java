/*
 * File path helpers: join a directory and a file name with exactly one separator, and make sure a
 * directory exists, creating it when needed.
 */
package com.xuexiang.xupdate.aria;

import android.text.TextUtils;

import com.xuexiang.xupdate.utils.e;

import java.io.File;

final class b {
    // 目录与文件名拼接
    public static String a(String dirPath, String fileName) {
        // For example, a("/sdcard/dl", "app.apk") gives "/sdcard/dl/app.apk". An empty directory
        // gives the file name alone.
        return b(dirPath) + fileName;
    }

    // 保证路径以分隔符结尾
    public static String b(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        } else {
            // The trimmed path is used when a separator is added. A path whose trimmed form
            // already ends with the separator is returned as given, surrounding spaces included.
            return !dirPath.trim().endsWith(File.separator) ? dirPath.trim() + File.separator : dirPath;
        }
    }

    public static boolean a(String dirPath) {
        // The File overload receives e.b(dirPath), so a null from e.b gives false.
        return a(e.b(dirPath));
    }

    // 目录存在返回 true，不存在则尝试创建
    public static boolean a(File dir) {
        if (dir == null) {
            return false;
        } else {
            // An existing plain file at the path gives false. A missing directory is created
            // together with any missing parents, and the mkdirs result is returned.
            return dir.exists() ? dir.isDirectory() : dir.mkdirs();
        }
    }
}
