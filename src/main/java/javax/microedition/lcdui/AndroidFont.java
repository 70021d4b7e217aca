/*
 * Wraps an anti-aliased Android Paint set to a typeface, text size and underline flag, and reads
 * its integer font metrics into b once, when the font is built.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

public final class AndroidFont {
	public Paint.FontMetricsInt b;
	public final Paint a = new Paint(Paint.ANTI_ALIAS_FLAG );
	/**
	 * One-element buffer reused by a(char), so measuring a character does not allocate a new array
	 * each time.
	 */
	private final char[] c = new char[1];

	public AndroidFont( Typeface tf, int size, boolean underline) {
		a.setTypeface(tf);
		a.setTextSize(size);

		a.setUnderlineText( underline );

		b = a.getFontMetricsInt();
		Log.d("Font", "ascent:" + b.ascent + "_descent:" + b.descent
				+ " top:" + b.top + "_bottom:" + b.bottom + " leading:" + b.leading);
	}

	/**
	 * Measures the width of a single character.
	 */
	public final int a(char ch) {
		c[0] = ch;
		return (int) a.measureText( c, 0, 1 );
	}
}
