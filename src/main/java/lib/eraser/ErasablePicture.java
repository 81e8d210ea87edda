package lib.eraser;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import java.util.ArrayList;

/**
 * The picture both erasers edit: a working copy, the original that repair brings back, the erase
 * and repair brushes, the magic fill, and undo and redo. Every stroke or magic fill is one undo
 * step; the history keeps up to {@link #MAX_HISTORY} copies.
 */
public class ErasablePicture {

	/**
	 * Each state is a full ARGB_8888 copy at 4 bytes per pixel: a 1000x1000 picture takes about 4
	 * MB per state, so about 40 MB at the limit.
	 */
	private static final int MAX_HISTORY = 10;

	private Bitmap workBitmap;
	private final Bitmap originalBitmap;
	private Canvas workCanvas;
	private final ArrayList<Bitmap> undoStates = new ArrayList<>();
	private final ArrayList<Bitmap> redoStates = new ArrayList<>();
	private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint repairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Seed of the last magic fill, or -1 when the last edit was not a magic fill. */
	private int magicX = -1, magicY = -1;

	/** Keeps its own copies of the picture: a mutable one to edit and the original. */
	public ErasablePicture(Bitmap picture) {
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);
		// CLEAR makes every covered pixel fully transparent.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// Repair copies the erase brush shape, then paints with SRC from the original through the
		// shader. Covered pixels get the original's pixels at the same place.
		repairPaint.set(erasePaint);
		repairPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		originalBitmap = picture.copy(Bitmap.Config.ARGB_8888, false);
		repairPaint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The working copy must be mutable for the Canvas to draw on it.
		attach(picture.copy(Bitmap.Config.ARGB_8888, true));
	}

	/** The working picture; undo, redo and reset replace it with another bitmap. */
	public Bitmap getBitmap() {
		return workBitmap;
	}

	/** A copy of the working picture as erased. */
	public Bitmap copy() {
		return workBitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Starts a brush stroke as one undo step: erase clears, repair brings the original back, under
	 * a round brush of the given width (in picture pixels) centred on (x, y).
	 */
	public void startStroke(boolean repair, float x, float y, float width) {
		// The state is saved before drawing, so one undo brings back the picture from before the
		// whole stroke.
		saveState();
		Paint paint = repair ? repairPaint : erasePaint;
		paint.setStrokeWidth(width);
		// With a round cap, a point is a dot as wide as the brush, so a tap without moving still
		// marks.
		workCanvas.drawPoint(x, y, paint);
	}

	/**
	 * Saves no state: it belongs to the step begun by startStroke and must come after it.
	 */
	public void strokeTo(boolean repair, float fromX, float fromY, float toX, float toY) {
		workCanvas.drawLine(fromX, fromY, toX, toY, repair ? repairPaint : erasePaint);
	}

	/** Clears the region around (x, y) as one undo step, if the touched pixel is not clear yet. */
	public void magicErase(int x, int y, int threshold) {
		int w = workBitmap.getWidth(), h = workBitmap.getHeight();
		// A seed outside the picture changes nothing and adds no step.
		if (x < 0 || y < 0 || x >= w || y >= h) {
			return;
		}
		int[] pixels = new int[w * h];
		workBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		if (floodClear(pixels, w, h, x, y, threshold)) {
			// Saved only when something was cleared, and before setPixels, so the saved copy is
			// the state before the fill.
			saveState();
			workBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			// Set after saveState, because saveState resets the seed to -1.
			magicX = x;
			magicY = y;
		}
	}

	/** Redoes the last magic fill with the new threshold from the state before it (same step). */
	public void reapplyMagic(int threshold) {
		// The top undo state is the one from before the fill only while the seed is set. Any
		// stroke, undo, redo or reset clears the seed.
		if (magicX < 0 || undoStates.isEmpty()) {
			return;
		}
		Bitmap before = undoStates.get(undoStates.size() - 1);
		int w = before.getWidth(), h = before.getHeight();
		int[] pixels = new int[w * h];
		before.getPixels(pixels, 0, w, 0, 0, w, h);
		floodClear(pixels, w, h, magicX, magicY, threshold);
		// No state is pushed, so the new threshold replaces the same undo step.
		workBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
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
		// w*h is enough for the stack, because matches marks a pixel as queued when it is pushed,
		// so no pixel is pushed twice.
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
		// Pixels are compared with the seed, not with their neighbour, so the fill cannot creep
		// along a slow gradient. Alpha only counts as transparent or not.
		if (queued[n] || Color.alpha(c) == 0 || Math.abs(Color.red(c) - Color.red(seed)) > threshold
				|| Math.abs(Color.green(c) - Color.green(seed)) > threshold
				|| Math.abs(Color.blue(c) - Color.blue(seed)) > threshold) {
			return false;
		}
		queued[n] = true;
		return true;
	}

	public boolean canUndo() {
		return !undoStates.isEmpty();
	}

	public boolean canRedo() {
		return !redoStates.isEmpty();
	}

	public int undoCount() {
		return undoStates.size();
	}

	public int redoCount() {
		return redoStates.size();
	}

	public void undo() {
		if (canUndo()) {
			// Ownership moves between the lists and the working slot without copying, so an
			// earlier getBitmap result may now sit in the history.
			redoStates.add(workBitmap);
			attach(undoStates.remove(undoStates.size() - 1));
		}
	}

	public void redo() {
		if (canRedo()) {
			undoStates.add(workBitmap);
			attach(redoStates.remove(redoStates.size() - 1));
		}
	}

	/** Goes back to the original picture and clears the history. */
	public void reset() {
		clear(undoStates);
		clear(redoStates);
		// Recycles the current working bitmap, so a bitmap got from getBitmap before reset is
		// unusable after it.
		recycle(workBitmap);
		attach(originalBitmap.copy(Bitmap.Config.ARGB_8888, true));
	}

	/** Releases all its bitmaps. */
	public void recycle() {
		clear(undoStates);
		clear(redoStates);
		recycle(workBitmap);
		recycle(originalBitmap);
	}

	private void attach(Bitmap bitmap) {
		workBitmap = bitmap;
		workCanvas = new Canvas(bitmap);
		// After a swap the top undo state no longer precedes the last fill, so reapplyMagic is
		// disabled.
		magicX = -1;
	}

	/** Pushes a copy of the current picture as an undo state and drops the redo states. */
	private void saveState() {
		undoStates.add(workBitmap.copy(Bitmap.Config.ARGB_8888, true));
		if (undoStates.size() > MAX_HISTORY) {
			// The oldest state is dropped and recycled, so the list never holds more than
			// MAX_HISTORY.
			recycle(undoStates.remove(0));
		}
		clear(redoStates);
		magicX = -1;
	}

	private static void clear(ArrayList<Bitmap> states) {
		for (Bitmap state : states) {
			recycle(state);
		}
		states.clear();
	}

	private static void recycle(Bitmap bitmap) {
		// Recycling an already recycled bitmap, or null, is harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
