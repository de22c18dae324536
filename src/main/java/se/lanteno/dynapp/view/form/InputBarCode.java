/*
 * A form field holding one text value, typed in or, on devices that report a camera, filled by a
 * barcode scan. init picks the layout by canScan: with a camera it inflates the barcode layout,
 * makes a tap anywhere on this view call toggleScan, and gives scannerView a result handler that
 * copies the scanned text into value and closes the scanner; without one it inflates a plain text
 * layout and scannerView stays null. configure must run before theme, which reads configuration.
 * The scanning flag is shared by toggleScan, dismissScan and pause and keeps the scanner view's
 * visibility in step.
 */
package se.lanteno.dynapp.view.form;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karumi.dexter.b_2;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.dm7.barcodescanner.zxing.a_2;

import com.google.zxing.Result;

import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.permission.AbsPermissionListener;
import se.lanteno.dynapp.view.form.validation.FieldValidator;
import se.lanteno.dynapp.view.form.validation.FieldValidatorHelper;

public class InputBarCode extends RelativeLayout implements Field, Pauseable {

	private JSONObject configuration;
	private TextView label;
	TextView value;
	boolean editable;
	private boolean required;
	private boolean secret;
	private FieldValidator validator;
	private boolean scanning = false;
	private ZXingScannerView scannerView;
	private FormHelper formHelper;

	public InputBarCode(Context context) {
		super(context);
		init();
	}

	public InputBarCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InputBarCode(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// The listener is built for the CAMERA permission, but which layout is inflated depends
		// only on the camera feature check below, not on anything this call returns.
		b_2.a(new AbsPermissionListener(getContext(), Manifest.permission.CAMERA){


			@Override
			public void onPermissionGranted(com.karumi.dexter.a.b_2 response) {

			}
		}, Manifest.permission.CAMERA);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		boolean hasCam = canScan();

        if(hasCam) {
            inflater.inflate(R.layout.input_barcode_layout, this, true);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					toggleScan();
				}
			});
			scannerView = (ZXingScannerView) findViewById(R.id.scanner);
			// Scans are dropped while the field is not editable, yet the scanner is still closed
			// so it does not stay on screen.
			scannerView.setResultHandler(new a_2() {
				@Override
				public void handleResult(Result result) {
					if (editable) {
						value.setText(result.getText());
					}
					dismissScan();
				}
			});
        } else {
			inflater.inflate(R.layout.input_text_layout, this, true);
        }
        label = (TextView) findViewById(R.id.label);
		value = (TextView) findViewById(R.id.value);

        // Turning off click handling on the children lets taps on them fall through to this view's
        // listener, so tapping the text also toggles scanning.
        if(hasCam) {
            label.setClickable(false);
            value.setClickable(false);
        }
	}

	/**
	 * The scanning check keeps this from touching scannerView unless a scan was started, so pause
	 * is harmless on a camera-less device where scannerView is null.
	 */
	final void dismissScan() {

		if (scanning) {
			scannerView.c();
            scannerView.setVisibility(View.GONE);
			scanning = false;
		}
	}

	/**
	 * The keyboard is hidden in both branches, so opening or closing the scanner never leaves the
	 * soft input over the field.
	 */
	final void toggleScan() {

		if (scanning) {
			scannerView.c();
			scannerView.setVisibility(View.GONE);
			scanning = false;
		} else {
			scanning = true;
			scannerView.setVisibility(View.VISIBLE);
			scannerView.b();
		}
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
				hideSoftInputFromWindow(label.getWindowToken(), 0);
	}

	private boolean canScan() {

		PackageManager pm = getContext().getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	@Override
	public boolean validate() {
		boolean valid = true;
		// The required check runs first, so an empty required field reports "This field is
		// required" even when a validator exists; only a non-empty or optional value reaches the
		// validator.
		if (required && getValue().length() == 0) {
			value.setError("This field is required");
			valid = false;
		} else if (validator != null && !validator.isValid(getValue())) {
			value.setError(validator.getError());
			valid = false;
		} else {
			value.setError(null);
		}
		return valid;
	}

	@Override
	public String getValue() {
		return value.getText().toString();
	}

	@Override
	public void setValue(String newValue) {

		value.setText(newValue);
	}

	@Override
	public void configure(FormHelper formHelper, FormHandler formHandler,
			JSONObject configuration, Content content) {
		this.formHelper = formHelper;
		this.configuration = configuration;
		// A validator is created only when the "validation" key exists, so without it validate
		// checks nothing beyond required.
		String validation = configuration.optString("validation", null);
		if (validation != null) {
			validator = FieldValidatorHelper.createValidator(validation);
		}
		// A non-editable field can be neither typed into nor focused, and the scan handler ignores
		// results for it.
		editable = configuration.optBoolean("editable", true);
		if(!editable) {
			value.setEnabled(false);
			value.setFocusable(false);
		}
		secret = configuration.optBoolean("secret", false);
		label.setText(FormHelper.resolveValue(getContext(), configuration.optString("label", ""), content));
		value.setText(FormHelper.resolveValue(getContext(), configuration.optString("value", ""), content));
		value.setHint(FormHelper.resolveValue(getContext(), configuration.optString("hint", ""), content));
		required = configuration.optBoolean("required", false);
		// Secret fields switch to password input after the text is set, so the stored value stays
		// as given and is only masked on screen.
		if(secret) {
			value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	@Override
	public void theme(Theme theme) {
		label.setTextColor(theme.getColor(configuration.optString("labelColor", "label")));
		theme.setFont(label, configuration.optString("labelFont", "label"));
		value.setTextColor(theme.getColor(configuration.optString("valueColor", "value")));
		theme.setFont(value, configuration.optString("valueFont", "value"));
		// The background is a rounded rectangle with a 5 dp corner, colored by the theme's input
		// background and border.
		UI.setBackground(this, ThemeHelper.roundRectBorderDrawable(getContext(),
				theme.getColor("inputBackground"), theme.getColor("inputBorder"), UI.dpToPx(getContext(), 5)));
	}

	@Override
	public void pause() {

		dismissScan();
	}


}
