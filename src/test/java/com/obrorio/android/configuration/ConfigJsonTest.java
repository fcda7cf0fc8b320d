/*
 * Checks the configuration nodes under Robolectric: change notices with their dotted path, caching
 * of children, what set returns, and how bad JSON and filtering behave. Each test records notices
 * in heard as path:key=value.
 */
package com.obrorio.android.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigJsonTest {
    private final List<String> heard = new ArrayList<>();

    private ConfigJson listenedTo(String json) throws Exception {
        ConfigJson root = new ConfigJson(json);
        // String.join on an empty path gives an empty string, so a change at the root reads as
        // :key=value with nothing before the colon.
        root.addOnChangeListener((path, key, value) -> heard.add(String.join(".", path) + ":" + key + "=" + value));
        return root;
    }

    @Test
    public void aNodeTellsItsListenersOfChangesAndCachesItsChildren() throws Exception {
        ConfigJson root = listenedTo("{\"a\": {\"b\": {}}}");
        ConfigJson a = (ConfigJson) root.getJson("a", null);
        assertSame(a, root.getJson("a", null));
        ConfigJson b = (ConfigJson) a.getJson("b", null);
        assertTrue(b.set("c", 1));
        // The second set of the same value changes nothing, so heard holds only the first notice.
        assertFalse(b.set("c", 1));
        assertEquals(List.of("a.b:c=1"), heard);
    }

    @Test
    public void setReportsAllButEmptyObjectsAndDropsTheCachedChild() throws Exception {
        ConfigJson root = listenedTo("{\"a\": {\"x\": 1}}");
        ConfigJson a = (ConfigJson) root.getJson("a", null);
        // set returns true for the empty object, yet the expected list has no notice for e, so
        // changes to empty objects go unreported.
        assertTrue(root.set("e", new JSONObject()));
        assertTrue(root.set("a", new JSONObject("{\"x\": 2}")));
        assertNotSame(a, root.getJson("a", null));
        assertEquals("2", root.getJson("a", null).getString("x", null));
        assertNull(root.getJson("n", null));
        // Even with a default of {}, a missing child gives null here, while DummyJson.getJson
        // would build a node from that default.
        assertNull(root.getJson("n", "{}"));
        root.set("n", new JSONObject("{\"y\": 3}"));
        assertNotNull(root.getJson("n", null));
        assertEquals(List.of(":a={\"x\":2}", ":n={\"y\":3}"), heard);
    }

    @Test
    public void badJsonGivesAnEmptyNodeThatSharesTheListeners() throws Exception {
        ConfigJson node = (ConfigJson) listenedTo("{}").factory("not json");
        assertTrue(node.names().isEmpty());
        // The node built from bad text still notifies the root's listener, with an empty path.
        node.set("k", "v");
        assertEquals(List.of(":k=v"), heard);
    }

    @Test
    public void cloneFilteredKeepsTheKeysTheFilterNames() throws Exception {
        JsonInterface clone = new DummyJson("{\"a\": {\"x\": 1, \"y\": 2}, \"b\": 3, \"c\": 4}")
                .cloneFiltered(new JSONObject("{\"a\": {\"x\": true}, \"b\": true, \"d\": true}"));
        assertEquals(Set.of("a", "b"), clone.names());
        assertEquals(Set.of("x"), clone.getJson("a", null).names());
        assertEquals("3", clone.getString("b", null));
    }
}
