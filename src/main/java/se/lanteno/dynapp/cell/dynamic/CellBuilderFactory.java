/*
 * Supplies one shared CellBuilder for the process, created on the first getInstance call and
 * cached in a static field. The app's configuration may name a CellBuilder class, which is then
 * built by reflection; if no class is named, or if anything fails, a DynappCellBuilder is used.
 */
package se.lanteno.dynapp.cell.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;

import se.lanteno.dynapp.AppConfig;

public class CellBuilderFactory {
	private static final String TAG = CellBuilderFactory.class.getSimpleName();
	private static CellBuilder _instance = null;
	
	/**
	 * Later calls return the same object, even if they pass a different Context.
	 */
	public static CellBuilder getInstance(Context ctx){
		if (_instance == null){
			_instance = createCellBuilder(ctx);
		}
		return _instance;
	}

	private static CellBuilder createCellBuilder(Context ctx) {
		try {
			final AppConfig dynappProperties = AppConfig.readFromAssetsDynappProperties(ctx);
			if (!TextUtils.isEmpty(dynappProperties.getCellbuilder())){
				Class<?> clazz = Class.forName(dynappProperties.getCellbuilder());
				// The named class needs a public constructor that takes a single Context. Without
				// one, an exception is thrown and caught below, which leads to the default
				// builder.
				Constructor<?> ctor = clazz.getConstructor(Context.class);
				Object cb = ctor.newInstance(ctx.getApplicationContext());
				// An object that is not a CellBuilder is dropped, and the code falls through to
				// the default.
				if (cb instanceof CellBuilder) return (CellBuilder) cb;
			}
		} catch (Exception e){
			Log.e(TAG, "Could not create action handler", e);
		}
		return new DynappCellBuilder(ctx.getApplicationContext());
	}
}
