/*
 * Formats an amount, with an optional currency, for display. The binding's "currency" and "amount"
 * entries are key paths resolved through ContentHelper.valueForKeypath. When both resolve,
 * CurrencyFormat does the formatting; when only the amount resolves, DecimalFormat does. keys
 * reports whichever of the two paths are non-empty.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.util.CurrencyFormat;
import se.lanteno.dynapp.util.DecimalFormat;

public class CurrencyResolver implements Resolver {

    public String type() {
        return "currency";
    }

    public Object resolve(Context context, ValueResolver valueResolver, JSONObject obj, Content content, String key) {

        String currency = ContentHelper.valueForKeypath(
                context, content, obj.optString("currency"));

        String value = ContentHelper.valueForKeypath(
                context, content, obj.optString("amount"));

        // Example: amount "12.5" with currency "SEK" goes to CurrencyFormat.format("SEK", 12.5). A
        // non-numeric amount such as "n/a" becomes "SEK n/a". A currency with no amount, or no
        // amount at all, yields null.
        if(value != null && currency != null) {
            try {
                value = CurrencyFormat.format(currency, Double.valueOf(Double.parseDouble(value)));
            }
            catch(NumberFormatException e) {
                value = currency + " " + value;
            }
        }
        else if(currency == null && value != null) {
            // Without a currency, a numeric amount is formatted by DecimalFormat and a non-numeric
            // one is returned unchanged.
            try {
                value = DecimalFormat.format(Double.parseDouble(value));
            }
            catch(NumberFormatException e) {
                // Keep the unformatted value.
            }
        }
        else {
            value = null;
        }
        return value;
    }

    public Set keys(ValueResolver valueResolver, JSONObject obj, Content content, String key) {
        HashSet<String> keys = new HashSet<String>();
        String currency = obj.optString("currency");
        String amount = obj.optString("amount");
        // optString returns "" for an absent entry, so an absent currency or amount adds no key.
        if(!TextUtils.isEmpty(currency)) {
            keys.add(currency);
        }
        if(!TextUtils.isEmpty(amount)) {
            keys.add(amount);
        }
        return keys;
    }
}
