package se.lanteno.dynapp.binder.operation;

import java.util.Set;

import org.json.JSONObject;

/**
 * One named value transformation that ValueOperation can look up.
 */
public interface Operation {
	/**
	 * Names this operation answers to; each becomes a key in ValueOperation.
	 */
	Set supportedOperations();
	/**
	 * Performs the operation on the given value.
	 * 
	 * @param operation with parameters of the operation
	 * @param value to operate on
	 * @return the value after the operation has been performed
	 */
	Object perform(JSONObject operation, Object value);
}
