/*
 * Stand-in for XUpdate (com.xuexiang.xupdate, obfuscated names kept), which no registry serves
 * under these names: a small working update check, prompt, download and install.
 */
package com.xuexiang.xupdate.easy.b;

import java.util.LinkedHashMap;
import java.util.Map;

/** The update config: request params, the reply's parser and the downloader. */
public class c {
    public final Map<String, Object> params = new LinkedHashMap<>();
    public com.xuexiang.xupdate.f.i.a_2 parser;
    public com.xuexiang.xupdate.aria.a_2 downloader;
    public boolean a;
    public boolean b;
    public boolean c;

    public static c r() {
        return new c();
    }

    public c a(boolean value) {
        a = value;
        return this;
    }

    public c b(boolean value) {
        b = value;
        return this;
    }

    public c c(boolean value) {
        c = value;
        return this;
    }

    public c a(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public c a(com.xuexiang.xupdate.f.i.a_2 parser) {
        this.parser = parser;
        return this;
    }

    public c a(com.xuexiang.xupdate.aria.a_2 downloader) {
        this.downloader = downloader;
        return this;
    }
}
