// Stand-in for jsonassert's JSONCompare (obfuscated name b_2), handing on to the real one.
package org.a.a;

import org.json.JSONException;
import org.json.JSONObject;
import org.skyscreamer.jsonassert.JSONCompare;
import org.skyscreamer.jsonassert.JSONCompareMode;
import org.skyscreamer.jsonassert.JSONCompareResult;

public final class b_2 {

    /** compareJSON */
    public static Result a(JSONObject expected, JSONObject actual, c_2 mode) throws JSONException {
        return new Result(JSONCompare.compareJSON(expected, actual, JSONCompareMode.valueOf(mode.name())));
    }

    /** JSONCompareResult */
    public static final class Result {
        private final JSONCompareResult result;

        Result(JSONCompareResult result) {
            this.result = result;
        }

        /** passed */
        public boolean a() {
            return result.passed();
        }
    }
}
