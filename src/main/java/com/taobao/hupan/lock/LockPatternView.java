/*
 * Provides a square 3x3 pattern-entry view. Touches are mapped to cells, which are collected in
 * order in mPattern, while mPatternDrawLookup marks the cells already taken. Progress goes to a
 * PatternListener: start, cell added, detected on finger up, and cleared on cancel or on a down
 * that misses every cell. onDraw joins the marked cells with a stroked path whose loose end
 * follows the finger or the replay point, then draws each cell with the default or the touched
 * bitmap. Cell geometry comes from onSizeChanged, and once releaseBitmaps has recycled the bitmaps
 * the view can no longer be drawn.
 */
package com.taobao.hupan.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.hupan.R;

import java.util.ArrayList;

import unnamed.PatternCell;
import unnamed.PatternDisplayMode;
import unnamed.PatternListener;

public class LockPatternView extends View
{
	/**
	 * Time in elapsedRealtime when Animate mode was set; onDraw measures its replay cycle from it.
	 */
	private long mAnimatingPeriodStart;
	/**
	 * One 3.5th of the padded height (width below), set in onSizeChanged and zero before it; all
	 * hit testing and centring use these.
	 */
	private float mCellHeight;
	private float mCellWidth;
	/**
	 * Fraction of a cell's side that counts as a hit, centred in the cell, so touches near cell
	 * edges select nothing.
	 */
	private float mHitAreaRatio;
	/**
	 * Loose end of the drawn path: the finger during input, or the interpolated point while
	 * animating; -1 until the first touch.
	 */
	private float mInProgressX;
	private float mInProgressY;
	private Bitmap mBitmapBtnDefault;
	private Bitmap mBitmapBtnTouched;
	private int mBitmapWidth;
	private int mBitmapHeight;
	private boolean mEnableHapticFeedback;
	private boolean mInStealthMode;
	private boolean mInputEnabled;
	private boolean mPatternInProgress = false;
	private ArrayList<PatternCell> mPattern;
	private Paint mBitmapPaint;
	private Paint mPathPaint;
	private PatternDisplayMode mPatternDisplayMode;
	private PatternListener mOnPatternListener;
	/**
	 * Indexed [row][column] and true for cells already in the pattern; it both blocks reusing a
	 * cell and decides which cells draw as touched.
	 */
	private boolean[][] mPatternDrawLookup;
	private float mPathWidthFactor;
	/**
	 * True from a touch that reaches a cell until finger up or cancel; it draws the line to the
	 * finger and enables partial invalidation.
	 */
	private boolean mPatternBeingDrawn;
	/**
	 * Reused on every frame and move instead of allocating new objects.
	 */
	private final Path mCurrentPath;
	private final Rect mInvalidateRect;
	/**
	 * Padded content size from onSizeChanged; horizontal centring of the grid is computed from
	 * mSquareWidth.
	 */
	private int mSquareHeight;
	private int mSquareWidth;

	public LockPatternView(Context context)
	{
		this(context, null);
	}

	/**
	 * Paints and bitmaps are set up once here. Both bitmaps are centred using the size of the
	 * default one, so they are expected to match in size.
	 */
	public LockPatternView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mBitmapPaint = new Paint();
		this.mPathPaint = new Paint();
		this.mPattern = new ArrayList(9);
		this.mPatternDrawLookup = new boolean[3][3];
		this.mInProgressX = -1.0F;
		this.mInProgressY = -1.0F;
		this.mPatternDisplayMode = PatternDisplayMode.Correct;
		this.mInputEnabled = true;
		this.mInStealthMode = false;
		this.mEnableHapticFeedback = true;
		this.mPatternBeingDrawn = false;
		this.mPathWidthFactor = 0.5F;
		this.mHitAreaRatio = 0.6F;
		this.mCurrentPath = new Path();
		this.mInvalidateRect = new Rect();
		this.mPathPaint.setAntiAlias(true);
		this.mPathPaint.setDither(true);
		this.mPathPaint.setColor(getResources().getColor(R.color.lockpath));
		this.mPathPaint.setAlpha(200);
		this.mPathPaint.setStyle(Paint.Style.STROKE);
		this.mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		this.mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mBitmapBtnDefault = loadBitmap(R.drawable.lock_point_area_default);
		mBitmapBtnTouched = loadBitmap(R.drawable.lock_point_area_yellow);
		mBitmapWidth = mBitmapBtnDefault.getWidth();
		mBitmapHeight = mBitmapBtnDefault.getHeight();
	}
	/**
	 * Rows start at the top padding and are mCellHeight tall, with a hit band of 60% centred in
	 * each. Example with cell height 100 and no padding: the bands are 20..80, 120..180 and
	 * 220..280, so y = 90 returns -1.
	 */
	private int getRowHit(float y) {
		float squareHeight = mCellHeight;
		float hitSize = squareHeight * mHitAreaRatio;
		float offset = getPaddingTop() + (squareHeight - hitSize) / 2.0f;

		for (int i = 0; i < 3; i++) {
			final float hitTop = offset + squareHeight * i;
			if (y >= hitTop && y <= hitTop + hitSize) {
				return i;
			}
		}
		return -1;
	}
	private Bitmap loadBitmap(int resource) {
		return BitmapFactory.decodeResource(getContext().getResources(), resource);
	}
	/**
	 * Adds the unused cell under the point and, when the jump from the last cell skips over a
	 * middle cell in a straight line, adds that middle cell first. Example: last (0,0) and hit
	 * (0,2) give dColumn 2, so (0,1) goes in before (0,2); last (0,0) and hit (2,2) fill in (1,1);
	 * last (0,0) and hit (2,1) fill nothing. Returns the hit cell, or null when nothing new was
	 * hit.
	 */
	private PatternCell detectCellAndFillGaps(float x, float y) {
		PatternCell cellhit = findNewCell(x, y);
		PatternCell cell = null;
		if (cellhit != null) {

			final ArrayList<PatternCell> pattern =
					mPattern;
			if (!pattern.isEmpty()) {
				final PatternCell lastCell = pattern.get(pattern.size() - 1);

				int dRow = cellhit.row - lastCell.row;
				int dColumn = cellhit.column - lastCell.column;

				int fillInRow = lastCell.row;
				int fillInColumn = lastCell.column;

				if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1) {
					fillInRow = lastCell.row + ((dRow > 0) ? 1 : -1);
				}

				if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1) {
					fillInColumn = lastCell.column + ((dColumn > 0) ? 1 : -1);
				}

				cell = PatternCell.of(fillInRow, fillInColumn);
			}

			// When there is no gap, the computed cell is the last cell itself, which the lookup
			// already marks, so this check also keeps it from being added twice.
			if (cell != null && !mPatternDrawLookup[cell.row][cell.column]) {
				addCellToPattern(cell);
			}
			addCellToPattern(cellhit);
			if (mEnableHapticFeedback) {
			}
			cell = cellhit;
		}
		return cell;
	}
	/**
	 * Cells in the pattern get the touched bitmap in every known mode and other cells get the
	 * default one; the bitmap is centred in the cell rectangle whose top-left corner is (startX,
	 * startY).
	 */
	private void drawCell(Canvas canvas, int startX, int startY, boolean pathindex)
	{
		Bitmap bitmap;
		if ((pathindex) && (!this.mInStealthMode || this.mPatternDisplayMode == PatternDisplayMode.Wrong))
		{
			if (this.mPatternBeingDrawn) {
				bitmap = mBitmapBtnTouched;
			} else if (this.mPatternDisplayMode == PatternDisplayMode.Wrong) {
				bitmap = mBitmapBtnTouched;
			} else if ((this.mPatternDisplayMode == PatternDisplayMode.Correct) || (this.mPatternDisplayMode == PatternDisplayMode.Animate)) {
				bitmap = mBitmapBtnTouched;
			} else {
				throw new IllegalStateException("unknown display mode " + this.mPatternDisplayMode);
			}
		} else {
			bitmap = mBitmapBtnDefault;
		}
		int width = this.mBitmapWidth;
		int height = this.mBitmapHeight;

		int offsetX = (int)((mCellWidth - width) / 2.0F);
		int offsetY = (int)((mCellHeight - height) / 2.0F);

		canvas.drawBitmap(bitmap, startX + offsetX, startY + offsetY, mBitmapPaint);
	}
	/**
	 * The lookup is marked before the append, and the listener receives mPattern itself, which
	 * later touches go on to change.
	 */
	private void addCellToPattern(PatternCell cell) {
		mPatternDrawLookup[cell.getRow()][cell.getColumn()] = true;
		mPattern.add(cell);
		if (mOnPatternListener != null)
			mOnPatternListener.onPatternCellAdded(mPattern);
	}
	/**
	 * The three columns are centred across mSquareWidth rather than starting at the padding.
	 * Example with no padding and width 350: cell width is 100, the offset is (350 - 300) / 2 =
	 * 25, and the centres are 75, 175 and 275. The column 0 branch gives the same value as the
	 * general formula.
	 */
	private float getCenterXForColumn(int column) {
		if (column == 0) return getPaddingLeft() + (mSquareWidth - 3 * (getPaddingLeft() + mCellWidth)) / 2 + mCellWidth / 2;
		return getPaddingLeft() + (mSquareWidth - 3 * (getPaddingLeft() + mCellWidth)) / 2 + column * mCellWidth + mCellWidth / 2;
	}
	/**
	 * With the centres above and a hit size of 60, the bands are 45..105, 145..205 and 245..305.
	 */
	private int getColumnHit(float x) {
		final float squareWidth = mCellWidth;
		final float hitSize = squareWidth * mHitAreaRatio;

		// The bands are centred on the drawn columns.
		float offset = getCenterXForColumn(0) - hitSize / 2f;

		for (int i = 0; i < 3; i++) {
			final float hitLeft = offset + squareWidth * i;
			if (x >= hitLeft && x <= hitLeft + hitSize) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Returns null for a miss in either direction or for a cell already used, so each cell enters
	 * the pattern at most once.
	 */
	private PatternCell findNewCell(float x, float y) {
		final int row = getRowHit(y);
		final int column = getColumnHit(x);

		if (row >= 0 && column >= 0 && !mPatternDrawLookup[row][column]) {
			return PatternCell.of(row, column);
		}
		return null;
	}
	/**
	 * Rows are not centred vertically. Example with height 350 and no padding: cell height is 100
	 * and the centres are 50, 150 and 250.
	 */
	private float getCenterYForRow(int row) {
		return getPaddingTop() + row * mCellHeight + (mCellHeight / 2);
	}
	/**
	 * Also puts the mode back to Correct, so a Wrong display ends when a new pattern is started or
	 * cleared.
	 */
	private void resetPattern() {
		mPattern.clear();
		clearPatternLookup();
		mPatternDisplayMode = PatternDisplayMode.Correct;
		invalidate();
	}

	private void clearPatternLookup() {
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++) {
				mPatternDrawLookup[i][j] = false;
			}
	}

	public void clearPattern()
	{
		resetPattern();
	}

	/**
	 * Animate needs a non-empty pattern. It records the start time, puts the loose end on the
	 * first cell and clears the lookup so that onDraw can re-mark the cells one by one; the other
	 * modes only trigger a redraw.
	 */
	public void setDisplayMode(PatternDisplayMode mPatternDisplayMode) {
		this.mPatternDisplayMode = mPatternDisplayMode;
		if (mPatternDisplayMode == PatternDisplayMode.Animate) {
			if (mPattern.size() == 0) {
				throw new IllegalStateException("you must have a pattern to animate if you want to set the display mode to animate");
			}
			this.mAnimatingPeriodStart = SystemClock.elapsedRealtime();
			final PatternCell first = mPattern.get(0);
			mInProgressX = getCenterXForColumn(first.getColumn());
			mInProgressY = getCenterYForRow(first.getRow());
			clearPatternLookup();
		}
		invalidate();
	}

	public void setOnPatternListener(PatternListener listener) {
		this.mOnPatternListener = listener;
	}

	/**
	 * The null and isRecycled checks make a second call harmless, but the view must not be drawn
	 * again after this call.
	 */
	public void releaseBitmaps(){
		if(mBitmapBtnDefault != null && !mBitmapBtnDefault.isRecycled()){
			mBitmapBtnDefault.recycle();
		}
		if(mBitmapBtnTouched != null && !mBitmapBtnTouched.isRecycled()){
			mBitmapBtnTouched.recycle();
		}
	}

	/**
	 * 画密码布局
	 * */
	@Override
	protected void onDraw(Canvas canvas) {
		final ArrayList<PatternCell> pattern = mPattern;
		final int count = pattern.size();
		final boolean[][] drawLookup = mPatternDrawLookup;

		if (mPatternDisplayMode == PatternDisplayMode.Animate) {
			// Each cell gets 700 ms, plus one extra slot per cycle. Example with 4 cells: the
			// cycle is 3500 ms; at 1500 ms numCircles is 2, the first two cells are marked and the
			// loose end is 100/700 of the way from the second cell to the third.
			final int oneCycle = (count + 1) * 70 * 10;

			final int spotInCycle = (int) (SystemClock.elapsedRealtime() - mAnimatingPeriodStart) % oneCycle;
			final int numCircles = spotInCycle / (70 * 10);

			clearPatternLookup();

			for (int i = 0; i < numCircles; i++) {
				final PatternCell cell = pattern.get(i);
				drawLookup[cell.getRow()][cell.getColumn()] = true;
			}

			// The loose end moves only between two replayed cells. With no cells marked there is
			// nothing to draw, and during the final slot every cell is marked and the point stays
			// where it was.
			final boolean needToUpdateInProgressPoint = numCircles > 0 && numCircles < count;
			if (needToUpdateInProgressPoint) {
				final float percentageOfNextCircle = (spotInCycle % (70 * 10)) / (float) (70 * 10);

				final PatternCell currentCell = pattern.get(numCircles - 1);
				final float centerX = getCenterXForColumn(currentCell.column);
				final float centerY = getCenterYForRow(currentCell.row);

				final PatternCell nextCell = pattern.get(numCircles);
				final float dx = percentageOfNextCircle *
						(getCenterXForColumn(nextCell.column) - centerX);
				final float dy = percentageOfNextCircle *
						(getCenterYForRow(nextCell.row) - centerY);
				mInProgressX = centerX + dx;
				mInProgressY = centerY + dy;
			}

			// Requesting another frame from inside onDraw keeps the replay running for as long as
			// the mode stays Animate.
			invalidate();
		}

		final float squareWidth = mCellWidth;
		final float squareHeight = mCellHeight;

		// Despite the name, this is the stroke width: 0.5 * 0.1 = 5% of a cell, so 5 px for a 100
		// px cell.
		float radius = (squareWidth * this.mPathWidthFactor * 0.1f);
		mPathPaint.setStrokeWidth(radius);

		final Path currentPath = mCurrentPath;
		currentPath.rewind();

		// The path follows pattern order and stops at the first unmarked cell, which during a
		// replay limits it to the cells already shown.
		if (!mInStealthMode || mPatternDisplayMode == PatternDisplayMode.Wrong) {
			boolean anyCircles = false;
			for (int i = 0; i < count; i++) {
				final PatternCell cell = pattern.get(i);

				if (!drawLookup[cell.row][cell.column])
					break;

				anyCircles = true;

				float centerX = getCenterXForColumn(cell.column);
				float centerY = getCenterYForRow(cell.row);
				if (i == 0) {
					currentPath.moveTo(centerX, centerY);
				} else {
					currentPath.lineTo(centerX, centerY);
				}
			}
			// The line out to the loose end is added only while the finger is drawing or a replay
			// runs, and only once at least one cell is on the path.
			if ((mPatternBeingDrawn || mPatternDisplayMode == PatternDisplayMode.Animate)
					&& anyCircles) {
				currentPath.lineTo(mInProgressX, mInProgressY);
			}
			canvas.drawPath(currentPath, mPathPaint);
		}

		// draw the cells
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		for (int i = 0; i < 3; i++) {
			float topY = paddingTop + i * squareHeight;
			for (int j = 0; j < 3; j++) {
				float leftX;
				// This gives each cell's top-left corner; drawCell then centres the bitmap inside
				// it.
				if(j == 0){
					leftX = (mSquareWidth - 3* (paddingLeft + squareWidth))/2;
				}else{
					leftX = paddingLeft + j * squareWidth + (mSquareWidth - 3* (paddingLeft + squareWidth))/2;
				}
				drawCell(canvas, (int) leftX, (int) topY, drawLookup[i][j]);
			}
		}

		boolean isFilter = (mBitmapPaint.getFlags() & Paint.FILTER_BITMAP_FLAG) != 0;
		mBitmapPaint.setFilterBitmap(true);
		mBitmapPaint.setFilterBitmap(isFilter);
	}

	/* Calculate width and height to the smallest */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The view takes the smaller of the two offered sizes for both sides, so it is always
		// square.
		int size = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h,
			int oldw, int oldh)
	{
		// Dividing by 3.5 rather than 3 leaves spacing around the grid; for example, 350 px of
		// content gives 100 px cells.
		int width = w - getPaddingLeft() - getPaddingRight();
		mSquareWidth = width;
		mCellWidth = (width / 3.5F);
		int height = h - getPaddingTop() - getPaddingBottom();
		mSquareHeight = height;
		mCellHeight = (height / 3.5F);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = false;
		// Returning false lets the event go to other handlers while input or the view is disabled.
		if ((!this.mInputEnabled) || (!isEnabled())) {
			return false;
		}
		final float x = event.getX();
		final float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A new touch wipes the previous pattern and any Wrong mode before testing the first
			// cell. If it misses every cell, the listener hears onPatternCleared, and a later move
			// can still start the pattern.
			resetPattern();
			PatternCell hitCell = detectCellAndFillGaps(x, y);
			if (hitCell != null && mOnPatternListener != null) {
				this.mPatternBeingDrawn = true;
				mPatternDisplayMode = PatternDisplayMode.Correct;
				mOnPatternListener.onPatternStart();
			} else if (mOnPatternListener != null) {
				this.mPatternBeingDrawn = false;
				mOnPatternListener.onPatternCleared();
			}
			if (hitCell != null) {
				float startX = getCenterXForColumn(hitCell.column);
				float startY = getCenterYForRow(hitCell.row);
				float widthOffset = mCellWidth / 2;
				float heightOffset = mCellHeight / 2;
				// Only the square around the first cell is redrawn.
				invalidate((int) (startX - widthOffset),
						(int) (startY - heightOffset),
						(int) (startX + widthOffset),
						(int) (startY + heightOffset));
			}
			mInProgressX = x;
			mInProgressY = y;
			result = true;
			break;
		}
		case MotionEvent.ACTION_UP:
			// Only non-empty patterns are reported. The drawn pattern stays on screen until the
			// next down, cancel or clearPattern.
			if (!mPattern.isEmpty() && mOnPatternListener != null) {
				this.mPatternBeingDrawn = false;
				mOnPatternListener.onPatternDetected(mPattern);
				invalidate();
			}
			result = true;
			break;
		case MotionEvent.ACTION_MOVE: {
			// The size before detection shows how many cells this move added, including a
			// filled-in gap cell.
			final int patternSizePreHitDetect = mPattern.size();
			PatternCell hitCell = detectCellAndFillGaps(x, y);
			final int patternSize = mPattern.size();
			if (hitCell != null && mOnPatternListener != null) {
				// A size of exactly 1 here means the first cell was reached by a move after a down
				// that missed, so the pattern starts now.
				if (patternSize == 1) {
					this.mPatternBeingDrawn = true;
					mOnPatternListener.onPatternStart();
				}
			}
			// note current x and y for rubber banding of in progress patterns
			final float dx = Math.abs(x - mInProgressX);
			final float dy = Math.abs(y - mInProgressY);
			// Ignores jitter whose combined x and y distance is under 1% of a cell, for example 1
			// px for 100 px cells.
			if (dx + dy > mCellWidth * 0.01f) {
				float oldX = mInProgressX;
				float oldY = mInProgressY;

				mInProgressX = x;
				mInProgressY = y;

				if (this.mPatternBeingDrawn && patternSize > 0) {
					final ArrayList<PatternCell> pattern = mPattern;
					// Margin of 25% of a cell width around each segment, wide enough to cover the
					// stroke.
					final float radius = (mCellWidth * mPathWidthFactor * 0.5f);

					final PatternCell lastCell = pattern.get(patternSize - 1);

					float lastCellCenterX = getCenterXForColumn(lastCell.column);
					float lastCellCenterY = getCenterYForRow(lastCell.row);

					// Adjust for drawn segment from last cell to (x,y). Radius
					// accounts for line width.
					float left = Math.min(lastCellCenterX, x) - radius;
					float right = Math.max(lastCellCenterX, x) + radius;
					float top = Math.min(lastCellCenterY, y) - radius;
					float bottom = Math.max(lastCellCenterY, y) + radius;
					mInvalidateRect.set((int) left, (int) top, (int) right, (int) bottom);

					// Add the segment from the last cell to the previous point
					mInvalidateRect.union((int) (Math.min(lastCellCenterX, oldX) - radius),
							(int) (Math.min(lastCellCenterY, oldY) - radius),
							(int) (Math.max(lastCellCenterX, oldX) + radius),
							(int) (Math.max(lastCellCenterY, oldY) + radius));

					// Replace with the area between the pattern's new cell and the pattern's previous cell
					if (hitCell != null) {
						final float width = mCellWidth / 2;
						final float height = mCellHeight / 2;
						float hitCenterX = getCenterXForColumn(hitCell.column);
						float hitCenterY = getCenterYForRow(hitCell.row);
						float dleft, dright, dtop, dbottom;
						// The index patternSize - 1 - (patternSize - patternSizePreHitDetect)
						// equals patternSizePreHitDetect - 1, the last cell before this move. For
						// example, a size of 2 before and 4 after points at index 1, which spans
						// the gap cell too.
						if (patternSize >= 2) {
							// (re-using hitcell for old cell)
							hitCell = pattern.get(patternSize - 1 - (patternSize - patternSizePreHitDetect));
							float oldCenterX = getCenterXForColumn(hitCell.column);
							float oldCenterY = getCenterYForRow(hitCell.row);
							dleft = Math.min(hitCenterX, oldCenterX);
							dright = Math.max(hitCenterX, oldCenterX);
							dtop = Math.min(hitCenterY, oldCenterY);
							dbottom = Math.max(hitCenterY, oldCenterY);
						} else {
							dleft = hitCenterX;
							dright = hitCenterX;
							dtop = hitCenterY;
							dbottom = hitCenterY;
						}
						mInvalidateRect.set((int) (dleft - width), (int) (dtop - height),
								(int) (dright + width), (int) (dbottom + height));
					}

					invalidate(mInvalidateRect);

				} else {
					// Before any cell is hit there is no last cell to bound the change, so the
					// whole view is redrawn.
					invalidate();
				}
			}
			result = true;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture discards the partial pattern and reports a clear instead of a
			// detection.
			resetPattern();
			if (mOnPatternListener != null) {
				this.mPatternBeingDrawn = false;
				mOnPatternListener.onPatternCleared();
			}
			result = true;
			break;
		}
		return result;
	}
}
