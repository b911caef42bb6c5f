/*
 * Checks under Robolectric that the manifest's application class is GApp and that its start-up
 * filled in the static fields that other code reads.
 */
package com.galnero;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GAppTest {

    @Test
    public void applicationFromTheManifestRunsItsWholeSetUp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GApp);
        // refWatcher is set right before the last step, the X5 pre-init.
        assertNotNull(GApp.getRefWatcher());
        // Non-null paths and a non-null user agent show that the earlier set-up steps ran as well.
        assertNotNull(GApp.DOWNLOAD_APP_PATH);
        assertNotNull(GApp.UserAgent);
    }
}
