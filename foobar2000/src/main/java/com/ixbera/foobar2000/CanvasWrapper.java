/*
 * Static drawing helpers called with plain ints: they build a Paint from a packed color and draw
 * rectangles, lines, text and bitmaps onto an android Canvas. Text is drawn and measured with the
 * same typeface and size setup, scaled by textSizeFactor. Each clipped operation is wrapped in
 * save and restore, so the canvas clip is unchanged afterwards.
 */
package com.ixbera.foobar2000;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class CanvasWrapper {
	private static double textSizeFactor = 0.85;
	public static Paint createPaint(int color, Paint.Style style) {
		Paint rv = new Paint();
		rv.setStyle(style);
		// Red is the low byte and blue the third; the top byte is ignored and alpha is always 255.
		// For 0x336699: r=153, g=102, b=51.
		int r = color % 256, g = (color / 256) % 256, b = (color / 65536) % 256;
		rv.setARGB(255, r, g, b);
		return rv;
	}
	
	public static void fillRect(Canvas canvas, int X1, int Y1, int X2, int Y2, int color) {
		Rect r = new Rect(X1, Y1, X2, Y2);
		canvas.drawRect(r, createPaint(color, Paint.Style.FILL));
	}
	public static void drawFrame(Canvas canvas, int X1, int Y1, int X2, int Y2, int color) {
		Rect r = new Rect(X1, Y1, X2, Y2);
		canvas.drawRect(r, createPaint(color, Paint.Style.STROKE));
	}
	public static void drawLine(Canvas canvas, int X1, int Y1, int X2, int Y2, int color) {
		canvas.drawLine(X1, Y1, X2, Y2, createPaint(color, Paint.Style.STROKE));
	}

	public static int drawLabel(Canvas canvas, String text, int X, int Y, int size, boolean bold, boolean italic, int color, int clipX, int clipY, int clipW, int clipH) {
		Paint paint = createPaint(color, Paint.Style.FILL);
		
		if (bold && italic)  paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD_ITALIC));
		else if (bold)  paint.setTypeface(Typeface.DEFAULT_BOLD);
		else if (italic) paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
		else paint.setTypeface(Typeface.DEFAULT);
		// Size 20 becomes a text size of 17.0.
		paint.setTextSize((float) (size * textSizeFactor));
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);

		// A negative clip width or height turns clipping off.
		boolean doClip = clipW >= 0 && clipH >= 0;
		if (doClip) {
			canvas.save();
			canvas.clipRect(new Rect(clipX, clipY, clipX + clipW, clipY + clipH));
		}
		// Y is the top of the text; drawText wants a baseline, and ascent is negative, so
		// subtracting it moves the text down.
		canvas.drawText(text, (float)X, (float)Y - paint.ascent(), paint);
		if (doClip) {
			canvas.restore();
		}
		// Returns the full text width rounded up, whether or not clipping applied.
		return (int)Math.ceil(paint.measureText(text));
	}

	/**
	 * Uses the same typeface and size setup as drawLabel, so both give the same width for the same
	 * text.
	 */
	public static int measureLabel(String text, int size, boolean bold, boolean italic) {
		Paint paint = createPaint(0, Paint.Style.FILL);
		if (bold && italic)  paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD_ITALIC));
		else if (bold)  paint.setTypeface(Typeface.DEFAULT_BOLD);
		else if (italic) paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
		else paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize((float) (size * textSizeFactor));
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		return (int)Math.ceil(paint.measureText(text));
	}
	
	public static Bitmap createBitmap(int cx, int cy) {
		return Bitmap.createBitmap(cx, cy, Bitmap.Config.ARGB_8888);
	}
	public static Canvas createCanvas(Bitmap bm) {
		return new Canvas(bm);
	}

	private static Paint paintForBitmapOp() {
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		return paint;
	}
	
	/**
	 * The bitmap is drawn unscaled with its corner at the canvas origin; only the part inside the
	 * rect shows.
	 */
	public static void bitmapToCanvasClipped(Bitmap bm, Canvas canvas, int X, int Y, int cx, int cy) {
		final Rect rc = new Rect(X, Y, X + cx, Y + cy);
		final Paint paint = paintForBitmapOp();
		canvas.save();
		canvas.clipRect(rc);
		canvas.drawBitmap(bm, 0, 0, paint);
		canvas.restore();
	}
	
	/**
	 * Scales the whole bitmap to fill the rect. A failure such as a null bitmap is logged and not
	 * rethrown.
	 */
	public static void drawBitmap(Canvas canvas, Bitmap bitmap, int X, int Y, int cx, int cy) {
		try {
			final Rect rcDraw = new Rect(X, Y, X + cx, Y + cy);
			final Rect rcBitmap = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final Paint paint = paintForBitmapOp();
			canvas.drawBitmap(bitmap, rcBitmap, rcDraw, paint);
		} catch(Exception ex) {
			Utility.consoleOutput("CanvasWrapper: drawBitmap failure");
		}
	}

	/**
	 * The clip rect (CX, CY, CCX, CCY) is separate from the draw rect, so a scaled bitmap can be
	 * cut off.
	 */
	public static void drawBitmapClipped(Canvas canvas, Bitmap bitmap, int X, int Y, int cx, int cy, int CX, int CY, int CCX, int CCY) {
		Rect rcClip = new Rect(CX, CY, CX + CCX, CY + CCY);
		canvas.save();
		canvas.clipRect(rcClip);
		drawBitmap(canvas, bitmap, X, Y, cx, cy);
		canvas.restore();
	}
}
