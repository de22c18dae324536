/*
 * Answers the single key env_device_time with the device clock as epoch milliseconds in decimal
 * text; any other key yields null.
 */
package se.lanteno.dynapp.environment;

import java.util.Set;

import se.lanteno.dynapp.util.SetUtil;

public class TimeValueProvider implements ValueProvider {

    private final Set keys = SetUtil.with(new String[]{"env_device_time"});

    @Override
    public String getValue(String key) {
        String result = null;
        // Read fresh on each call, so every lookup returns the time of that lookup.
        long now = System.currentTimeMillis();
        if ("env_device_time".equals(key)) {
            result = String.valueOf(now);
        }
        return result;
    }

    @Override
    public Set keys() {
        return keys;
    }

}
