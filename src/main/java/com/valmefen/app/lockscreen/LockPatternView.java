package com.valmefen.app.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots that the user joins by dragging a finger. A touch down starts a new pattern,
 * each dot the finger reaches is added once, and lifting the finger reports the pattern.
 */
public class LockPatternView extends View {

	/** One dot of the grid. Plain fields, so that Gson stores and reads it. */
	public static class Cell {
		int row;
		int column;

		public Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/** The colour of the drawn path. */
	public enum DrawingColor {
		RED(Color.RED), ORANGE(0xFFFF8800), YELLOW(Color.YELLOW), GREEN(Color.GREEN);

		final int color;

		DrawingColor(int color) {
			this.color = color;
		}
	}

	/** One list for the view's whole life: getPattern() hands out this live list. */
	private final List<Cell> pattern = new ArrayList<Cell>();
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener onPatternListener;
	private boolean inStealthMode;
	private boolean tactileFeedbackEnabled = true;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotPaint.setColor(Color.GRAY);
		pathPaint.setStrokeWidth(12);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		setDrawingColor(DrawingColor.RED);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	public void setDrawingColor(DrawingColor drawingColor) {
		pathPaint.setColor(drawingColor.color);
		invalidate();
	}

	/** In stealth mode the path is not shown. */
	public void setInStealthMode(boolean inStealthMode) {
		this.inStealthMode = inStealthMode;
		invalidate();
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		this.tactileFeedbackEnabled = tactileFeedbackEnabled;
	}

	public List<Cell> getPattern() {
		return pattern;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pattern.clear();
			invalidate();
			if (onPatternListener != null) {
				onPatternListener.onPatternStart();
			}
			addCellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			addCellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			addCellAt(event.getX(), event.getY());
			if (onPatternListener != null) {
				if (pattern.isEmpty()) {
					onPatternListener.onPatternCleared();
				} else {
					onPatternListener.onPatternDetected(pattern);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Adds the dot under the finger, if the finger is close to one that is not yet in the pattern. */
	private void addCellAt(float x, float y) {
		float cellWidth = getWidth() / 3f;
		float cellHeight = getHeight() / 3f;
		int column = (int) (x / cellWidth);
		int row = (int) (y / cellHeight);
		if (row < 0 || row > 2 || column < 0 || column > 2) {
			return;
		}
		float dx = x - (column + 0.5f) * cellWidth;
		float dy = y - (row + 0.5f) * cellHeight;
		float hitRadius = Math.min(cellWidth, cellHeight) / 3f;
		if (dx * dx + dy * dy > hitRadius * hitRadius) {
			return;
		}
		for (Cell cell : pattern) {
			if (cell.row == row && cell.column == column) {
				return;
			}
		}
		pattern.add(new Cell(row, column));
		if (tactileFeedbackEnabled) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		invalidate();
		if (onPatternListener != null) {
			onPatternListener.onPatternCellAdded(pattern);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 3f;
		float cellHeight = getHeight() / 3f;
		float radius = Math.min(cellWidth, cellHeight) / 8f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, radius, dotPaint);
			}
		}
		if (inStealthMode) {
			return;
		}
		for (int i = 1; i < pattern.size(); i++) {
			Cell from = pattern.get(i - 1);
			Cell to = pattern.get(i);
			canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
					(to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, pathPaint);
		}
	}
}
