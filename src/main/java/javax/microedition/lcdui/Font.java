package javax.microedition.lcdui;

/**
 * Face, style and size of a font; AndroidFontManager turns them into a Paint.
 */
public final class Font {
	// face: 0 system, 32 monospace, 64 proportional
	private final int face;
	// style bits: 1 bold, 2 italic, 4 underlined
	private final int style;
	// size: 8 small, 0 medium, 16 large
	private final int size;

	/**
	 * Fonts are built only through a(), which always uses face 0.
	 */
	private Font( int face, int style, int size ) {
		this.face = face;
		this.style = style;
		this.size = size;
	}

	/**
	 * Returns a system-face font of the given style and size.
	 */
	public static Font a(int style, int size) {
		return new Font( 0, style, size );
	}

	/**
	 * Same result as stringWidth.
	 */
	public final int a(String txt) {
		return AndroidFontManager.a( this, txt );
	}

	public final int b() {
		return style;
	}

	public final int c() {
		return size;
	}

	public final int d() {
		return face;
	}

	/**
	 * Height of a line of text: the recommended line spacing.
	 */
	public final int e() {
		// Same value as getHeight.
		return AndroidFontManager.e( this );
	}

	/**
	 * Distance from the top of a line to its baseline.
	 */
	public final int h() {
		// Graphics.drawString adds this same offset for TOP-anchored text, because drawText places
		// y on the baseline.
		return AndroidFontManager.c( this );
	}

	public final int charWidth(char ch) {
		return AndroidFontManager.a( this, ch );
	}

	public final int getHeight() {
		return AndroidFontManager.e( this );
	}

	public final int stringWidth(String txt) {
		return AndroidFontManager.a( this, txt );
	}
}
