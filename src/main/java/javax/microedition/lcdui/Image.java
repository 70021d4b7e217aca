package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.InputStream;

public final class Image {
	public Bitmap a;

	private Image( Bitmap bitmap ) {
		a = bitmap;
	}

	/**
	 * Creates a blank mutable image, white as in J2ME.
	 */
	public static Image a(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
		// createBitmap starts every pixel transparent, so without this fill a new image would not
		// start white.
		bitmap.eraseColor( 0xFFFFFFFF );
		return new Image( bitmap );
	}

	/**
	 * Decodes an encoded image (PNG) from the first length bytes of data.
	 */
	public static Image a(byte[] data, int length) {
		// Bitmaps decoded this way are immutable, so a() cannot draw into the result.
		return new Image( BitmapFactory.decodeByteArray( data, 0, length ) );
	}

	/**
	 * Decodes an encoded image (PNG) from a stream; the stream is left open.
	 */
	public static Image a(InputStream in) {
		return new Image( BitmapFactory.decodeStream( in ) );
	}

	/**
	 * Creates an image from w*h ARGB pixels, row by row.
	 */
	public static Image a(int[] argb, int w, int h) {
		// argb must hold at least w*h entries. This bitmap is immutable too.
		return new Image( Bitmap.createBitmap( argb, w, h, Bitmap.Config.ARGB_8888 ) );
	}

	/**
	 * Returns a Graphics that draws into this image.
	 */
	public final Graphics a() {
		// Canvas needs a mutable bitmap, and of these factories only a(int, int) gives one.
		return new Graphics( new Canvas( a ) );
	}
}
