/*
 * Draws a circular progress indicator with three paints and one reused bounds rectangle. The
 * setters change progress or text and call invalidate(), so the view redraws on the next frame.
 * onDraw recomputes the circle from the current size and padding on every draw.
 */
package com.norrivex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norrivex.android.util.ZTypeface;

/**
 * A round progress view: a rim, an arc from the top whose sweep is the progress in degrees
 * (0..360), and a text in the centre.
 */
public class ProgressWheel extends View {

	private static final int BAR_COLOR = 0xFF33B5E5;
	/**
	 * Rim and bar use the same stroke width, so the bar exactly covers the rim where it is drawn.
	 */
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every draw, so onDraw allocates no new rectangle.
	 */
	private final RectF bounds = new RectF();
	private int progress = 0;
	private String text = "";

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(8 * density);
		rimPaint.setColor(0x55888888);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(8 * density);
		barPaint.setColor(BAR_COLOR);
		textPaint.setColor(BAR_COLOR);
		textPaint.setTextSize(28 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(ZTypeface.robotoLight(context));
	}

	/**
	 * Empties the arc.
	 */
	public void resetCount() {
		progress = 0;
		invalidate();
	}

	/**
	 * Sets the text shown in the centre.
	 */
	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	/**
	 * Sets the sweep of the arc in degrees, 0..360.
	 */
	public void setProgress(int degrees) {
		progress = degrees;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke is centred on its path, so the circle is inset by half the stroke; without it
		// the outer half would be cut off at the edges. Example: at density 2 the stroke is 16 px
		// and the inset 8; a 200x150 view without padding gets size min(200,150)-16 = 134, centre
		// (100,75), and bounds 33..167 by 8..142.
		float inset = rimPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - 2 * inset;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		bounds.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// Angle -90 is the top of the circle and the sweep runs clockwise, so a progress of 90
		// fills to three o'clock.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		// ascent is negative, so with ascent -30 and descent 8 the baseline is cy+11, which
		// centres the glyphs vertically on cy.
		canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
