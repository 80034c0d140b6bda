/*
 * Callback contract that hands an untyped ArrayList back to the caller once the list is ready.
 */
package com.Dalvanex.app.library.interfaces;

import java.util.ArrayList;

public interface AsyncArrayListReceiver {
    public void onReceivedArrayList(ArrayList arrList);
}
