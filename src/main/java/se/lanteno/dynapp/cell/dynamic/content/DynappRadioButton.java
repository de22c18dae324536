/*
 * A view subclass that adds only a group name string, with a getter and setter; the group stays
 * null until setGroup is called.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.support.v7.widget.bb;

public class DynappRadioButton extends bb {

    private String group;


    public DynappRadioButton(Context context) {
        super(context);
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return this.group;
    }
}
