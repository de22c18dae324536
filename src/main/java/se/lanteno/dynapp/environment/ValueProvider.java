/*
 * Contract for sources that resolve named environment keys to string values.
 */
package se.lanteno.dynapp.environment;

import java.util.Set;

public interface ValueProvider {

    public String getValue(String key);

    public Set keys();
}
