package se.lanteno.dynapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.r;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps which items have been read, and which items each list has, in the preferences. An item
 * is unread until it is marked read; the unread count of a list is the number of its unread
 * items. Changes are broadcast to the UnreadCountHandlers.
 */
public class UnreadCountManager {

    static final String ACTION_CHANGED = "se.lanteno.dynapp.UnreadCountChanged";

    private static final String READ = "read";

    private static final String LIST = "list.";

    private static UnreadCountManager instance;

    private final Context context;

    private final SharedPreferences preferences;

    private UnreadCountManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("dynapp_unread", Context.MODE_PRIVATE);
    }

    public static synchronized UnreadCountManager getInstance(Context context) {
        if (instance == null) {
            instance = new UnreadCountManager(context);
        }
        return instance;
    }

    public synchronized boolean isUnread(String item) {
        return !preferences.getStringSet(READ, Collections.<String>emptySet()).contains(item);
    }

    public synchronized int getUnreadCount(String list) {
        int count = 0;
        for (String item : preferences.getStringSet(LIST + list, Collections.<String>emptySet())) {
            if (isUnread(item)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Records the items of a list, as shown by the list.
     */
    synchronized void setItems(String list, Set<String> items) {
        preferences.edit().putStringSet(LIST + list, new HashSet<String>(items)).apply();
    }

    public void markItemRead(String item) {
        setRead(Collections.singleton(item), true);
        broadcast(Collections.singleton(item), listsOf(item));
    }

    public void markItemUnread(String item) {
        setRead(Collections.singleton(item), false);
        broadcast(Collections.singleton(item), listsOf(item));
    }

    /**
     * Marks every item of the list read.
     */
    public void resetUnreadCount(String list) {
        setRead(preferences.getStringSet(LIST + list, Collections.<String>emptySet()), true);
        broadcast(Collections.<String>emptySet(), Collections.singleton(list));
    }

    private synchronized void setRead(Collection<String> items, boolean read) {
        Set<String> readItems = new HashSet<String>(preferences.getStringSet(READ, Collections.<String>emptySet()));
        if (read) {
            readItems.addAll(items);
        } else {
            readItems.removeAll(items);
        }
        preferences.edit().putStringSet(READ, readItems).apply();
    }

    private synchronized Set<String> listsOf(String item) {
        Set<String> lists = new HashSet<String>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(LIST) && ((Set) entry.getValue()).contains(item)) {
                lists.add(entry.getKey().substring(LIST.length()));
            }
        }
        return lists;
    }

    private void broadcast(Set<String> items, Set<String> lists) {
        Intent intent = new Intent(ACTION_CHANGED);
        intent.putStringArrayListExtra("items", new ArrayList<String>(items));
        intent.putStringArrayListExtra("lists", new ArrayList<String>(lists));
        r.a(context).a(intent);
    }
}
