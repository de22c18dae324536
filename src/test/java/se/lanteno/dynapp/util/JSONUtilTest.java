/*
 * Checks JSONUtil.merge(override, base). The override wins key by key, nested objects merge the
 * same way, neither input is changed, and a null override gives back the base.
 */
package se.lanteno.dynapp.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

    /** As DynappCellBuilder lays an "android" or "tablet" override over a view. */
    @Test
    public void mergeLetsTheOverrideWinKeyByKeyAndChangesNeither() throws Exception {
        JSONObject view = new JSONObject("{\"type\":\"text\",\"padding\":4,\"theme\":{\"font\":\"body\",\"color\":\"000000\"}}");
        JSONObject android = new JSONObject("{\"padding\":8,\"theme\":{\"color\":\"FFFFFF\"}}");
        JSONObject merged = JSONUtil.merge(android, view);
        // The nested theme keeps font from view and takes color from the override, padding becomes
        // 8, and the key order follows view.
        assertEquals("{\"type\":\"text\",\"padding\":8,\"theme\":{\"font\":\"body\",\"color\":\"FFFFFF\"}}", merged.toString());
        assertEquals("{\"type\":\"text\",\"padding\":4,\"theme\":{\"font\":\"body\",\"color\":\"000000\"}}", view.toString());
        assertEquals("{\"padding\":8,\"theme\":{\"color\":\"FFFFFF\"}}", android.toString());
        assertEquals(view.toString(), JSONUtil.merge(null, view).toString());
    }
}
