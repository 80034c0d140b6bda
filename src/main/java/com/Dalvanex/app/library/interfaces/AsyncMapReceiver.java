/*
 * Callback contract that hands a string-to-string result map back to the caller.
 */
package com.Dalvanex.app.library.interfaces;

import java.util.Map;

public interface AsyncMapReceiver {
    public void onReceivedMap(Map<String, String> results);
}
