/*
 * Checks under Robolectric that the application the manifest declares is an EntryApplication, and
 * that start-up leaves that very instance in EntryApplication.mContext; assertSame compares
 * identity, not equality.
 */
package com.galratix.games.loststories;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryApplicationTest {
    @Test
    public void appStartsFromItsManifest() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof EntryApplication);
        assertSame(application, EntryApplication.mContext);
    }
}
