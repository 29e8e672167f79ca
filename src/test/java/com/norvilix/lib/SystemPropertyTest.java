/*
 * Checks that SystemProperty.LoadProperty fills its static fields from the test application's
 * resources. Also checks that its preference helpers store and return strings and ints, falling
 * back to a default when needed.
 */
package com.norvilix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemPropertyTest {
    @Before
    public void load() {
        // Runs before each test so the static fields read below are filled from this application's
        // resources.
        SystemProperty.LoadProperty(RuntimeEnvironment.getApplication());
    }

    @Test
    public void readsStringsAndBoolsFromResources() {
        assertEquals("com.norvilix.lib", SystemProperty._packageName);
        assertEquals("Norvilix", SystemProperty._appName);
        assertEquals("Settings", SystemProperty._permission_setting);
        assertEquals("The permission was refused. You can turn it on in Settings.", SystemProperty._permission_reject);
        // _facebookId has no value under these resources, while the boolean flags read true.
        assertNull(SystemProperty._facebookId);
        assertTrue(SystemProperty._showDebugLog);
        assertTrue(SystemProperty._has_setting_button);
    }

    @Test
    public void stringAndIntPreferencesWithDefaults() {
        // Keys never set give back the supplied default, for both the string and the int overload.
        assertEquals("none", SystemProperty.getAppPreferences("nickname", "none"));
        assertEquals(-1, SystemProperty.getAppPreferences("level", -1));

        SystemProperty.setAppPreferences("nickname", "Ada");
        // The overload is chosen by the value's type, so "level" is stored as an int and read back
        // as 12.
        SystemProperty.setAppPreferences("level", 12);
        assertEquals("Ada", SystemProperty.getAppPreferences("nickname", "none"));
        assertEquals(12, SystemProperty.getAppPreferences("level", -1));
        // a key kept as a string read as an int gives the default
        assertEquals(-1, SystemProperty.getAppPreferences("nickname", -1));
    }
}
