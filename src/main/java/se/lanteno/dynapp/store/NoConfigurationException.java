package se.lanteno.dynapp.store;

import java.io.IOException;

/**
 * The document store configuration is missing or unreadable.
 */
public class NoConfigurationException extends IOException {

    public NoConfigurationException(Throwable cause) {
        super(cause);
    }
}
