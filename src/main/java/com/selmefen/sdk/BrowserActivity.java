package com.selmefen.sdk;

import android.app.Activity;

public class BrowserActivity extends Activity {
}
