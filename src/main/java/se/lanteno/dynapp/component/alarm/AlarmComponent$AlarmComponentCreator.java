/*
 * Registers the alarm component under the name "alarm" and builds a fresh AlarmComponent with the
 * given context on each create call.
 */
package se.lanteno.dynapp.component.alarm;

import android.content.Context;

import se.lanteno.dynapp.component.Component;
import se.lanteno.dynapp.component.Creator;

public class AlarmComponent$AlarmComponentCreator implements Creator {


    @Override
    public String name() {
        return "alarm";
    }

    @Override
    public Component create(Context context) {
        return new AlarmComponent(context);
    }

}
