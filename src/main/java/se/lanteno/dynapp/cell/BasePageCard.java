/*
 * Shows a two-sided card whose front and rear panels are swapped by flip buttons. Construction
 * inflates the subclass layout, themes the titles and button images, and waits on a pre-draw
 * listener. On the first draw where the card has a width and a front panel, it fits both panels to
 * a fixed aspect ratio, wires the buttons and sizes the rear title, then stops listening.
 */
package se.lanteno.dynapp.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.IOException;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.cell.animation.AnimationFactory;
import se.lanteno.dynapp.cell.animation.AnimationFactory.FlipDirection;

public abstract class BasePageCard extends ViewFlipper {
	protected Theme theme;
	private ViewAffinity originAffinity = ViewAffinity.UNKNOWN;

	public BasePageCard(Context context) {
		super(context);
		init(context);
	}

	public BasePageCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	protected abstract int getLayout();

	protected void init(Context context) {
		LayoutInflater.from(context).inflate(getLayout(), this, true);

		// Sizing needs measured dimensions, which are still zero during construction.
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				boolean result = true;

				// Until the card is measured and has a front panel, the listener stays and lets
				// each draw proceed. Once sizing runs, it returns false so that frame is cancelled
				// and the new sizes show on the next pass.
				if (getWidth() != 0) {
					if ((RelativeLayout) findViewById(R.id.front) == null)
						result = true;
					else {
						// Removed before resizing so the work runs once, even though the layout
						// changes trigger further draws.
						getViewTreeObserver().removeOnPreDrawListener(this);
						result = false;
						setupMargins();
						setupFlipButtons();
						resizeRearTitle();
					}
				}

				return result;
			}
		});

		theme = ThemeBuilder.getInstance(context);
		theme();
	}

	/**
	 * Sets the height of the rear title to a fixed share of the rear view's height.
	 */
	final void resizeRearTitle() {
		View rearTitle = findViewById(R.id.reartitle);
		View rear = findViewById(R.id.rear);
		
		if (rearTitle!=null && rear != null) {
			LayoutParams rearParams = (LayoutParams) rear.getLayoutParams();
			// Uses the rear height less its top and bottom margins; the title gets 5/24 of it, so
			// 480 px available gives a 100 px title.
			int availableHeight = getHeight() - rearParams.topMargin * 2;
			ViewGroup.LayoutParams rearTitleParams = rearTitle.getLayoutParams();
			rearTitleParams.height = (int) (availableHeight * 0.20833333333333334);
		}
	}

	final void setupMargins() {
		setupMarginsForView(R.id.front);
		setupMarginsForView(R.id.rear);
	}

	private void setupMarginsForView(int id) {
		RelativeLayout layout = (RelativeLayout) findViewById(id);
		LayoutParams relativeParams = (LayoutParams) layout.getLayoutParams();

		int margin = UI.dpToPx(getContext(), 16);
		int frameHeight = getHeight() - margin * 2;
		int frameWidth = getWidth() - margin * 2;

		float layoutHeightDivByWidth = (float) frameHeight / (float) frameWidth;
		double goldenRatio = 1.3175355450236967;

		int topMargin;
		int leftMargin;
		// With 16 dp = 32 px, a 600x1000 card gives a 536x936 frame with ratio 1.746. The left
		// margin stays 32, the height becomes (int)(536*1.3175)=706, and the top margin is
		// (1000-706)/2=147.
		if (layoutHeightDivByWidth > goldenRatio) {
			// just keep left and right margin and adjust the top and bottom ones
			leftMargin = margin;
			int optimalWidth = getWidth() - 2 * leftMargin;
			int optimalHeight = (int) (optimalWidth * goldenRatio);
			topMargin = (getHeight() - optimalHeight) / 2;
		} else {
			// keep top and bottom but adjust width
			topMargin = margin;
			// A wide card, such as 1000x600, keeps a top margin of 32 and a height of 536. The
			// width becomes (int)(536/1.3175)=406, and the left margin is (1000-406)/2=297.
			int optimalHeight = getHeight() - 2 * topMargin;
			int optimalWidth = (int) (optimalHeight / goldenRatio);
			leftMargin = (getWidth() - optimalWidth) / 2;
		}

		relativeParams.setMargins(leftMargin, topMargin, leftMargin, topMargin);
		layout.setLayoutParams(relativeParams);
	}

	/**
	 * The layout must hold views with ids flip and flipback, since both are used without a null
	 * check; both buttons start the same left-right flip.
	 */
	protected void setupFlipButtons() {
		View flipBack = findViewById(R.id.flipback);
		flipBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(BasePageCard.this, FlipDirection.LEFT_RIGHT);
			}
		});

		View flip = findViewById(R.id.flip);
		flip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(BasePageCard.this, FlipDirection.LEFT_RIGHT);
			}
		});
	}

	protected void theme() {
		ThemeHelper helper = new ThemeHelper(getContext(), theme, this);
		helper.themeTextView(R.id.fronttitle, "cardTitle");
		helper.themeTextView(R.id.frontsubtitle, "cardSubtitle");
		helper.themeTextView(R.id.reartitle, "cardTitle");
		
		// The button images are optional: a null image or an IOException leaves the layout's image
		// in place.
		try {
			Drawable appLogo = theme.getThemeImage(getContext(), "buttonFlip");
			if (appLogo != null) {
				ImageView flipImageButton = (ImageView) findViewById(R.id.flip);
				flipImageButton.setImageDrawable(appLogo);	
			}
		} catch (IOException e) {
		}
		
		try {
			Drawable appLogo = theme.getThemeImage(getContext(), "buttonUnflip");
			if (appLogo != null) {
				ImageView flipImageButton = (ImageView) findViewById(R.id.flipback);
				flipImageButton.setImageDrawable(appLogo);	
			}
		} catch (IOException e) {
		}
	}

	public void setOriginAffinity(ViewAffinity originAffinity) {
		this.originAffinity = originAffinity;
	}

	public ViewAffinity getOriginAffinity() {
		return originAffinity;
	}

}
