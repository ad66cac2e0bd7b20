/*
 * Stand-in for XUpdate (com.xuexiang.xupdate, obfuscated names kept), which no registry serves
 * under these names: a small working update check, prompt, download and install.
 */
package com.xuexiang.xupdate.utils;

import android.text.TextUtils;

import java.io.File;

public final class e {
    public static File b(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path);
    }
}
