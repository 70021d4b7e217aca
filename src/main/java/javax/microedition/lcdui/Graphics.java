package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Draws on an android Canvas with J2ME rules: a current colour and font, a clip that setClip
 * replaces instead of narrowing, and pixel-exact outlines (an outline of w by h covers w+1 by h+1
 * pixels, a line covers both end points).
 */
public class Graphics {
	private Canvas canvas;
	private final Paint fill = new Paint();
	private final Paint stroke = new Paint();
	private final Paint image = new Paint();
	private final Matrix matrix = new Matrix();
	private final Rect src = new Rect();
	private final Rect dst = new Rect();
	private Font font;
	private int color;
	/**
	 * The clip is kept here and applied per draw call by clip(). The canvas itself is never left
	 * clipped between calls.
	 */
	private int clipX, clipY, clipW, clipH;

	public Graphics( Canvas canvas ) {
		stroke.setStyle( Paint.Style.STROKE );
		stroke.setStrokeWidth( 1 );
		// Square caps extend the stroke half a pixel past each end. With the 0.5 offsets below, a
		// line therefore covers both end pixels.
		stroke.setStrokeCap( Paint.Cap.SQUARE );
		a( canvas );
		// The colour starts as opaque black.
		a( 0 );
	}

	/**
	 * Binds the canvas to draw on; the clip becomes the whole canvas.
	 */
	public final void a(Canvas canvas) {
		this.canvas = canvas;
		// A null canvas leaves the clip as it was.
		if( canvas != null )
			d( 0, 0, canvas.getWidth(), canvas.getHeight() );
	}

	/**
	 * Sets the colour; the top byte is ignored, so colours are opaque.
	 */
	public final void a(int rgb) {
		color = 0xFF000000 | rgb;
		fill.setColor( color );
		stroke.setColor( color );
	}

	public final void setColor(int rgb) {
		a( rgb );
	}

	public final void a(Font font) {
		this.font = font;
	}

	public final Font b() {
		return font;
	}

	/**
	 * Resets the clip to the whole canvas.
	 */
	public final void a() {
		// The canvas must be bound first.
		d( 0, 0, canvas.getWidth(), canvas.getHeight() );
	}

	/**
	 * Replaces the clip with the given rectangle.
	 */
	public final void d(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
	}

	public final void setClip(int x, int y, int w, int h) {
		d( x, y, w, h );
	}

	public final int c() {
		return clipH;
	}

	public final int d() {
		return clipW;
	}

	public final int e() {
		return clipX;
	}

	public final int f() {
		return clipY;
	}

	public final int getClipHeight() {
		return clipH;
	}

	public final int getClipWidth() {
		return clipW;
	}

	public final int getClipX() {
		return clipX;
	}

	public final int getClipY() {
		return clipY;
	}

	/**
	 * Saves the canvas and clips it to the current clip; every drawing call pairs it with
	 * canvas.restore().
	 */
	private void clip() {
		canvas.save();
		canvas.clipRect( clipX, clipY, clipX + clipW, clipY + clipH );
	}

	/**
	 * Draws a line covering both end points.
	 */
	public final void a(int x1, int y1, int x2, int y2) {
		clip();
		// Offsetting by 0.5 puts the 1-pixel stroke on pixel centres, so it fills whole pixels and
		// does not straddle two.
		canvas.drawLine( x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, stroke );
		canvas.restore();
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		a( x1, y1, x2, y2 );
	}

	/**
	 * Draws the outline of a rectangle; it covers w+1 by h+1 pixels.
	 */
	public final void b(int x, int y, int w, int h) {
		clip();
		canvas.drawRect( x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, stroke );
		canvas.restore();
	}

	public final void c(int x, int y, int w, int h) {
		clip();
		// Fills take no offset, so they cover exactly w by h pixels.
		canvas.drawRect( x, y, x + w, y + h, fill );
		canvas.restore();
	}

	public final void a(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path path = new Path();
		path.moveTo( x1, y1 );
		path.lineTo( x2, y2 );
		path.lineTo( x3, y3 );
		path.close();
		clip();
		canvas.drawPath( path, fill );
		canvas.restore();
	}

	/**
	 * Draws a string in the current colour and font; the anchor places x, y (0 is TOP|LEFT).
	 */
	public final void a(String str, int x, int y, int anchor) {
		// The anchor bits are 1 HCENTER, 8 RIGHT, 32 BOTTOM and 64 BASELINE, and anything else
		// means left or top. For example, text 40 wide with HCENTER moves x left by 20.
		if( (anchor & 1) != 0 )
			x -= AndroidFontManager.a( font, str ) / 2;
		else if( (anchor & 8) != 0 )
			x -= AndroidFontManager.a( font, str );
		// drawText takes y as the baseline. TOP adds the baseline offset, BOTTOM subtracts d, and
		// BASELINE leaves y as given.
		if( (anchor & 32) != 0 )
			y -= AndroidFontManager.d( font );
		else if( (anchor & 64) == 0 )
			y += AndroidFontManager.c( font );
		// The colour is set on the font's Paint right before drawing, so text follows the current
		// colour.
		Paint paint = AndroidFontManager.f( font ).a;
		paint.setColor( color );
		clip();
		canvas.drawText( str, x, y, paint );
		canvas.restore();
	}

	public final void drawString(String str, int x, int y, int anchor) {
		a( str, x, y, anchor );
	}

	/**
	 * Draws an image with its top-left corner at x, y.
	 */
	public final void a(Image img, int x, int y) {
		clip();
		canvas.drawBitmap( img.a, x, y, image );
		canvas.restore();
	}

	/**
	 * Draws the w by h region at sx, sy of an image, transformed (J2ME TRANS_* 0-7), with the
	 * top-left corner of the result at x, y.
	 */
	public final void a(Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
		// the transform maps the region (0,0)-(w,h) onto the result, whose top-left is (0,0)
		switch( transform ){
		// Android Matrix values are row-major: x' = v0*x + v1*y + v2 and y' = v3*x + v4*y + v5.
		// For example, case 2 sends x = 0 to w.
		case 1: // mirror, rotated 180: flipped upside down
			matrix.setValues( new float[]{ 1, 0, 0, 0, -1, h, 0, 0, 1 } );
			break;
		case 2: // mirror
			matrix.setValues( new float[]{ -1, 0, w, 0, 1, 0, 0, 0, 1 } );
			break;
		case 3: // rotated 180
			matrix.setValues( new float[]{ -1, 0, w, 0, -1, h, 0, 0, 1 } );
			break;
		case 4: // mirror, rotated 270
			// Cases 4 to 7 swap the axes, so the result is h wide and w tall.
			matrix.setValues( new float[]{ 0, 1, 0, 1, 0, 0, 0, 0, 1 } );
			break;
		case 5: // rotated 90
			matrix.setValues( new float[]{ 0, -1, h, 1, 0, 0, 0, 0, 1 } );
			break;
		case 6: // rotated 270
			matrix.setValues( new float[]{ 0, 1, 0, -1, 0, w, 0, 0, 1 } );
			break;
		case 7: // mirror, rotated 90
			matrix.setValues( new float[]{ 0, -1, h, -1, 0, w, 0, 0, 1 } );
			break;
		default:
			// Transform 0 and any unknown value draw the region unchanged.
			matrix.reset();
		}
		src.set( sx, sy, sx + w, sy + h );
		// The destination is the same size as the region, so the bitmap is never scaled.
		dst.set( 0, 0, w, h );
		clip();
		// Translating before concat makes the matrix work in the result's own space, with (0,0) at
		// x, y.
		canvas.translate( x, y );
		canvas.concat( matrix );
		canvas.drawBitmap( img.a, src, dst, image );
		// restore also undoes the translate and concat, not only the clip.
		canvas.restore();
	}
}
