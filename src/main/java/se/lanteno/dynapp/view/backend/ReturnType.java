package se.lanteno.dynapp.view.backend;

/**
 * How a backend response body is delivered: as a String or as raw bytes.
 */
public enum ReturnType {
	STRING, RAW
}
