package se.lanteno.dynapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.r;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;

/**
 * Tells a list view when the read state of its items, or the unread count of a list it shows,
 * has changed.
 */
public abstract class UnreadCountHandler extends BroadcastReceiver {

    private final Set<String> items = new HashSet<String>();

    private final Set<String> lists = new HashSet<String>();

    private boolean registered = false;

    /**
     * @param lists the shown lists whose unread count changed
     */
    public abstract void countChanged(Set<String> lists);

    public abstract void itemStateChanged(String item);

    /**
     * Calling register twice does nothing.
     */
    public void register(Context context) {
        if (!registered) {
            r.a(context).a(this, new IntentFilter(UnreadCountManager.ACTION_CHANGED));
            registered = true;
        }
    }

    public void unregister(Context context) {
        if (registered) {
            r.a(context).a(this);
            registered = false;
        }
    }

    public void clear() {
        items.clear();
        lists.clear();
    }

    /**
     * Tracks the items of the "unread" badges of the list, the lists of its "unreadcount" badges,
     * and the list itself, named by the configuration's "content", whose items are recorded with
     * the UnreadCountManager.
     */
    public void addContentList(Context context, JSONObject config, ContentList list) {
        JSONObject badge = config != null ? config.optJSONObject("itembadge") : null;
        if (badge == null || list == null) {
            return;
        }
        Set<String> unread = new HashSet<String>();
        for (int i = 0; i < list.size(); i++) {
            Content item = list.get(i);
            BadgeType type = BadgeType.resolve(ValueResolver.getValue(context, badge.optString("type"), item));
            String value = ValueResolver.getValue(context, badge.optString("value"), item);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            if (type == BadgeType.UNREAD) {
                unread.add(value);
            } else if (type == BadgeType.UNREADCOUNT) {
                lists.add(value);
            }
        }
        items.addAll(unread);
        String name = config.optString("content", null);
        if (!TextUtils.isEmpty(name)) {
            lists.add(name);
            UnreadCountManager.getInstance(context).setItems(name, unread);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Set<String> changedLists = new HashSet<String>(intent.getStringArrayListExtra("lists"));
        changedLists.retainAll(lists);
        if (!changedLists.isEmpty()) {
            countChanged(changedLists);
        }
        for (String item : intent.getStringArrayListExtra("items")) {
            if (items.contains(item)) {
                itemStateChanged(item);
            }
        }
    }
}
