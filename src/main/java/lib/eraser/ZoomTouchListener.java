package lib.eraser;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags (translation) and pinches (scale, clamped to 1..8) the view it is set on. Finger positions
 * are taken in the parent's coordinates, which do not move with the view's own transform.
 */
public class ZoomTouchListener implements View.OnTouchListener {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 8f;

	private float lastX, lastY;
	private float startSpan, startScale;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getActionMasked();
		// The pointer going up no longer counts, so the focus does not jump when it lifts.
		int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float[] points = new float[event.getPointerCount() * 2];
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				points[count * 2] = event.getX(i);
				points[count * 2 + 1] = event.getY(i);
				count++;
			}
		}
		if (count == 0) {
			return true;
		}
		// The view's own scale and translation are applied first, and its position is added next.
		// This gives parent coordinates that stay still while the view moves.
		view.getMatrix().mapPoints(points, 0, points, 0, count);
		float focusX = 0, focusY = 0;
		for (int i = 0; i < count; i++) {
			focusX += points[i * 2] + view.getLeft();
			focusY += points[i * 2 + 1] + view.getTop();
		}
		focusX /= count;
		focusY /= count;
		// Only the first two remaining pointers set the pinch span.
		float span = count > 1 ? (float) Math.hypot(points[2] - points[0], points[3] - points[1]) : 0;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		// A change in the number of fingers resets the baseline, so the jump in focus and span is
		// not applied as a drag or a pinch.
		case MotionEvent.ACTION_POINTER_UP:
			lastX = focusX;
			lastY = focusY;
			startSpan = span;
			startScale = view.getScaleX();
			break;
		case MotionEvent.ACTION_MOVE:
			view.setTranslationX(view.getTranslationX() + focusX - lastX);
			view.setTranslationY(view.getTranslationY() + focusY - lastY);
			lastX = focusX;
			lastY = focusY;
			// A pinch that began with one finger has a span of 0, so no scale is computed from it.
			if (count > 1 && startSpan > 0) {
				// Relative to the pinch start. For example, scale 2 with the span going from 200
				// to 300 gives 3, clamped to 1..8.
				float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * span / startSpan));
				view.setScaleX(scale);
				view.setScaleY(scale);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
