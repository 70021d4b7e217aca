/*
 * Static facade that maps each Font object to a lazily built AndroidFont held in a HashMap, and
 * answers metric, width and alignment queries from it. f is the only lookup path: on a miss it
 * turns the Font's d(), b() and c() values into a typeface, style bits, an underline flag and a
 * pixel size, then caches the result under that Font. The sizes a, b and c are read only when a
 * font is first built, so changing them later leaves cached fonts unchanged.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

public class AndroidFontManager {

	private static final HashMap d = new HashMap();
	public static int a = 16;
	public static int b = 20;
	public static int c = 24;

	public static int a(Font font){
		return f( font ).b.top;
	}
	public static int a(Font font, char ch){
		return f( font ).a( ch );
	}
	public static int a(Font font, String txt){
		return (int) f( font ).a.measureText(txt);
	}
	/**
	 * Alignment is stored on the cached Paint, so it stays in effect for every later use of this
	 * font.
	 */
	public static void a(Font font, Paint.Align align){
		f( font ).a.setTextAlign( align );
	}
	
	public static int b(Font font){
		return f( font ).b.bottom;
	}
	
	public static int c(Font font){
		// Android reports ascent as a negative offset above the baseline, so negating it gives a
		// positive pixel count.
		return -f( font ).b.ascent;
	}
	public static int d(Font font){
		return f( font ).b.descent;
	}
	
	public static int e(Font font){
		AndroidFont font1 = f( font );
		// Refills the cached metrics object b in place and returns Paint's recommended line
		// spacing for the font.
		return font1.a.getFontMetricsInt( font1.b );
	}

	/**
	 * Returns the cached AndroidFont for the given font, creating it on first use.
	 */
	static AndroidFont f( Font font ){
		AndroidFont f = (AndroidFont) d.get( font );
		if( f == null ){
			
			// face: 0 system, 32 monospace, 64 proportional
			Typeface tf = Typeface.SANS_SERIF;
			if( font.d() == 0 )
				tf = Typeface.SANS_SERIF;
			else if( font.d() == 32 )
				tf = Typeface.MONOSPACE;
			else if( font.d() == 64 )
				tf = Typeface.SANS_SERIF;
			
			// style bits: 1 bold, 2 italic, 4 underlined
			int style = Typeface.NORMAL;
			if( (font.b() & 0) != 0)
				style = Typeface.NORMAL;
			if( (font.b() & 1) != 0)
				style |= Typeface.BOLD;
			if( (font.b() & 2) != 0)
				style |= Typeface.ITALIC;

			boolean underline = ((font.b() & 4) != 0);

			// size: 8 small, 0 medium, 16 large
			int size = 0;
			// If c() matches none of 8, 0 or 16, size stays 0.
			if( font.c() == 8 )
				size = a;
			else if( font.c() == 0 )
				size = b;
			else if( font.c() == 16 )
				size = c;
			f = new AndroidFont( Typeface.create( tf, style ), size, underline );
			d.put(font, f);
		}
		return f;
	}
}
