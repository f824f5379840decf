/*
 * Checks that EPGAccountDatabase keeps one token per MAC address. query gives null for an unknown
 * MAC and a [MAC, token] list otherwise, and a second insert replaces the token. delete reports
 * true and removes the row.
 */
package com.brilalio.android.apps.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EPGAccountDatabaseTest {
    @Test
    public void tokenPerMacReplacedOnReinsertAndMissingMac() {
        EPGAccountDatabase db = EPGAccountDatabase.getInstance(RuntimeEnvironment.getApplication());
        String mac = "00:11:22:33:44:55";
        // Relies on the database starting without this MAC.
        assertNull(db.query(mac));
        db.insert(mac, "first");
        assertEquals(Arrays.asList(mac, "first"), db.query(mac));
        db.insert(mac, "second"); // pairing the same device again replaces its token
        assertEquals(Arrays.asList(mac, "second"), db.query(mac));
        assertTrue(db.delete(mac));
        assertNull(db.query(mac));
    }
}
