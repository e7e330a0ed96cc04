package com.selmefen.sdk;

import android.app.Activity;
import android.os.Handler;

public class AdActivity extends Activity {
    Handler handler;
    static boolean isActive() { return false; }
    static boolean isShowing() { return false; }
    static void setTaskMoved(boolean moved) { }
}
