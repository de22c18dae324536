/*
 * Hands out SimpleDateFormat instances per pattern. Two static maps cache them, one for the
 * default locale and one for Locale.ENGLISH. Any other locale gets a new, uncached formatter on
 * every call. A cached formatter is the same instance for every caller of that pattern and locale.
 */
package se.lanteno.dynapp.binder;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateFormatHelper {

    private static final Map defaultFormatCache = new HashMap();
    private static final Map englishFormatCache = new HashMap();

    public static DateFormat getDateFormatter(String pattern, Locale locale) {
        if(pattern == null) {
            throw new IllegalArgumentException("Cannot format with null");
        }

        Format formatter = null;
        // Locales are compared by identity, so an equal Locale object that is a different instance
        // misses both caches. When the default locale is the ENGLISH instance itself, the default
        // cache is used.
        if (locale == Locale.getDefault()) {
            formatter = (Format) defaultFormatCache.get(pattern);
        } else if (locale == Locale.ENGLISH) {
            formatter = (Format) englishFormatCache.get(pattern);
        }

        if(formatter != null && formatter instanceof DateFormat) {
            return (DateFormat) formatter;
        }
        else {
            // A pattern that SimpleDateFormat rejects throws IllegalArgumentException here, and
            // nothing is cached.
            formatter = new SimpleDateFormat(pattern, locale);
            if (locale == Locale.getDefault()) {
                defaultFormatCache.put(pattern, formatter);
            } else if (locale == Locale.ENGLISH) {
                englishFormatCache.put(pattern, formatter);
            }
            return (DateFormat) formatter;
        }
    }

    /**
     * Uses the default locale, and therefore its cache.
     */
    public static DateFormat getDateFormatter(String pattern) {
        return getDateFormatter(pattern, Locale.getDefault());
    }
}
