/*
 * Sets up the process when the application's base context is attached: stores the application in a
 * static field, runs the loader entry, sets an error mode, starts error reporting, then calls an
 * empty hook.
 */
package com.galratix.games.loststories;

import android.app.Application;
import android.content.Context;

import util001.framework.load;
import util001.notification.ErrReport;
import util001.notification.ErrUtil;

public class EntryApplication extends Application {
    /**
     * Assigned in attachBaseContext, so it stays null until the application object is attached.
     */
    public static Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mContext = this;
        // Runs before ErrReport.start, so nothing this step does happens while error reporting is
        // running.
        load.entry();
        ErrUtil.optMode = 0;
        ErrReport.start(this);
        xinitx0_0_00();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void xinitx0_0_00() {
    }

}
