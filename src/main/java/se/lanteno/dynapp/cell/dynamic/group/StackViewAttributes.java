/*
 * Group attributes for stack groups; it adds nothing to GroupViewAttributes and is what
 * StackViewBuilder returns from createGroupAttributes.
 */
package se.lanteno.dynapp.cell.dynamic.group;

import android.content.Context;

import org.json.JSONObject;

public class StackViewAttributes extends GroupViewAttributes {
    public StackViewAttributes(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }
}
