/*
 * Declares an activity that adds no behaviour to the base Activity.
 */
package com.Dalvanex.app;

import android.app.Activity;

public class AutomaticPhotoActivity extends Activity {
}
