/*
 * Checks under Robolectric that the app's string resources load, by reading app_name through the
 * application context.
 */
package com.brirefen.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appResourcesComeFromAapt() {
        assertEquals("Echo", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
