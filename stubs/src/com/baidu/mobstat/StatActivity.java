package com.baidu.mobstat;

import android.app.Activity;

/**
 * Stand-in for the Baidu analytics SDK's StatActivity: a plain Activity that the older screens
 * extend; the statistics it would send are not kept.
 */
public class StatActivity extends Activity {
}
