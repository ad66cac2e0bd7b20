/*
 * Stand-in for XUpdate (com.xuexiang.xupdate, obfuscated names kept), which no registry serves
 * under these names: a small working update check, prompt, download and install.
 */
package com.xuexiang.xupdate.easy.b;

import android.content.Context;

/** Gives the update config for a check. */
public interface b {
    c a(Context context);
}
