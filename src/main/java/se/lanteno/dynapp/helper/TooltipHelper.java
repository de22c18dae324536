package se.lanteno.dynapp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.JSONContentList;

/**
 * Static helpers for tooltip content, binders, placement, dismissal, display limits and slide
 * animations. Usage counters live in the "tooltips.usage" preferences.
 */
public class TooltipHelper {

    static final String TAG = TooltipHelper.class.getSimpleName();
    /**
     * Created on first use. Each key's element stays for the life of the process and is shared by
     * all callers.
     */
    private static Map<String, TooltipElement> tooltipsUsed;

    /**
     * Interpret the input as a json content list.
     *
     * @param content
     *            the content
     * @param itemContentKey
     *            the key used if the content is a json object
     * @return a ContentList implementation, or null if input doesn't appear to be a json array or a json object.
     */
    public static ContentList interpretStringAsContentList(String content, String itemContentKey) throws JSONException {
        // Only the first character decides the format, so leading whitespace gives null. An object
        // must hold an array under itemContentKey, or this throws. content must be non-null.
        if (content.startsWith("{")) {
            JSONObject contentObject = new JSONObject(content);
            if (!TextUtils.isEmpty(itemContentKey)) {
                JSONArray jsonContentList = contentObject.optJSONArray(itemContentKey);
                if (jsonContentList != null) {
                    return new JSONContentList(jsonContentList);
                }
            }
            throw new JSONException("Could not read content");
        } else if (content.startsWith("[")) {
            JSONArray jsonArray = new JSONArray(content);
            return new JSONContentList(jsonArray);
        }
        return null;
    }

    /**
     * Load content for a tooltip.
     *
     * @param jsonTooltipInfo
     *            a json object containing the tooltip information
     * @param dataProvider
     *            a data provider used to load the content, in case the content key points to a resource
     * @return a content list or null if input is not valid json
     */
    public static ContentList loadTooltipContent(JSONObject jsonTooltipInfo, DataProvider dataProvider) {
        String contentKey = jsonTooltipInfo.optString("content");
        if (!TextUtils.isEmpty(contentKey)) {
            try {

                String itemKey = jsonTooltipInfo.optString("itemcontentkey", "items");
                // The key is first tried as inline JSON. On null it is treated as a resource name
                // and loaded. A loaded resource that is neither an object nor an array still gives
                // null.
                ContentList contentList = interpretStringAsContentList(contentKey, itemKey);
                if (contentList == null) {
                    String loadedContent = dataProvider.getString(contentKey);
                    contentList = interpretStringAsContentList(loadedContent, itemKey);
                }
                return contentList;
            } catch (JSONException e) {
                Log.e(TAG, "Could not read content for tooltip", e);
            } catch (IOException e) {
                Log.e(TAG, "Could not read data resource " + contentKey, e);
            }
        } else {
            return null;
        }
        // Reached after a logged read or parse error. Callers must handle null.
        return null;
    }

    /**
     * Get a default tooltip binder.
     *
     * @param context
     *            the context
     * @param content
     *            the content used in the binder
     * @param jsonTooltipInfo
     *            a json object containing information needed for the binder
     * @param showDefaultIcon
     *            if false an icon binding using iconName is added, if true no icon binding is added
     * @param iconName
     *            name of the icon to use when showDefaultIcon is false
     * @return the binder
     */
    public static ContentBinder getDefaultTooltipBinder(Context context, Content content, JSONObject jsonTooltipInfo, boolean showDefaultIcon,
            String iconName) {
        ContentBinder defaultBinding;
        try {
            JSONArray bindArray = new JSONArray();
            if (!showDefaultIcon){
                JSONObject iconBinding = new JSONObject();
                iconBinding.put("view", "icon");

                JSONObject source = new JSONObject();
                source.put("type", "literal");
                source.put("value", iconName);

                iconBinding.put("source", source);

                bindArray.put(iconBinding);
            }
                
            JSONObject messageBinding = new JSONObject();
            messageBinding.put("view", "message");
            JSONObject source = new JSONObject();
            source.put("type", "literal");
            // The message is resolved now against the content and bound as a literal value.
            String message = ValueResolver.getValue(context, jsonTooltipInfo.optString("message"), content);
            source.put("value", message);

            messageBinding.put("source", source);

            bindArray.put(messageBinding);

            defaultBinding = new ContentBinder(bindArray);
        } catch (JSONException e) {
            Log.e(TAG, "Could not create binding for tooltip", e);
            // On failure an empty binder is returned, never null.
            defaultBinding = new ContentBinder(new JSONArray());
        }
        return defaultBinding;
    }

    /**
     * Get the gravity of the tooltip.
     *
     * @param tooltipArgs
     *            a json object that contains information about the tooltip
     * @return bottom, horizontally centered gravity if the position information is "bottom" in tooltipArgs, top, horizontally centered gravity
     *         otherwise
     */
    public static int getTooltipLayoutGravity(JSONObject tooltipArgs) {
        String position = getTooltipPosition(tooltipArgs);
        if ("bottom".equals(position)) {
            return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else {
            return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
    }

    /**
     * Get the position of the tooltip.
     *
     * @param tooltipArgs
     *            a json object that contains information about the tooltip position
     * @return the position value, or an empty string if none is set
     */
    private static String getTooltipPosition(JSONObject tooltipArgs) {
        return tooltipArgs.optString("position");
    }

    /**
     * Set actions for a tooltip.
     *
     * @param context
     *            the context
     * @param tooltipArgs
     *            a json object containing the tooltip positional arguments
     * @param content
     *            the content of the tooltip
     * @param showDismissButton
     *            not used, the dismiss button depends on the dismiss type in tooltipArgs
     * @param toAnimate
     *            the view that should respond to the actions
     * @param layoutToAddSubView
     *            the layout of the tooltip, animated out on dismiss and used for the dismiss button
     */
    public static void setTooltipActions(final Context context, final JSONObject tooltipArgs, final Content content, boolean showDismissButton,
            final View toAnimate, final ViewGroup layoutToAddSubView) {

        // With dismisstype "delay" the tooltip slides out on its own after "delaytimeout" seconds
        // (default 15 gives 15000 ms), and taps never close it.
        boolean hasDismissedActionAutomatically = "delay".equals(tooltipArgs.optString("dismisstype"));

        if (hasDismissedActionAutomatically) {
            int delayTimeout = tooltipArgs.optInt("delaytimeout", 15) * 1000;
            new CountDownTimer(delayTimeout, delayTimeout) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    slideOutWithAnimation(layoutToAddSubView, tooltipArgs);
                }
            }.start();
        }
        final boolean shouldTapToClose = !hasDismissedActionAutomatically;

        final JSONObject action = tooltipArgs.optJSONObject("action");
        // The close button is added only when a tap runs an action, since the tap can then no
        // longer close the tooltip.
        if (shouldTapToClose && action != null) {
            addDismissButton(context, layoutToAddSubView, tooltipArgs);
        }

        toAnimate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An action takes precedence over closing. With delay dismissal and no action,
                // taps do nothing.
                if (action != null) {
                    new Action.Builder().fromJson(context, action, content).buildAndHandle(v.getContext());
                } else if (shouldTapToClose) {
                    slideOutWithAnimation(layoutToAddSubView, tooltipArgs);
                }
            }
        });
        
        // The onshow action runs as soon as actions are set up, whatever the dismiss type.
        JSONObject onShowAction = tooltipArgs.optJSONObject("onshow");
        if(onShowAction != null){
        	new Action.Builder().fromJson(context, onShowAction, content).buildAndHandle(context);
        }
    }

    /**
     * Add a button that hides the popup. The button is placed in the top right corner of the layout.
     *
     * @param context
     *            the context
     * @param layoutToAddButtonOn
     *            the tooltip layout to add the button to
     * @param tooltipPositionArgs
     *            a json object containing the tooltip positional arguments
     */
    private static void addDismissButton(Context context, final ViewGroup layoutToAddButtonOn, final JSONObject tooltipPositionArgs) {

        ImageView closeImage = new ImageView(context);
        Theme theme = ThemeBuilder.getInstance(context);

        try {
            Drawable imageForKey = theme.getThemeImage(context, "tooltipCloseIcon");
            closeImage.setImageDrawable(imageForKey);
        } catch (IOException e) {
            Log.e(TAG, "Could not load image for key: tooltipCloseIcon", e);
        }

        // The close button is a 48dp square at the top right. Its padding is 15dp left and bottom
        // and 5dp top and right, which pushes the icon toward the corner.
        final int bottomRightFrameSize = UI.dpToPx(context, 48);
        final int padding = UI.dpToPx(context, 15);
        final int paddingRight = UI.dpToPx(context, 5);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bottomRightFrameSize, bottomRightFrameSize, Gravity.TOP | Gravity.RIGHT);
        closeImage.setLayoutParams(lp);

        closeImage.setPadding(padding, paddingRight, paddingRight, padding);
        closeImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        layoutToAddButtonOn.addView(closeImage);
        closeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slideOutWithAnimation(layoutToAddButtonOn, tooltipPositionArgs);
            }
        });
    }

    /**
     * Get tooltip element for a key from persistance, if the element doesn't exists a new will be created. The element is cached in a map.
     *
     * @param context
     *            the context
     * @param key
     *            the key to retrieve the tooltip element with
     * @return the retrieved or created tooltip element
     */
    private static TooltipElement get(Context context, String key) {

        if (tooltipsUsed == null) {
            tooltipsUsed = new HashMap<String, TooltipElement>();
        }

        SharedPreferences infoPreferences = context.getSharedPreferences("tooltips.usage", Context.MODE_PRIVATE);

        // Preferences are read only on the first request for a key. Later calls return the cached
        // element.
        if (!tooltipsUsed.containsKey(key)) {
            tooltipsUsed.put(key, new TooltipElement(infoPreferences, key));
        }
        // return from memory now
        return tooltipsUsed.get(key);
    }

    /**
     * Check if the tooltip with key should be shown. Shouldn't show if tooltip has been shown too many times.
     *
     * @param context
     *            the context
     * @param key
     *            the key
     * @param numberOfDisplays
     *            the number of times this tooltip should be displayed
     * @param frequency
     *            valid frequencies are "once", "day", "week" and "month". The numberOfDisplays is the max number of times the tooltip should be shown
     *            within the given frequency
     * @return true if the tooltip should be shown, false otherwise
     */
    public static boolean shouldShow(Context context, String key, int numberOfDisplays, String frequency) {
        TooltipElement storedTooltipElement = get(context, key);

        // "once" never resets the count, so the tooltip is shown numberOfDisplays times in total.
        if (!"once".equals(frequency)) {
            Calendar earliestAllowedDate = Calendar.getInstance();

            if ("month".equals(frequency)) {
                earliestAllowedDate.add(Calendar.MONTH, -1);
            } else if ("week".equals(frequency)) {
                earliestAllowedDate.add(Calendar.DAY_OF_YEAR, -7);
            } else if ("day".equals(frequency)) {
                earliestAllowedDate.add(Calendar.DAY_OF_YEAR, -1);
            } else {
                // missing frequency
                Log.e(TAG, "Invalid value for key: showfrequency");
                // An unknown frequency never shows the tooltip, and nothing is persisted.
                return false;
            }
            Calendar nowCalendar = Calendar.getInstance();
            long nowMillis = System.currentTimeMillis();
            // Both values are epoch milliseconds, so the difference is only the time between the
            // two clock reads. The window start is about now minus one period.
            long localTimeChange = nowMillis - nowCalendar.getTimeInMillis();
            long earliestAllowedDateInMillis = earliestAllowedDate.getTimeInMillis() + localTimeChange;
            // This is a rolling window from the last reset, not a calendar period. For "day", a
            // reset 30 hours ago restarts the count at 0 and the window at now.
            if (storedTooltipElement.getLastReset() < earliestAllowedDateInMillis) {
                // already passed
                storedTooltipElement.setLastReset(nowMillis);
                storedTooltipElement.setCount(0);
            }
        }

        // The count grows only when the tooltip is shown. A numberOfDisplays of 0 or less never
        // shows it.
        if (storedTooltipElement.getCount() < numberOfDisplays) {
            storedTooltipElement.setCount(storedTooltipElement.getCount() + 1);
            storedTooltipElement.persist(context, key);
        } else {
            // limit reached, nothing more to show
            storedTooltipElement.persist(context, key);
            return false;
        }
        return true;
    }

    /**
     * Get the next index to display in the tooltip.
     * 
     * @param context
     *            the context
     * @param tooltipPositionArgs
     *            a json object used to get the selection preference from, if not set to random a sequential order will be used.
     * @param contentLength
     *            length of the content
     * @return the next index to display
     */
    public static int getNextDisplayedIndex(Context context, JSONObject tooltipPositionArgs, int contentLength) {
        // Selection is random only for "random", otherwise sequential. Sequential order needs a
        // key, which falls back to the message.
        boolean isRandom = "random".equals(tooltipPositionArgs.optString("selection"));
        String key = tooltipPositionArgs.optString("key");
        if(TextUtils.isEmpty(key)){
        	key = tooltipPositionArgs.optString("message");
        }

        int indexToDisplay;

        if (isRandom) {
            // contentLength must be positive, or nextInt throws.
            indexToDisplay = new Random().nextInt(contentLength);
        } else {
            if (TextUtils.isEmpty(key)) {
                Log.e(TAG, "No key for tooltip!");
                indexToDisplay = 0;
            } else {
                TooltipElement element = get(context, key);

                // lastIndexUsed starts at -1, so sequential display begins at 0 and wraps: with
                // length 3 it runs 0, 1, 2, 0.
                int lastIndex = element.getLastIndexUsed() + 1;
                if (lastIndex < contentLength) {
                    // ok
                    indexToDisplay = lastIndex;
                } else {
                    indexToDisplay = 0;
                }
                element.setLastIndexUsed(indexToDisplay);
                element.persist(context, key);
            }
        }
        return indexToDisplay;
    }

    /**
     * Vertical slide out animation on a viewgroup, to be called when removed or to move out of screen.
     *
     * @param tooltipView
     *            the view to animate
     * @param tooltipArgs
     *            the json object containing the positional argument
     */
    static void slideOutWithAnimation(final ViewGroup tooltipView, final JSONObject tooltipArgs) {
        Animation slideAnimation;
        String animationType = getTooltipPosition(tooltipArgs);
        if ("bottom".equals(animationType)) {
            // Bottom tooltips slide down by their own height, others slide up. A view not yet laid
            // out has height 0 and does not move.
            slideAnimation = new TranslateAnimation(0, 0, 0, tooltipView.getHeight());
        } else {
            slideAnimation = new TranslateAnimation(0, 0, 0, -tooltipView.getHeight());
        }

        slideAnimation.setDuration(500);

        slideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // nothing here
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing here
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fillAfter the view would jump back after the animation, so it is hidden
                // with GONE rather than removed.
                tooltipView.setVisibility(View.GONE);
            }
        });
        tooltipView.startAnimation(slideAnimation);
    }

    /**
     * Vertical slide in animation on a viewgroup, to be called when initially adding view.
     *
     * @param tooltipView
     *            the view to animate
     * @param tooltipArgs
     *            the json object containing the positional argument
     */
    public static void slideInWithAnimation(final ViewGroup tooltipView, final JSONObject tooltipArgs) {
        Animation slideAnimation;
        String animationType = getTooltipPosition(tooltipArgs);
        if ("bottom".equals(animationType)) {
            slideAnimation = new TranslateAnimation(0, 0, tooltipView.getHeight(), 0);
        } else {
            slideAnimation = new TranslateAnimation(0, 0, -tooltipView.getHeight(), 0);
        }
        slideAnimation.setDuration(500);
        // This keeps the view at its final position after the slide.
        slideAnimation.setFillAfter(true);

        tooltipView.startAnimation(slideAnimation);
    }

    /**
     * Usage state for one tooltip key, stored under the key plus fixed suffixes. The changed flag
     * skips writes when nothing changed.
     */
    static class TooltipElement {
        private boolean changed;
        private long lastReset;
        private int lastIndexUsed;
        private int count;

        public int getCount() {
            return count;
        }

        public long getLastReset() {
            return lastReset;
        }

        public void setCount(int count) {
            this.changed = true;
            this.count = count;
        }

        public void setLastReset(long lastReset) {
            this.changed = true;
            this.lastReset = lastReset;
        }

        public void setLastIndexUsed(int lastIndexUsed) {
            this.lastIndexUsed = lastIndexUsed;
            this.changed = true;
        }

        public int getLastIndexUsed() {
            return this.lastIndexUsed;
        }

        public TooltipElement(SharedPreferences infoPreferences, String key) {
            // A key not yet stored starts as changed, so its defaults are written on the first
            // persist.
            if (infoPreferences.contains(key + "_RESERVED_USE_COUNT")) {
                changed = false;
            } else {
                changed = true;
            }

            try {
                // A value stored under another type throws ClassCastException and falls back to
                // the default.
                count = infoPreferences.getInt(key + "_RESERVED_USE_COUNT", 0);
            } catch (ClassCastException e) {
                Log.e(TooltipHelper.TAG, "Wrongly persisted data in tooltip data", e);
                count = 0;
            }

            try {
                // With no stored value, the first window starts at the first lookup.
                lastReset = infoPreferences.getLong(key + "_RESERVED_USE_LAST_RESET", System.currentTimeMillis());
            } catch (ClassCastException e) {
                Log.e(TooltipHelper.TAG, "Wrongly persisted data in tooltip data", e);
                lastReset = System.currentTimeMillis();
            }

            try {
                lastIndexUsed = infoPreferences.getInt(key + "_RESERVED_USE_LAST_INDEX", -1);
            } catch (ClassCastException e) {
                Log.e(TooltipHelper.TAG, "Wrongly persisted data in tooltip data", e);
                lastIndexUsed = -1;
            }
        }

        /**
         * All three values are written together, synchronously, and only when something changed.
         */
        public void persist(Context context, String key) {
            if (changed) {
                SharedPreferences infoPreferences = context.getSharedPreferences("tooltips.usage", Context.MODE_PRIVATE);
                infoPreferences.edit().putInt(key + "_RESERVED_USE_COUNT", count).putLong(key + "_RESERVED_USE_LAST_RESET", lastReset)
                        .putInt(key + "_RESERVED_USE_LAST_INDEX", lastIndexUsed).commit();
                changed = false;
            }
        }
    }
}
