package se.lanteno.dynapp.action;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.local.Attachment;
import se.lanteno.dynapp.content.local.InvalidSpecificationException;
import se.lanteno.dynapp.content.local.LocalStorage;
import se.lanteno.dynapp.content.local.Specification;
import se.lanteno.dynapp.util.SetUtil;

/**
 * Action for saving objects to local storage.
 * <p>
 * An example configuration for an action using this action handler.
 * <pre>
 * {
 *   "type": "save-object",
 *   "configuration": {
 *     "object": "binding",
 *     "bindings": [
 *       {
 *         "property": "binding",
 *         "source": "binding"
 *       },
 *       {
 *         "property": "binding",
 *         "type": "jpeg" | "png" | "gif",
 *         "source": {
 *           "type": "image",
 *           "method": "data"
 *         }
 *       },
 *       {
 *         "property": "identifier",
 *         "source": {
 *           "type": "attachment",
 *           "property": "property of previous attachment",
 *           "extension": "jpg | gif | png"
 *         }
 *       }
 *     ]
 *   }
 * }
 * </pre>
 */
public class SaveObjectActionHandler extends BaseActionHandler {

	/**
	 * Class name only, used as the log tag.
	 */
	private static final String TAG = SaveObjectActionHandler.class.getSimpleName();

	public static final String SAVE_OBJECT = "save-object";
	private static final String OBJECT = "object";
	private static final String TYPE = "type";
	private static final String PROPERTY = "property";
	private static final String IDENTIFIER = "identifier";

	private static final Set supportedActions = SetUtil.with(SAVE_OBJECT);

	/**
	 * Returns false when the action can't be turned into a specification, otherwise whatever
	 * LocalStorage.save reports.
	 */
	@Override
	protected boolean checkedHandle(Context context, Action action) {
		try {
			Specification specification = parse(context, action);
			LocalStorage storage = LocalStorage.getInstance(context);
			return storage.save(specification);

		} catch (InvalidSpecificationException exc) {
			Log.e(TAG, "Failed to create document specification from action: " + action);
		}
		return false;
	}

	@Override
	public Set supportedActions() {
		return supportedActions;
	}

	/**
	 * Parse action to local storage specification
	 * @param context Activity context
	 * @param action Action to parse
	 * @return Resolved specification
	 * @throws InvalidSpecificationException if specification could not be parsed
	 */
	private static Specification parse(Context context, Action action) throws InvalidSpecificationException {
		// The configuration is resolved through a DataProvider before any binding is read from it.
		JSONObject configuration = action.getConfiguration(new DataProvider(context));
		Content content = action.getContentAsContent(context);
		Content selection = action.getSelectionAsContent();

		try {
			Specification.Builder builder = Specification.builder();

			// Set the object type
			String type = getValue(context, configuration.getString(OBJECT), selection, content);
			builder.setType(type);

			// Extract all bindings from specification
			JSONArray bindings = configuration.getJSONArray("bindings");

			// An empty bindings array builds nothing and ends in the InvalidSpecificationException
			// below, so a save always needs at least one binding.
			if (bindings != null && bindings.length() > 0) {
				for (int i = 0; i < bindings.length(); i++) {
					JSONObject binding = bindings.getJSONObject(i);
					String property = getValue(context, binding.getString(PROPERTY), selection, content);

					// The check uses the resolved property name, so any binding whose property
					// resolves to "identifier" sets the object identifier and is not stored as a
					// property or attachment.
					if (IDENTIFIER.equals(property)) {
						// Handle special binding
						String identifier = getValue(context, binding.getJSONObject("source"), selection, content);
						builder.setIdentifier(identifier);

					} else {
						JSONObject source = binding.getJSONObject("source");
						// Handle by adding properties or attachments
						if (binding.has(TYPE)) {
							// Binding is for an attachment
							String value = getValue(context, source, selection, content);
							builder.addAttachment(new Attachment(property, binding.getString(TYPE), value));

						} else {
							// Binding is for a property
							Object value = getRawValue(context, source, selection, content);
							builder.addProperty(property, value);
						}
					}
				}

				return builder.build();
			}

		} catch (JSONException exc) {
			// JSON errors are only logged here; the caller sees them as the
			// InvalidSpecificationException thrown next.
			Log.e(TAG, "Failed to resolve object configuration from specification: " + configuration);
		}

		// Reached both on a JSON error and when there are no bindings.
		throw new InvalidSpecificationException("Could not parse object from configuration: " + configuration.toString());
	}

	/**
	 * Extracts the property from selection and content
	 * @param context Activity context
	 * @param property Property to get
	 * @param selection Selected content
	 * @param content Action content
	 * @return Value matching property
	 */
	private static String getValue(Context context, String property, Content selection, Content content) {
		// Trying to get value from the selection
		String value = ValueResolver.getValue(context, property, selection);
		// If value could not be found, try the action content
		if (value == null) {
			// Selection wins over content. The result is null only when neither resolves the
			// property.
			value = ValueResolver.getValue(context, property, content);
		}
		return value;
	}

	/**
	 * Extracts the property from selection and content
	 *
	 * @param context Activity context
	 * @param source Source data
	 * @param selection Selected content
	 * @param content Action content
	 * @return Value matching property
	 */
	private static String getValue(Context context, JSONObject source, Content selection, Content content) {
		// Trying to get value from the selection
		String value = ValueResolver.getValue(context, source, selection);
		// If value could not be found, try the action content
		if (value == null) {
			value = ValueResolver.getValue(context, source, content);
		}
		return value;
	}

	/**
	 * Extracts the property from selection and content without converting value to string
	 *
	 * @param context Activity context
	 * @param source Source data
	 * @param selection Selected content
	 * @param content Action content
	 * @return Value matching property
	 */
	private static Object getRawValue(Context context, JSONObject source, Content selection, Content content) {
		// Trying to get value from the selection
		Object value = ValueResolver.getRawValue(context, source, selection);
		// If value could not be found, try the action content
		if (value == null) {
			// Same selection-then-content order as getValue, but the value keeps its original
			// type.
			value = ValueResolver.getRawValue(context, source, content);
		}
		return value;
	}
}
