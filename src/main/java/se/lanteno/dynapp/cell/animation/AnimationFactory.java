package se.lanteno.dynapp.cell.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Card flips for a ViewAnimator: the shown child turns edge-on around the vertical axis, then the
 * next child turns in from the other edge, so two children read as the sides of one card.
 */
public class AnimationFactory {

	private static final long DURATION = 500;

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir) {
		float degrees = dir == FlipDirection.LEFT_RIGHT ? 90 : -90;
		Animation out = new FlipAnimation(0, degrees);
		out.setInterpolator(new AccelerateInterpolator());
		// The incoming side waits edge-on (fill before) until the outgoing one has turned away.
		Animation in = new FlipAnimation(-degrees, 0);
		in.setInterpolator(new DecelerateInterpolator());
		in.setStartOffset(DURATION / 2);
		viewAnimator.setOutAnimation(out);
		viewAnimator.setInAnimation(in);
		viewAnimator.showNext();
	}

	/**
	 * Rotates a view around its vertical center line.
	 */
	private static class FlipAnimation extends Animation {
		private final float fromDegrees;
		private final float toDegrees;
		private final Camera camera = new Camera();
		private float centerX;
		private float centerY;

		FlipAnimation(float fromDegrees, float toDegrees) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			setDuration(DURATION / 2);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			centerX = width / 2f;
			centerY = height / 2f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Matrix matrix = t.getMatrix();
			camera.save();
			camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
