/*
 * Builds a picker row by inflating its layout, reading an optional background key from XML
 * attributes, and styling its two standard text views from the shared theme. The key is read in
 * init before theme runs, so a cell declared with dynappBackground in XML gets a selectable
 * background on first theming.
 */
package se.lanteno.dynapp.cell;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.ThemeHelper;

public class PickerCell extends LinearLayout {
    
    private String backgroundKey;
    
    
    public PickerCell(Context context) {
        super(context);
        // Created in code there are no attributes, so backgroundKey stays null and no selectable
        // background is applied.
        init(null);
    }

    
    public PickerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PickerCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        init(attrs);
    }
    
    
    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.picker_cell_layout, this, true);
        if (attrs != null) {
            TypedArray typed = getContext().obtainStyledAttributes(attrs, R.styleable.PickerCell);
            backgroundKey = typed.getString(R.styleable.PickerCell_dynappBackground);
            // The TypedArray is recycled as soon as the string is read; getString gives null when
            // the attribute is absent.
            typed.recycle();        
        }

        theme(ThemeBuilder.getInstance(getContext()));
    }

    
    public void theme(Theme theme) {
        ThemeHelper helper = new ThemeHelper(getContext(), theme, this);
    	helper.themeTextView(android.R.id.text1, "pickerTitle");
    	helper.themeTextView(android.R.id.text2, "pickerSubtitle");
        if (backgroundKey != null)
            theme.setSelectableBackgroundColor(getContext(), this, backgroundKey);
    }
}
