/*
 * Checks how an Action is built and carried between activities. Values resolved from JSON against
 * a selection must survive being written to and read from a Parcel. An action too large for the
 * intent must still reach the next activity by another route.
 */
package se.lanteno.dynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.host.Host;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void actionFromJsonKeepsItsResolvedValuesThroughAParcel() throws Exception {
        Bundle extra = new Bundle();
        extra.putBoolean("isRoot", true);
        // "$id" and "$title" are resolved from the JSONContent selection at build time, so the
        // parcelled copy carries "7" and "Seven" rather than the placeholders.
        Action action = new Action.Builder().fromJson(app, new JSONObject("{\"action\":\"view-list\",\"parameter\":\"$id\","
                + "\"title\":\"$title\",\"config\":{\"title\":\"Items\"},\"affinity\":\"detail\",\"confirm\":\"Sure?\"}"),
                new JSONContent("{\"id\":\"7\",\"title\":\"Seven\"}")).setExtra(extra).build(app);
        Parcel parcel = Parcel.obtain();
        action.writeToParcel(parcel, 0);
        // The read position must be reset to the start, or createFromParcel would begin reading at
        // the end of the written data.
        parcel.setDataPosition(0);
        Action copy = Action.CREATOR.createFromParcel(parcel);
        assertEquals("view-list", copy.getAction());
        assertEquals("7", copy.getParameter());
        assertEquals("Seven", copy.getTitle());
        assertEquals(ViewAffinity.DETAIL, copy.getAffinity());
        assertEquals("Items", copy.getConfiguration(null).getString("title"));
        assertEquals("Seven", copy.getSelectionAsJSONObject().getString("title"));
        assertTrue(copy.getExtra().getBoolean("isRoot"));
        // the name may come under "type"; a view without an affinity gets its view's default
        Action typed = new Action.Builder().fromJson(app, new JSONObject("{\"type\":\"view-list\"}"), null).build(app);
        assertEquals("view-list", typed.getAction());
        assertEquals(ViewAffinity.MASTER, typed.getAffinity());
    }

    @Test
    public void largeActionIsHandedOverToTheNextActivity() throws Exception {
        Host host = new Host();
        Activity root = host.launchApp();
        // A title of 100001 characters makes the action large. The test then expects no
        // "fullAction" extra on the started intent, and the action reaches the new activity under
        // the intent's "handoverAction" key.
        String title = String.join("", Collections.nCopies(100001, "x"));
        new Action.Builder().setAction("view-list").setParameter("config-items.json").setTitle(title).build(root).handle(root);
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertNull(intent.getParcelableExtra("fullAction"));
        host.settle();
        assertNotSame(root, host.top());
        List<String> texts = Host.texts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("One"));
        // Once the new activity has taken the action, its handover entry is gone.
        assertNull(ActionHandover.get(intent.getStringExtra("handoverAction")));
    }
}
