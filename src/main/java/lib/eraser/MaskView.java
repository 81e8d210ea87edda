package lib.eraser;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Erasing view of the background eraser. It shows a mutable copy of the picture and edits it in
 * four modes: 0 magic (tap clears the similar-coloured connected region), 1 manual erase (brush),
 * 2 repair (brush restores the original) and 3 zoom (touch ignored, the container zooms). The
 * picture and its undo history are an {@link ErasablePicture}.
 */
@SuppressWarnings("deprecation")
public class MaskView extends ImageView {

	public interface UndoRedoListener {
		void onUndoStateChanged(boolean enabled, int undoStatesLeft);

		void onRedoStateChanged(boolean enabled, int redoStatesLeft);
	}

	public interface ActionListener {
		void onToolChanged(int mode);

		void onToolFinished(int mode);
	}

	/** Not used by the view itself; an owner that shows one here gets it dismissed on destroy. */
	public ProgressDialog progressDialog;

	private ErasablePicture picture;
	private UndoRedoListener undoRedoListener;
	private ActionListener actionListener;
	private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix inverse = new Matrix();
	private int mode, radius = 20, offset, threshold = 30;
	private float zoomScale = 1f;
	private boolean touchEnabled = true, touching;
	/** Brush centre in view coordinates while touching. */
	private float brushX, brushY;
	/** Last brush centre in bitmap coordinates, for stroke segments. */
	private float lastX, lastY;

	public MaskView(Context context) {
		super(context);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setColor(Color.RED);
	}

	/** Edits its own copy of the picture; the caller may recycle the bitmap it passes. */
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Recycling the old picture also recycles the bitmap being shown, so the new one is set
		// right below.
		if (picture != null) {
			picture.recycle();
		}
		picture = bm == null ? null : new ErasablePicture(bm);
		// Shows the picture's working bitmap, not bm, so strokes drawn on it appear.
		super.setImageBitmap(bm == null ? null : picture.getBitmap());
		notifyHistory();
	}

	public void setMode(int mode) {
		this.mode = mode;
		if (actionListener != null) {
			actionListener.onToolChanged(mode);
		}
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	/** Container zoom; brush radius and offset are divided by it to keep their size on screen. */
	public void setZoomScale(float scale) {
		// A zero or negative scale is treated as 1 to keep the divisions by it valid.
		zoomScale = scale > 0 ? scale : 1f;
	}

	public void setUndoRedoListener(UndoRedoListener listener) {
		undoRedoListener = listener;
	}

	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	/** Redoes the last magic fill with the current threshold from the state before it (same step). */
	public void applyThreshold() {
		// Leaves the history counts unchanged, so no history notice is needed.
		if (picture != null) {
			picture.reapplyMagic(threshold);
			invalidate();
		}
	}

	public void undo() {
		if (picture != null && picture.canUndo()) {
			picture.undo();
			showPicture();
		}
	}

	public void redo() {
		if (picture != null && picture.canRedo()) {
			picture.redo();
			showPicture();
		}
	}

	private void showPicture() {
		// Undo and redo swap in another bitmap object, so the view must be pointed at it again.
		super.setImageBitmap(picture.getBitmap());
		notifyHistory();
		invalidate();
	}

	/** Returns a copy of the working picture as erased, or null before a picture is set. */
	public Bitmap getFinalBitmap() {
		return picture == null ? null : picture.copy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Answering false lets the container receive the touch in zoom mode.
		if (!touchEnabled || mode == 3 || picture == null) {
			return false;
		}
		// Events arrive in this view's coordinates; the brush sits offset/zoom above the finger.
		brushX = event.getX();
		// For example, offset 100 at zoom 2 gives 50 view pixels, which the container's scale
		// shows as 100 on screen.
		brushY = event.getY() - offset / zoomScale;
		// The image matrix maps bitmap pixels into the content area inside the padding. Its
		// inverse, after removing the padding, turns the brush centre into bitmap pixels.
		getImageMatrix().invert(inverse);
		float[] point = {brushX - getPaddingLeft(), brushY - getPaddingTop()};
		inverse.mapPoints(point);
		boolean brush = mode == 1 || mode == 2;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			if (brush) {
				// The width is the diameter in bitmap pixels. For example, radius 20 at zoom 2 on
				// a bitmap shown at half size gives 2 * 20 = 40.
				picture.startStroke(mode == 2, point[0], point[1], 2 * inverse.mapRadius(radius / zoomScale));
				notifyHistory();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (brush) {
				// lastX and lastY come from the previous event, so each move draws one segment.
				picture.strokeTo(mode == 2, lastX, lastY, point[0], point[1]);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			if (brush) {
				picture.strokeTo(mode == 2, lastX, lastY, point[0], point[1]);
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				picture.magicErase((int) point[0], (int) point[1], threshold);
				notifyHistory();
			}
			if (actionListener != null) {
				actionListener.onToolFinished(mode);
			}
			break;
		default:
			break;
		}
		// Updated after every event, including down, so the first move segment starts at the
		// touch-down point.
		lastX = point[0];
		lastY = point[1];
		invalidate();
		return true;
	}

	private void notifyHistory() {
		if (undoRedoListener != null) {
			// Without a picture, both counts are 0 and both actions are reported as disabled.
			int undo = picture == null ? 0 : picture.undoCount();
			int redo = picture == null ? 0 : picture.redoCount();
			undoRedoListener.onUndoStateChanged(undo > 0, undo);
			undoRedoListener.onRedoStateChanged(redo > 0, redo);
		}
	}

	/** Draws the picture and, while touching, the brush circle (erase/repair) and its centre. */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touching && touchEnabled && mode != 3) {
			// The container scales this view, so dividing by the zoom keeps the outline 2 pixels
			// wide on screen.
			brushPaint.setStrokeWidth(2 / zoomScale);
			if (mode == 1 || mode == 2) {
				canvas.drawCircle(brushX, brushY, radius / zoomScale, brushPaint);
			}
			canvas.drawCircle(brushX, brushY, 3 / zoomScale, brushPaint);
		}
	}
}
