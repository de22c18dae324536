/*
 * A page card with a rear text area, adding theme rules for that area after the base card's own
 * theming.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import se.lanteno.dynapp.R;

public class PageCardText extends BasePageCard {

	
	public PageCardText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public PageCardText(Context context) {
		super(context);
	}


    protected int getLayout() {
        return R.layout.page_card_text_layout;
    }

    
    protected void theme() {
        super.theme();

        // Both the container and the text are optional in the layout; each is styled only when
        // found, with background, font and colour taken from the inherited theme.
        View view = findViewById(R.id.reartextContainer);
        if (view != null)
        	theme.setBackgroundColor(getContext(), view, "cardTextViewBackground");
    	
        TextView textView = (TextView) findViewById(R.id.reartext);
        if (textView != null) {
            theme.setFont(textView, "cardTextView");
            textView.setTextColor(theme.getColor("cardTextView"));
        }
    }
}
