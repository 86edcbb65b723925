package com.v88.portal;

import android.app.Application;

/** نقطهٔ شروع اجرای برنامه */
public final class V88App extends Application {

}
