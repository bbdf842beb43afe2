/*
 * An Activity subclass that adds no fields or behaviour of its own.
 */
package com.welderix.balancecar;

import android.app.Activity;

public class BaseActivity extends Activity {
}
