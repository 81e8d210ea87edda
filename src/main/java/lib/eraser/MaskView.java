package lib.eraser;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Erasing view of the background eraser. It shows a mutable copy of the picture and edits it in
 * four modes: 0 magic (tap clears the similar-coloured connected region), 1 manual erase (brush),
 * 2 repair (brush restores the original) and 3 zoom (touch ignored, the container zooms). Every
 * stroke or magic fill is one undo step; the history keeps up to {@link #MAX_HISTORY} copies.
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

	private static final int MAX_HISTORY = 10;

	/** Not used by the view itself; an owner that shows one here gets it dismissed on destroy. */
	public ProgressDialog progressDialog;

	private Bitmap workBitmap, originalBitmap;
	private Canvas workCanvas;
	private final ArrayList<Bitmap> undoStates = new ArrayList<>();
	private final ArrayList<Bitmap> redoStates = new ArrayList<>();
	private UndoRedoListener undoRedoListener;
	private ActionListener actionListener;
	private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint repairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix inverse = new Matrix();
	private int mode, radius = 20, offset, threshold = 30;
	private float zoomScale = 1f;
	private boolean touchEnabled = true, touching;
	/** Brush centre in view coordinates while touching. */
	private float brushX, brushY;
	/** Last brush centre in bitmap coordinates, for stroke segments. */
	private float lastX, lastY;
	/** Seed of the last magic fill, or -1 when the last edit was not a magic fill. */
	private int magicX = -1, magicY = -1;

	public MaskView(Context context) {
		super(context);
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		repairPaint.set(erasePaint);
		repairPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setColor(Color.RED);
	}

	/** Keeps a mutable copy as the working picture and another as the original for repair. */
	@Override
	public void setImageBitmap(Bitmap bm) {
		clear(undoStates);
		clear(redoStates);
		recycle(workBitmap);
		recycle(originalBitmap);
		magicX = -1;
		if (bm == null) {
			workBitmap = originalBitmap = null;
			workCanvas = null;
			super.setImageBitmap(null);
		} else {
			originalBitmap = bm.copy(Bitmap.Config.ARGB_8888, false);
			repairPaint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			attach(bm.copy(Bitmap.Config.ARGB_8888, true));
		}
		notifyHistory();
	}

	private void attach(Bitmap bitmap) {
		workBitmap = bitmap;
		workCanvas = new Canvas(bitmap);
		super.setImageBitmap(bitmap);
	}

	public void setMODE(int mode) {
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
		if (magicX < 0 || undoStates.isEmpty() || workBitmap == null) {
			return;
		}
		Bitmap before = undoStates.get(undoStates.size() - 1);
		int w = before.getWidth(), h = before.getHeight();
		int[] pixels = new int[w * h];
		before.getPixels(pixels, 0, w, 0, 0, w, h);
		floodClear(pixels, w, h, magicX, magicY, threshold);
		workBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		invalidate();
	}

	public void undo() {
		if (undoStates.isEmpty() || workBitmap == null) {
			return;
		}
		redoStates.add(workBitmap);
		attach(undoStates.remove(undoStates.size() - 1));
		magicX = -1;
		notifyHistory();
		invalidate();
	}

	public void redo() {
		if (redoStates.isEmpty() || workBitmap == null) {
			return;
		}
		undoStates.add(workBitmap);
		attach(redoStates.remove(redoStates.size() - 1));
		magicX = -1;
		notifyHistory();
		invalidate();
	}

	/** Returns a copy of the working picture as erased, or null before a picture is set. */
	public Bitmap getFinalBitmap() {
		return workBitmap == null ? null : workBitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || mode == 3 || workBitmap == null) {
			return false;
		}
		// Events arrive in this view's coordinates; the brush sits offset/zoom above the finger.
		brushX = event.getX();
		brushY = event.getY() - offset / zoomScale;
		getImageMatrix().invert(inverse);
		float[] point = {brushX - getPaddingLeft(), brushY - getPaddingTop()};
		inverse.mapPoints(point);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			if (mode == 1 || mode == 2) {
				saveState();
				Paint paint = mode == 1 ? erasePaint : repairPaint;
				paint.setStrokeWidth(2 * inverse.mapRadius(radius / zoomScale));
				workCanvas.drawPoint(point[0], point[1], paint);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == 1 || mode == 2) {
				workCanvas.drawLine(lastX, lastY, point[0], point[1], mode == 1 ? erasePaint : repairPaint);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			if (mode == 1 || mode == 2) {
				workCanvas.drawLine(lastX, lastY, point[0], point[1], mode == 1 ? erasePaint : repairPaint);
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				magicErase((int) point[0], (int) point[1]);
			}
			if (actionListener != null) {
				actionListener.onToolFinished(mode);
			}
			break;
		default:
			break;
		}
		lastX = point[0];
		lastY = point[1];
		invalidate();
		return true;
	}

	/** Clears the region around (x, y) in bitmap coordinates as one undo step, if anything matches. */
	private void magicErase(int x, int y) {
		int w = workBitmap.getWidth(), h = workBitmap.getHeight();
		if (x < 0 || y < 0 || x >= w || y >= h) {
			return;
		}
		int[] pixels = new int[w * h];
		workBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		if (floodClear(pixels, w, h, x, y, threshold)) {
			saveState();
			workBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			magicX = x;
			magicY = y;
		}
	}

	/**
	 * Clears (sets to 0) the 4-connected region from (x, y) of non-transparent pixels whose red,
	 * green and blue each differ by at most threshold from the seed pixel. Uses an explicit stack.
	 * Returns false if the seed is already transparent.
	 */
	private static boolean floodClear(int[] pixels, int w, int h, int x, int y, int threshold) {
		int seed = pixels[y * w + x];
		if (Color.alpha(seed) == 0) {
			return false;
		}
		boolean[] queued = new boolean[w * h];
		int[] stack = new int[w * h];
		int size = 0;
		stack[size++] = y * w + x;
		queued[y * w + x] = true;
		while (size > 0) {
			int i = stack[--size];
			pixels[i] = 0;
			int px = i % w, py = i / w;
			if (px > 0 && matches(pixels, queued, i - 1, seed, threshold)) {
				stack[size++] = i - 1;
			}
			if (px < w - 1 && matches(pixels, queued, i + 1, seed, threshold)) {
				stack[size++] = i + 1;
			}
			if (py > 0 && matches(pixels, queued, i - w, seed, threshold)) {
				stack[size++] = i - w;
			}
			if (py < h - 1 && matches(pixels, queued, i + w, seed, threshold)) {
				stack[size++] = i + w;
			}
		}
		return true;
	}

	/** True (and marks it queued) if pixel n is unqueued, not transparent and close to the seed. */
	private static boolean matches(int[] pixels, boolean[] queued, int n, int seed, int threshold) {
		int c = pixels[n];
		if (queued[n] || Color.alpha(c) == 0 || Math.abs(Color.red(c) - Color.red(seed)) > threshold
				|| Math.abs(Color.green(c) - Color.green(seed)) > threshold
				|| Math.abs(Color.blue(c) - Color.blue(seed)) > threshold) {
			return false;
		}
		queued[n] = true;
		return true;
	}

	/** Pushes a copy of the current picture as an undo state and drops the redo states. */
	private void saveState() {
		undoStates.add(workBitmap.copy(Bitmap.Config.ARGB_8888, true));
		if (undoStates.size() > MAX_HISTORY) {
			recycle(undoStates.remove(0));
		}
		clear(redoStates);
		magicX = -1;
		notifyHistory();
	}

	private void notifyHistory() {
		if (undoRedoListener != null) {
			undoRedoListener.onUndoStateChanged(!undoStates.isEmpty(), undoStates.size());
			undoRedoListener.onRedoStateChanged(!redoStates.isEmpty(), redoStates.size());
		}
	}

	private static void clear(ArrayList<Bitmap> states) {
		for (Bitmap state : states) {
			recycle(state);
		}
		states.clear();
	}

	private static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** Draws the picture and, while touching, the brush circle (erase/repair) and its centre. */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touching && touchEnabled && mode != 3) {
			brushPaint.setStrokeWidth(2 / zoomScale);
			if (mode == 1 || mode == 2) {
				canvas.drawCircle(brushX, brushY, radius / zoomScale, brushPaint);
			}
			canvas.drawCircle(brushX, brushY, 3 / zoomScale, brushPaint);
		}
	}
}
