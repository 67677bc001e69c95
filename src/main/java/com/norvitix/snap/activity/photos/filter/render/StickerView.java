/*
 * Lets the user place, select, drag, scale and rotate drawable stickers over an image, with undo
 * and redo. Each sticker is drawn through its own matrix. All stickers except the selected one are
 * rendered into an offscreen buffer bitmap. onDraw copies that buffer and then draws the selected
 * sticker live, with a border and a corner handle. Touches go through a GestureDetector: onDown
 * hit-tests and picks a sticker, and onScroll changes its matrix. Add, remove and finished drags
 * become Command objects on an undo stack, and the listener is told whenever undo, redo or remove
 * availability may have changed. setBuffer must be called before anything is drawn.
 */
package com.norvitix.snap.activity.photos.filter.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import com.norvitix.snap.R;

import unnamed.ViewAnimations;

public class StickerView extends View {
	
	/**
	 * Notified after each add, remove, transform, undo, redo or selection change, so a host can
	 * refresh its undo, redo and remove controls.
	 */
	private OnActionAvailableListener onActionAvailableListener;
	
	public interface OnActionAvailableListener {
		public void onActionAvailable(StickerView view);
	}

	/**
	 * Drawing order: later entries are drawn on top, and getHit searches from the end so the
	 * topmost sticker wins.
	 */
	protected ArrayList<Sticker> stickers = new ArrayList<Sticker>();

	/**
	 * Staged by setStickers and only added to the view when applyChange runs.
	 */
	protected ArrayList<Sticker> applyStickers = new ArrayList<Sticker>();

	/**
	 * Undo stack; the last entry is undone first.
	 */
	protected ArrayList<Command> commands = new ArrayList<Command>();

	/**
	 * Redo stack; it is emptied whenever a new command is recorded through addCommands.
	 */
	protected ArrayList<Command> undoCommands = new ArrayList<Command>();

	/**
	 * Scratch array for Matrix.getValues, reused across hit tests, draws and scrolls.
	 */
	float[] matrixValues = new float[9];
	float[] matrixValues4 = new float[4];

	DisplayMetrics metrics = new DisplayMetrics();

	// Variables
	Rect selectedRect = new Rect();
	RectF tRectF = new RectF();
	
	/**
	 * getHit points this at thRectF when the touch lands on the selected sticker's handle, and
	 * leaves it null otherwise; onScroll uses it to choose scale-and-rotate over move.
	 */
	RectF shRectF = null;
	RectF thRectF = new RectF();

	/**
	 * Scratch point, reused to map touches and sticker corners between view and local coordinates.
	 */
	float[] touchPoint = new float[2];
	Matrix inverseMatrix = new Matrix();
	PointF tempPoint = new PointF();

	// Drawing & Touch
	private GestureDetector mGestureDetector;
	private Sticker selectedSticker = null;
	/**
	 * Pixel sizes, set from dp values in init.
	 */
	private float stickerStrokeWidth = 1;
	private float handleTouchPadding = 1;

	private Paint stickerRectPaint;
	private Paint stickerPaint;

	private Drawable stickerHandle;
	private int stickerHandleSize;
	/**
	 * Half the handle size; for example, at density 2 the handle is 64 px and this is 32.
	 */
	private int stickerHandleSizeH;

	// Buffer
	private Bitmap mBuffer;
	private Canvas mBufferCanvas = new Canvas();
	/**
	 * Full area of the buffer bitmap, used as the source rectangle when onDraw copies the buffer.
	 */
	private Rect mBufferRect = null;
	/**
	 * The view's clip bounds, captured on the first draw and reset by onSizeChanged.
	 */
	private Rect mViewRect = null;

	// Matrix before the current transform, restored on undo
	private Matrix mTempOriginalMatrix = new Matrix();
	/**
	 * Set by onScroll while a sticker is being moved. ACTION_UP reads it to record exactly one
	 * TransformCommand per drag.
	 */
	private boolean mIsTransformed = false;

	public StickerView(Context context) {
		super(context);
		init();
	}

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public ArrayList<Sticker> getStickers() {
		// Returns a new list, so callers cannot change the view's order; the Sticker objects
		// themselves are shared.
		return new ArrayList<Sticker>(stickers);
	}

	/**
	 * metrics is assigned first because every dpToPx call below depends on it.
	 */
	private void init() {
		// Obtain display metrics
		metrics = getResources().getDisplayMetrics();

		// Set values
		stickerStrokeWidth = dpToPx(1);
		stickerHandle = getResources().getDrawable(R.drawable.snap_handle);

		// Prepare paint
		stickerPaint = new Paint();
		stickerPaint.setAntiAlias(true);
		stickerPaint.setFilterBitmap(true);
		stickerPaint.setDither(true);

		stickerRectPaint = new Paint();
		stickerRectPaint.setAntiAlias(true);
		stickerRectPaint.setFilterBitmap(true);
		stickerRectPaint.setDither(true);
		stickerRectPaint.setColor(0xFFFFFFFF);
		stickerRectPaint.setStrokeWidth(stickerStrokeWidth);
		stickerRectPaint.setStyle(Paint.Style.STROKE);

		// Prepare sticker
		stickerHandleSize = dpToPx(32);
		stickerHandleSizeH = (int) (stickerHandleSize * 0.5);
		stickerHandle.setBounds(0, 0, stickerHandleSize, stickerHandleSize);

		// Gesture detection
		mGestureDetector = new GestureDetector(getContext(), new GestureListener());
		handleTouchPadding = dpToPx(10);
		
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	// Set Buffer
	public void setBuffer(Bitmap bitmap) {
		// A canvas made on a bitmap clips to the whole bitmap, so mBufferRect covers it fully.
		mBuffer = bitmap;
		mBufferCanvas = new Canvas(mBuffer);
		mBufferRect = mBufferCanvas.getClipBounds();
	}

	// Set Selected
	public void setSelectedSticker(Sticker sticker) {
		selectedSticker = sticker;
		// The buffer is redrawn without the newly selected sticker, because onDraw draws that one
		// separately on top.
		updateBuffer();
		
		if (onActionAvailableListener != null)
			onActionAvailableListener.onActionAvailable(StickerView.this);
	}

	private int dpToPx(float dp) {
		// The result is truncated, so at density 2.625, 1 dp becomes 2 px.
		return (int) (metrics.density * dp);
	}

	/**
	 * Hit test.
	 * 
	 * @param x_pos
	 * @param y_pos
	 * @return The first sticker that collides with the position. Returns null
	 *         if no sticker collides
	 */
	private Sticker getHit(float x_pos, float y_pos) {
		// Cleared on every call, so it is non-null only after a handle hit.
		shRectF = null;

		// Check the selected sticker first
		if (selectedSticker != null) {
			// Inverting the matrix maps the touch into the sticker's own unscaled, unrotated
			// coordinates, where it can be compared with the drawable bounds.
			selectedSticker.matrix.invert(inverseMatrix);

			touchPoint[0] = x_pos;
			touchPoint[1] = y_pos;
			inverseMatrix.mapPoints(touchPoint);

			tRectF.set(selectedSticker.getDrawable().getBounds());

			selectedSticker.matrix.getValues(matrixValues);

			float scale = ViewAnimations.scaleFromMatrix(matrixValues);

			// Handle hit box size in local units. The handle is drawn stickerHandleSize / scale
			// wide. For example, half-size 32 at scale 2 with padding 20 gives 16 + 20 = 36.
			float thTouchPadding = stickerHandleSizeH / scale
					+ handleTouchPadding;

			// The box is centred on the bounds' top-right corner, where onDraw places the handle.
			thRectF.left = tRectF.right - thTouchPadding * 0.5f;
			thRectF.top = tRectF.top - thTouchPadding * 0.5f;
			thRectF.right = thRectF.left + thTouchPadding;
			thRectF.bottom = thRectF.top + thTouchPadding;

			if (thRectF.contains(touchPoint[0], touchPoint[1])) {
				shRectF = thRectF;
				return selectedSticker;
			}

			// Checked after the handle, so a touch inside both grabs the handle.
			if (selectedSticker.getDrawable().getBounds()
					.contains((int) touchPoint[0], (int) touchPoint[1])) {
				return selectedSticker;
			}
		}

		// Check other stickers
		// With reverse order so that the last one is hit tested first
		for (int i = stickers.size() - 1; i >= 0; i--) {
			Sticker sticker = stickers.get(i);

			tRectF.set(sticker.getDrawable().getBounds());

			sticker.matrix.invert(inverseMatrix);

			touchPoint[0] = x_pos;
			touchPoint[1] = y_pos;
			inverseMatrix.mapPoints(touchPoint);

			if (tRectF.contains(touchPoint[0], touchPoint[1])) {
				return sticker;
			}
		}
		// Found nothing? Damn
		return null;
	}

	/**
	 * Direction in degrees from the first point to the second, in the range -180 to 180. With y
	 * pointing down, (0,0) to (0,1) gives 90.
	 */
	float getAngle(float xTouch, float yTouch, float x1, float y1) {
		float dx = x1 - xTouch;
		float dy = y1 - yTouch;

		double rad = Math.atan2(dy, dx);
		return (float) Math.toDegrees(rad);
	}

	float getDistance(float xTouch, float yTouch, float x1, float y1) {
		float dx = x1 - xTouch;
		float dy = y1 - yTouch;
		return (float) Math.hypot(dx, dy);
	}

	// Updates Bufffer
	private void updateBuffer() {
		// The buffer is cleared and then gets every sticker except the selected one.
		this.drawToCanvas(mBufferCanvas, false);
	}

	/**
	 * With withSelect false, the target is cleared first and the selected sticker is skipped. With
	 * withSelect true, all stickers are drawn over the existing contents. Both return at once if
	 * no buffer has been set.
	 */
	public void drawToCanvas(Canvas canvas, boolean withSelect) {
		if (mBuffer == null) {
			return;
		}

		if (withSelect == false) {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}

		// Maps view coordinates onto the target's width. For example, a 540 px wide view drawn
		// into a 1080 px canvas gives a scale of 2.
		float scale = ((float) canvas.getWidth()) / ((float) getWidth());
		canvas.save();
		canvas.scale(scale, scale);

		for (Sticker sticker : stickers) {
			if (sticker == selectedSticker && withSelect == false) {
				continue;
			}

			canvas.save();
			canvas.concat(sticker.matrix);
			// Bounds are reset to the intrinsic size so drawing and getHit use the same local
			// rectangle.
			sticker.getDrawable().setBounds(
					0,
					0,
					sticker.getDrawable().getIntrinsicWidth(),
					sticker.getDrawable().getIntrinsicHeight());
			sticker.getDrawable().draw(canvas);
			canvas.restore();
		}
		// Release
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_UP is handled before the detector sees the event, so a drag is recorded using the
		// matrix that onDown saved.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (selectedSticker != null && mIsTransformed == true) {
				mIsTransformed = false;

				transformSticker(selectedSticker);
			}
		}

		boolean retVal = mGestureDetector.onTouchEvent(event);

		// Redrawn on every event so the selected sticker follows the finger.
		invalidate();
		return retVal || super.onTouchEvent(event);
	}

	/**
	 * Draw the sticker on the canvas.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mBuffer == null) {
			return;
		}

		if (mViewRect == null) {
			// Captured on the first draw and reused until the size changes.
			mViewRect = canvas.getClipBounds();
		}

		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// The buffer is stretched from its own size into the view's bounds.
		canvas.drawBitmap(mBuffer, mBufferRect, mViewRect, stickerPaint);

		// Draw the current sticker with a border
		if (selectedSticker != null) {

			// The sticker's scale is read so the border and handle can keep a fixed on-screen
			// size.
			selectedSticker.matrix.getValues(matrixValues);

			float scale = ViewAnimations.scaleFromMatrix(matrixValues);

			canvas.save();
			canvas.concat(selectedSticker.matrix);

			// Reset bounds to the original
			selectedSticker.getDrawable().setBounds(
					0,
					0,
					selectedSticker.getDrawable().getIntrinsicWidth(),
					selectedSticker.getDrawable().getIntrinsicHeight());

			// Draws the sticker
			selectedSticker.getDrawable().draw(canvas);
			selectedRect = selectedSticker.getDrawable().getBounds();
			// Draw the sticker border
			stickerRectPaint.setStrokeWidth(stickerStrokeWidth / scale);
			canvas.drawRect(selectedRect, stickerRectPaint);

			// Draw the sticker handle
			float thScale = stickerHandleSize / scale;
			// Moves the origin so the handle is centred on the top-right corner of the bounds.
			canvas.translate(
					selectedRect.right - thScale * 0.5f,
					selectedRect.top - thScale * 0.5f);

			stickerHandle.setBounds(0, 0, (int) thScale, (int) thScale);
			stickerHandle.draw(canvas);
			// Release
			canvas.restore();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Forces the next onDraw to capture the new bounds.
		mViewRect = null;
	}

	protected void addCommands(Command command) {
		// Recording a new action makes the old redo history unreachable, so it is dropped.
		commands.add(command);
		undoCommands.clear();
	}

	public void addSticker(Sticker sticker) {
		// The same offset is used for both axes. For a 1080 px wide view and a 200 px wide
		// drawable it is 540 - 100 = 440, so the translation is (440, 440).
		float tt = getWidth() * 0.5f - sticker.getDrawable().getBounds().width() * 0.5f;
		sticker.matrix.setTranslate(tt, tt);

		AddCommand addCmd = new AddCommand(sticker);
		addCommands(addCmd);
		// The command is recorded before it runs; running it appends the sticker and selects it.
		addCmd.execute();

		invalidate();
		
		if (onActionAvailableListener != null)
			onActionAvailableListener.onActionAvailable(StickerView.this);
	}

	public void removeSticker(Sticker sticker) {
		RemoveCommand removeCmd = new RemoveCommand(sticker);
		addCommands(removeCmd);
		removeCmd.execute();

		invalidate();
		
		if (onActionAvailableListener != null)
			onActionAvailableListener.onActionAvailable(StickerView.this);
	}

	public void removeCurrentSticker() {
		// After removal, the topmost remaining sticker, if any, becomes selected.
		removeSticker(selectedSticker);
		if (stickers.size() > 0) {
			setSelectedSticker(stickers.get(stickers.size() - 1));
			
			invalidate();
			
			if (onActionAvailableListener != null)
				onActionAvailableListener.onActionAvailable(StickerView.this);
		}
	}

	public void transformSticker(Sticker sticker) {
		// Pairs the matrix saved in onDown with the sticker's current matrix, so undo and redo can
		// switch between the two.
		TransformCommand transformCmd = new TransformCommand(sticker,
				mTempOriginalMatrix);
		addCommands(transformCmd);
		transformCmd.execute();

		invalidate();
		
		if (onActionAvailableListener != null)
			onActionAvailableListener.onActionAvailable(StickerView.this);
	}

	public boolean isUndoAvailable() {
		return commands.size() > 0;
	}

	public boolean isRedoAvailable() {
		return undoCommands.size() > 0;
	}

	public boolean isRemoveAvailable() {
		return selectedSticker != null;
	}

	public void undo() {
		if (commands.size() > 0) {
			// The command moves to the redo stack before it is reversed.
			Command cmd = commands.get(commands.size() - 1);
			commands.remove(cmd);
			undoCommands.add(cmd);
			cmd.unexecute();
		}
		invalidate();
		
		if (onActionAvailableListener != null)
			onActionAvailableListener.onActionAvailable(StickerView.this);
	}

	public void redo() {
		if (undoCommands.size() > 0) {
			// The command moves back to the undo stack and is run again.
			Command cmd = undoCommands.get(undoCommands.size() - 1);
			undoCommands.remove(cmd);
			commands.add(cmd);
			cmd.execute();
		}
		invalidate();
		
		if (onActionAvailableListener != null)
			onActionAvailableListener.onActionAvailable(StickerView.this);
	}

	public void setStickers(ArrayList<Sticker> stickers) {
		// Only stages the list; nothing is shown until applyChange.
		applyStickers = stickers;
	}

	/**
	 * Clear the stickers.
	 */
	public synchronized void clear() {
		// Empties stickers, the staged list and both history stacks, so nothing can be undone
		// afterwards.
		stickers.clear();
		applyStickers.clear();

		commands.clear();
		undoCommands.clear();

		selectedSticker = null;
		updateBuffer();
		invalidate();
	}

	/**
	 * Adds the stickers set through setStickers.
	 */
	public synchronized void applyChange() {
		if (commands != null) {
			// These AddCommands run without being recorded, so they cannot be undone. Each one
			// selects its sticker, so the last one applied ends up selected.
			for (Sticker s : applyStickers) {
				AddCommand addCmd = new AddCommand(s);
				addCmd.execute();
			}

			invalidate();
		}
	}

	public class TransformCommand implements Command {
		/**
		 * Both matrices are copied at construction, so later drags on the sticker do not change
		 * what undo and redo restore.
		 */
		protected Matrix mOriginal = new Matrix();
		protected Matrix mCurrent = new Matrix();
		protected Sticker mSticker;

		public TransformCommand(Sticker sticker, Matrix original) {
			mSticker = sticker;
			mOriginal.set(original);
			mCurrent.set(mSticker.matrix);
			first = true;
		}

		boolean first = false;

		public void execute() {
			// Re-applies the post-drag matrix; this is the step redo relies on.
			mSticker.matrix.set(mCurrent);
			if (!first) {
				selectedSticker = null;
				first = false;
			}

			updateBuffer();
		}

		public void unexecute() {
			// Restores the pre-drag matrix and clears the selection, so the buffer includes this
			// sticker again.
			mSticker.matrix.set(mOriginal);
			selectedSticker = null;

			updateBuffer();
		}
	}

	public class RemoveCommand implements Command {
		protected Sticker mSticker;
		/**
		 * Saved on execute so undo reinserts the sticker at its old position; -1 (not found) makes
		 * undo append it instead.
		 */
		protected int mIndex = -1;

		public RemoveCommand(Sticker sticker) {
			mSticker = sticker;
		}

		public void execute() {
			mIndex = stickers.indexOf(mSticker);
			stickers.remove(mSticker);

			if (selectedSticker == mSticker) {
				selectedSticker = null;
			}

			updateBuffer();
		}

		public void unexecute() {
			stickers.add(mIndex < 0 ? stickers.size() : mIndex, mSticker);
			selectedSticker = null;

			updateBuffer();
		}
	}

	public class AddCommand implements Command {
		protected Sticker mSticker;

		public AddCommand(Sticker sticker) {
			mSticker = sticker;
		}

		public void execute() {
			// Appended on top. setSelectedSticker then refreshes the buffer and notifies the
			// listener.
			stickers.add(mSticker);
			setSelectedSticker(mSticker);
		}

		public void unexecute() {
			// Removes the sticker, clears the selection and redraws the buffer.
			stickers.remove(mSticker);
			selectedSticker = null;

			updateBuffer();
		}
	}

	public interface Command {
		public void execute();

		public void unexecute();
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private GestureListener() {
		}

		@Override
		public boolean onDown(MotionEvent event) {
			// Resets the flag so a tap without scrolling records no transform.
			mIsTransformed = false;

			float pX = event.getX();
			float pY = event.getY();

			Sticker previous = selectedSticker;

			selectedSticker = getHit(pX, pY);

			if (selectedSticker != null) {
				// Keeps the matrix from before the gesture; transformSticker later uses it as the
				// undo state.
				mTempOriginalMatrix.set(selectedSticker.matrix);
			}

			// The buffer is redrawn only when the selection actually changes.
			if (previous != selectedSticker) {
				updateBuffer();

				if (onActionAvailableListener != null)
					onActionAvailableListener.onActionAvailable(StickerView.this);
			}

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			float pX = event.getX();
			float pY = event.getY();

			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent event,
				float distanceX, float distanceY) {
			// e1 is the down event; only the current event's position is used below.
			float pX = e1.getX();
			float pY = e1.getY();

			float pX1 = event.getX();
			float pY1 = event.getY();

			if (selectedSticker != null) {
				selectedSticker.matrix.getValues(matrixValues);
				mIsTransformed = true;
				if (shRectF != null) {
					// Get the center of the bitmap
					touchPoint[0] = selectedSticker.getDrawable().getBounds()
							.width() * 0.5f;
					touchPoint[1] = selectedSticker.getDrawable().getBounds()
							.height() * 0.5f;
					// Maps the drawable's centre into view coordinates; it is the pivot for
					// scaling and rotation.
					selectedSticker.matrix.mapPoints(touchPoint);

					// Calculate special points
					float angle = getAngle(touchPoint[0], touchPoint[1], pX1,
							pY1)
							- (ViewAnimations.rotationFromMatrix(matrixValues) - 45.0f);

					float px = touchPoint[0];
					float py = touchPoint[1];

					// Maps the local origin, the drawable's top-left corner, into view
					// coordinates.
					touchPoint[0] = 0;
					touchPoint[1] = touchPoint[0];
					selectedSticker.matrix.mapPoints(touchPoint);

					// Calculate sizes
					float tmpS = selectedSticker.getDrawable().getBounds()
							.width()
							* ViewAnimations.scaleFromMatrix(matrixValues);

					// A relative factor. For example, width 200 at scale 1 with the finger 300 px
					// from the corner gives 1.5, applied on top of the current matrix.
					float scale = getDistance(touchPoint[0], touchPoint[1],
							pX1, pY1)
							/ tmpS;

					// Manipulate
					selectedSticker.matrix.postScale(scale, scale, px, py);
					selectedSticker.matrix.postRotate(angle, px, py);

				} else {
					// Move
					selectedSticker.matrix.postTranslate(-distanceX, -distanceY);
				}
			}

			return true;
		}
	}
	
	/**
	 * Pass null to stop notifications; every caller checks for null before notifying.
	 */
	public void setOnActionAvailableListener(OnActionAvailableListener onActionAvailableListener) {
		this.onActionAvailableListener = onActionAvailableListener;
	}
}
