package com.fensavio.newslocker.keyguard.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fensavio.newslocker.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which a pattern is drawn with one stroke. Touching near a dot adds it;
 * passing straight over a middle dot adds that one too. The path and the chosen dots are drawn in
 * blue while drawing or correct, in red when wrong; stealth mode hides them while drawing.
 */
public class LockPatternView extends View {
    /**
     * Fraction of a cell, around its centre, that counts as touching its dot.
     */
    private static final float HIT_FACTOR = 0.6f;
    /**
     * Time each dot of the demo pattern takes in Animate mode.
     */
    private static final int MILLIS_PER_CIRCLE_ANIMATING = 700;

    private static final int COLOR_REGULAR = 0xff3f9fe0;
    private static final int COLOR_WRONG = 0xffff4444;
    private static final int COLOR_IDLE = 0xffaaaaaa;

    /**
     * The cells in the order drawn; mPatternDrawLookup marks the same cells by row and column and
     * must change with it.
     */
    private final ArrayList mPattern = new ArrayList(9);
    private final boolean[][] mPatternDrawLookup = new boolean[3][3];

    private PatternListener mPatternListener;
    private OnPatternListener mOnPatternListener;

    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    private boolean mInStealthMode = false;
    private boolean mPatternInProgress = false;

    /**
     * Where the last path segment ends: the finger while drawing, or the replay point while
     * animating.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    private long mAnimatingPeriodStart;

    private float mSquareWidth;
    private float mSquareHeight;

    private final Paint mDotPaint = new Paint();
    private final Paint mRingPaint = new Paint();
    private final Paint mPathPaint = new Paint();
    private final Path mCurrentPath = new Path();

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);

        mDotPaint.setAntiAlias(true);
        mDotPaint.setStyle(Paint.Style.FILL);

        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(DensityUtil.dp(1.5f));

        mPathPaint.setAntiAlias(true);
        mPathPaint.setDither(true);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeWidth(DensityUtil.dp(4f));
    }

    public void setOnPatternListener(PatternListener listener) {
        mPatternListener = listener;
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mOnPatternListener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
    }

    /**
     * The cells drawn so far, in order; kept after the stroke ends until clearPattern.
     */
    public List getPattern() {
        // A copy, so callers cannot change the view's own list.
        return new ArrayList(mPattern);
    }

    /**
     * Shows the given pattern; Animate replays it dot by dot, repeating.
     */
    public void setPattern(DisplayMode displayMode, List pattern) {
        mPattern.clear();
        // Cells must have row and column in 0..2, or the lookup below goes out of bounds.
        mPattern.addAll(pattern);
        clearPatternDrawLookup();
        for (int i = 0; i < pattern.size(); i++) {
            PatternCell cell = (PatternCell) pattern.get(i);
            mPatternDrawLookup[cell.row][cell.column] = true;
        }
        setDisplayMode(displayMode);
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        if (displayMode == DisplayMode.Animate) {
            if (mPattern.size() == 0) {
                throw new IllegalStateException("you must have a pattern to animate");
            }
            mAnimatingPeriodStart = SystemClock.elapsedRealtime();
            PatternCell first = (PatternCell) mPattern.get(0);
            mInProgressX = getCenterXForColumn(first.column);
            mInProgressY = getCenterYForRow(first.row);
            // In Animate mode the lookup starts empty; onDraw lights dots as the replay reaches
            // them.
            clearPatternDrawLookup();
        }
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        clearPatternDrawLookup();
        mPatternDisplayMode = DisplayMode.Correct;
        // Also ends any stroke in progress, so later MOVE and UP events are ignored until the next
        // DOWN.
        mPatternInProgress = false;
        invalidate();
    }

    private void clearPatternDrawLookup() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mPatternDrawLookup[i][j] = false;
            }
        }
    }

    public void disableInput() {
        mInputEnabled = false;
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    /**
     * Drops the listeners and the pattern; the view is not used afterwards.
     */
    public void destroy() {
        mPatternListener = null;
        mOnPatternListener = null;
        mPattern.clear();
        clearPatternDrawLookup();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        final int width = w - getPaddingLeft() - getPaddingRight();
        // Cells are a third of the padded area: a 300 px width with 30 px padding on each side
        // gives 80 px cells.
        mSquareWidth = width / 3.0f;
        final int height = h - getPaddingTop() - getPaddingBottom();
        mSquareHeight = height / 3.0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveMeasured(widthMeasureSpec, getSuggestedMinimumWidth());
        int height = resolveMeasured(heightMeasureSpec, getSuggestedMinimumHeight());
        // A square grid: the shorter side wins.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private int resolveMeasured(int measureSpec, int desired) {
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                // With no limit from the parent, the grid is at least 280 dp.
                return Math.max(desired, DensityUtil.dp(280f));
            default:
                return specSize;
        }
    }

    private float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
    }

    private int getRowHit(float y) {
        // Only the middle 60% of a cell hits. For an 80 px cell that is a 48 px band starting 16
        // px in, so a stroke between bands adds nothing.
        final float hitSize = mSquareHeight * HIT_FACTOR;
        float offset = getPaddingTop() + (mSquareHeight - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            final float hitTop = offset + mSquareHeight * i;
            if (y >= hitTop && y <= hitTop + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private int getColumnHit(float x) {
        final float hitSize = mSquareWidth * HIT_FACTOR;
        float offset = getPaddingLeft() + (mSquareWidth - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            final float hitLeft = offset + mSquareWidth * i;
            if (x >= hitLeft && x <= hitLeft + hitSize) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the dot under (x, y) if there is one not yet used, with the dot passed over on the
     * way when the step skips one; returns the added dot or null.
     */
    private PatternCell detectAndAddHit(float x, float y) {
        final int row = getRowHit(y);
        final int column = getColumnHit(x);
        // A dot already in the pattern is never added twice.
        if (row < 0 || column < 0 || mPatternDrawLookup[row][column]) {
            return null;
        }
        PatternCell cell = PatternCell.of(row, column);
        if (!mPattern.isEmpty()) {
            final PatternCell last = (PatternCell) mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Only steps of two in a straight line or across the diagonal, such as (0,0) to (0,2)
            // or (2,2), have a dot exactly between. A step like (0,0) to (2,1) adds only its
            // target.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                int middleRow = last.row + dRow / 2;
                int middleColumn = last.column + dColumn / 2;
                // The middle dot goes in before the target so the order follows the stroke. A
                // middle dot already used is simply passed over.
                if (!mPatternDrawLookup[middleRow][middleColumn]) {
                    addCellToPattern(PatternCell.of(middleRow, middleColumn));
                }
            }
        }
        addCellToPattern(cell);
        return cell;
    }

    private void addCellToPattern(PatternCell cell) {
        mPatternDrawLookup[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mPatternListener != null) {
            // Each listener gets its own copy of the cells so far.
            mPatternListener.onPatternCellAdded(new ArrayList(mPattern));
        }
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternDotAdded(new ArrayList(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the parent handle touches while input is off.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke replaces whatever was shown before.
                clearPattern();
                mPatternInProgress = true;
                mPatternDisplayMode = DisplayMode.Correct;
                if (mPatternListener != null) {
                    mPatternListener.onPatternStart();
                }
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternStarted();
                }
                detectAndAddHit(x, y);
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPatternInProgress) {
                    final int historySize = event.getHistorySize();
                    // Points batched since the last event are checked first, so a fast swipe does
                    // not skip dots it crossed.
                    for (int i = 0; i < historySize; i++) {
                        detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    detectAndAddHit(x, y);
                    mInProgressX = x;
                    mInProgressY = y;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternProgress();
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    invalidate();
                    // A stroke that hit no dot tells only PatternListener, as cleared;
                    // OnPatternListener gets no completion.
                    if (mPattern.isEmpty()) {
                        notifyCleared();
                    } else {
                        if (mPatternListener != null) {
                            mPatternListener.onPatternDetected(new ArrayList(mPattern));
                        }
                        if (mOnPatternListener != null) {
                            mOnPatternListener.onPatternComplete(new ArrayList(mPattern));
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mPatternInProgress) {
                    clearPattern();
                    notifyCleared();
                }
                return true;
        }
        return false;
    }

    private void notifyCleared() {
        if (mPatternListener != null) {
            mPatternListener.onPatternCleared();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final ArrayList pattern = mPattern;
        final int count = pattern.size();

        if (mPatternDisplayMode == DisplayMode.Animate) {
            // Shows one more dot every MILLIS_PER_CIRCLE_ANIMATING ms, then starts over with a
            // pause as long as one dot.
            final int oneCycle = (count + 1) * MILLIS_PER_CIRCLE_ANIMATING;
            final int spotInCycle = (int) (SystemClock.elapsedRealtime() - mAnimatingPeriodStart) % oneCycle;
            final int numCircles = spotInCycle / MILLIS_PER_CIRCLE_ANIMATING;
            clearPatternDrawLookup();
            for (int i = 0; i < numCircles && i < count; i++) {
                final PatternCell cell = (PatternCell) pattern.get(i);
                mPatternDrawLookup[cell.row][cell.column] = true;
            }
            final boolean needToUpdateInProgressPoint = numCircles > 0 && numCircles < count;
            if (needToUpdateInProgressPoint) {
                final float percentageOfNextCircle = ((float) (spotInCycle % MILLIS_PER_CIRCLE_ANIMATING))
                        / MILLIS_PER_CIRCLE_ANIMATING;
                final PatternCell currentCell = (PatternCell) pattern.get(numCircles - 1);
                final PatternCell nextCell = (PatternCell) pattern.get(numCircles);
                final float centerX = getCenterXForColumn(currentCell.column);
                final float centerY = getCenterYForRow(currentCell.row);
                mInProgressX = centerX + percentageOfNextCircle * (getCenterXForColumn(nextCell.column) - centerX);
                mInProgressY = centerY + percentageOfNextCircle * (getCenterYForRow(nextCell.row) - centerY);
            }
            // Invalidating from onDraw keeps frames coming for as long as Animate is set.
            invalidate();
        }

        // Stealth mode hides the lit dots and the path except when the pattern is marked wrong.
        final boolean drawPath = !mInStealthMode || mPatternDisplayMode == DisplayMode.Wrong;
        final int color = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_REGULAR;
        // The dot is a tenth and the ring a third of the shorter cell side.
        final float dotRadius = Math.min(mSquareWidth, mSquareHeight) / 10f;
        final float ringRadius = Math.min(mSquareWidth, mSquareHeight) / 3f;

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                final float cx = getCenterXForColumn(j);
                final float cy = getCenterYForRow(i);
                final boolean selected = mPatternDrawLookup[i][j] && drawPath;
                mDotPaint.setColor(selected ? color : COLOR_IDLE);
                canvas.drawCircle(cx, cy, dotRadius, mDotPaint);
                if (selected) {
                    mRingPaint.setColor(color);
                    canvas.drawCircle(cx, cy, ringRadius, mRingPaint);
                }
            }
        }

        if (drawPath && count > 0) {
            mPathPaint.setColor(color);
            final Path currentPath = mCurrentPath;
            currentPath.rewind();
            boolean anyCircles = false;
            for (int i = 0; i < count; i++) {
                final PatternCell cell = (PatternCell) pattern.get(i);
                // The path stops at the first dot not lit, so the replay draws only the dots
                // reached so far.
                if (!mPatternDrawLookup[cell.row][cell.column]) {
                    break;
                }
                anyCircles = true;
                final float centerX = getCenterXForColumn(cell.column);
                final float centerY = getCenterYForRow(cell.row);
                if (i == 0) {
                    currentPath.moveTo(centerX, centerY);
                } else {
                    currentPath.lineTo(centerX, centerY);
                }
            }
            // The last segment follows the finger while drawing, or the replay while animating.
            if ((mPatternInProgress || mPatternDisplayMode == DisplayMode.Animate) && anyCircles) {
                currentPath.lineTo(mInProgressX, mInProgressY);
            }
            canvas.drawPath(currentPath, mPathPaint);
        }
    }
}
