/*
 * Toggles whether an EditText can be edited, using its focusability as the current state.
 * Disabling saves the input type in the R.id.inputtype tag and sets TYPE_NULL. Enabling restores
 * the saved type, or TYPE_CLASS_TEXT if none was saved.
 */
package se.lanteno.dynapp.views;

import android.text.InputType;
import android.widget.EditText;

import se.lanteno.dynapp.R;

public class EditTextUtil {
    public static void setEditable(EditText editText, boolean editable) {
        boolean isEditable = editText.isFocusable();
        // Does nothing when the view is already in the requested state, so a second disable cannot
        // overwrite the saved type with TYPE_NULL.
        if (isEditable != editable) {
            if (editable) {
                Integer inputType = (Integer) editText.getTag(R.id.inputtype);
                editText.setInputType(inputType != null ? inputType.intValue() : InputType.TYPE_CLASS_TEXT);
                editText.setFocusableInTouchMode(true);
            } else {
                editText.setTag(R.id.inputtype, editText.getInputType());
                editText.setInputType(InputType.TYPE_NULL);
                editText.setFocusable(false);
            }
        }
    }
}
