/*
 * Answers environment lookups for the two locale keys with the language and country code of the
 * app's current locale; any other key yields null.
 */
package se.lanteno.dynapp.environment;

import java.util.Locale;
import java.util.Set;

import se.lanteno.dynapp.Localization;
import se.lanteno.dynapp.util.SetUtil;

public class LocaleValueProvider implements ValueProvider {

    private final Set keys = SetUtil.with(new String[]{"env_locale_language", "env_locale_country"});

    @Override
    public String getValue(String key) {
        String result = null;
        // Fetched on every lookup rather than cached, so a locale change shows up on the next
        // call.
        Locale locale = Localization.instance().getLocale();
        if ("env_locale_language".equals(key)) {
            result = locale.getLanguage();
        } else if ("env_locale_country".equals(key)) {
            result = locale.getCountry();
        }
        return result;
    }

    @Override
    public Set keys() {
        return keys;
    }
}
