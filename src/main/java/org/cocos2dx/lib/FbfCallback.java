/*
 * A single result callback carrying a status code, a message and optional extra data, which
 * callers here often pass as null.
 */
package org.cocos2dx.lib;

import java.util.Map;

public interface FbfCallback {
    void callback(int code, String msg, Map<String, Object> data);
}
