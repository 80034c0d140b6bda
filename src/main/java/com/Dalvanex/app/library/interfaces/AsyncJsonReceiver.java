/*
 * Callback contract that hands a map of string keys to JSON objects back to the caller.
 */
package com.Dalvanex.app.library.interfaces;

import java.util.Map;

import org.json.JSONObject;

public interface AsyncJsonReceiver {
    public void onReceivedMap(Map<String, JSONObject> mapObject);
}
