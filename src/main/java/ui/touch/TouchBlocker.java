/*
 * Consumes every touch by returning true, so the view's own touch handling never runs.
 */
package ui.touch;

import android.view.MotionEvent;
import android.view.View;

public final class TouchBlocker implements View.OnTouchListener {
	@Override
	public final boolean onTouch(final View v, final MotionEvent m) {
		return true;
	}
}
