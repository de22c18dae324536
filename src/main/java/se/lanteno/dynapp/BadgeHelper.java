package se.lanteno.dynapp;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Themes and updates the badge views, ids badge and badgeText, of a cell.
 */
public final class BadgeHelper {

    private BadgeHelper() {
    }

    /**
     * Uses the theme's "badge" background and "badgeText" color and font where the theme has
     * them.
     */
    public static void theme(ViewGroup badgeWrapper, Theme theme) {
        View badge = badgeWrapper.findViewById(R.id.badge);
        TextView text = (TextView) badgeWrapper.findViewById(R.id.badgeText);
        if (badge != null && theme.hasColor("badge")) {
            UI.setBackground(badge, theme.getBackground(badgeWrapper.getContext(), "badge"));
        }
        if (text != null) {
            if (theme.hasColor("badgeText")) {
                text.setTextColor(theme.getColor("badgeText"));
            }
            theme.setFont(text, "badgeText");
        }
    }

    /**
     * Shows or hides the badge for the type and value; a non-empty override replaces the text
     * shown.
     */
    public static void update(View cell, BadgeType type, String value, String override) {
        View badge = cell.findViewById(R.id.badge);
        TextView text = (TextView) cell.findViewById(R.id.badgeText);
        if (badge == null) {
            return;
        }
        String shown = null;
        switch (type) {
            case TEXT:
                shown = value;
                break;
            case COUNT:
                shown = count(value);
                break;
            case UNREAD:
                shown = !TextUtils.isEmpty(value) && UnreadCountManager.getInstance(cell.getContext()).isUnread(value) ? "" : null;
                break;
            case UNREADCOUNT:
                shown = TextUtils.isEmpty(value) ? null : count("" + UnreadCountManager.getInstance(cell.getContext()).getUnreadCount(value));
                break;
            default:
                break;
        }
        boolean visible = shown != null && (type == BadgeType.UNREAD || shown.length() > 0);
        badge.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (text != null) {
            text.setText(visible && !TextUtils.isEmpty(override) ? override : shown);
        }
    }

    /**
     * @return the number if it is above zero, otherwise null
     */
    private static String count(String value) {
        try {
            return value != null && Integer.parseInt(value.trim()) > 0 ? value.trim() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
