/*
 * Declares an empty activity that adds nothing to the platform Activity.
 */
package com.quasanix.iweather;

import android.app.Activity;

public class FileActivity extends Activity {

}
