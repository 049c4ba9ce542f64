/*
 * Checks that ElvanoHandler.init rejects an empty string and accepts an sdk_list JSON. Also checks
 * that getValue looks up a collected extr value by the map's "key" entry and returns null when
 * that entry is absent.
 */
package com.elvano.bcore.module.elvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ElvanoHandlerTest {
    @Test
    public void initKeepsEveryExtrValueAndGetValueReadsItByKey() {
        ElvanoHandler h = ElvanoHandler.getInstance();
        assertFalse(h.init(""));
        assertTrue(h.init("{\"sdk_list\":[{\"name\":\"a\",\"extr\":{\"appid\":\"x1\",\"level\":3}},{\"name\":\"b\"},"
                + "{\"extr\":{\"appid\":\"x2\"}}]}"));
        // The first and third entries both set appid, and the later "x2" is returned. The entry
        // without extr causes no failure, and the number 3 comes back as "3".
        assertEquals("x2", h.getValue(Map.of("key", "appid")));
        assertEquals("3", h.getValue(Map.of("key", "level")));
        assertNull(h.getValue(Map.of("other", "appid")));
    }
}
