/*
 * Before each test, gives every subclass a fresh phone: the in-memory call log and contacts
 * providers from PhoneData, an AsyncTask executor that runs work inline, and a SIM country of
 * India. Background work therefore finishes inside the call that starts it, but its results still
 * post to the main looper, where they wait until idle() drains it.
 */
package com.dravilix.calldetailscreen;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the phone's call log and contacts providers are installed, background tasks
 * run at once on the calling thread, and the SIM country is India.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        // Each install makes a new empty database, so calls added in one test never reach the
        // next.
        PhoneData.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
    }

    /** Runs what the main thread has queued, background results included. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
