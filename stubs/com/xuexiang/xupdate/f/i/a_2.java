/*
 * Stand-in for XUpdate (com.xuexiang.xupdate, obfuscated names kept), which no registry serves
 * under these names: a small working update check, prompt, download and install.
 */
package com.xuexiang.xupdate.f.i;

import com.xuexiang.xupdate.entity.UpdateEntity;

/** Turns the update server's reply into an UpdateEntity, or null. */
public interface a_2 {
    UpdateEntity a(String content) throws Exception;
}
