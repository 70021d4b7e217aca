/*
 * Shows a vertical list of text rows, each a TextLayout kept in the items Vector, with an optional
 * tiled frame, keyboard, pointer and drag selection, and optional paging. Rows are added through
 * addRow and its wrappers, which lay text out at the next free y and keep contentHeight equal to
 * the sum of row heights. The scroll model, built by initTimers when style 262144 is set, tracks
 * the first visible row and the row count. Key, pointer and drag handlers move selected, step or
 * page the scroll model, move the Scrollbar by the same rows and report through notifyParent.
 * paint draws frame, arrows and page counter, then the rows clipped to the inner area, or scrolls
 * them on timers.
 */
package pmsj.work.ui;

import game.pathfinding.Canvas2D;
import game.pathfinding.Point;
import app.map.Animation;
import app.map.TiledSprite;
import app.map.TileCache;
import app.net.CommonUtil;
import app.net.DataReader;
import app.net.Timeout;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import game.work.main.GameScreen;
import game.work.skill.Equipment;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.tables.TextLayout;

public final class ItemList extends UiComponent {
	// Animation icon drawn left of the rows in bordered mode; advances every frame
	private Animation icon;
	private String caption;

	// Static shared arrow sprite for scroll cues
	private static final Sprite arrowSprite = new Sprite(740509, 0);

	/**
	 * Index of the selected row in items; it can equal items.size() when the list is empty, which
	 * is why the geometry getters below fall back to the component bounds.
	 */
	private short selected;
	private ListBox cursor;
	/**
	 * Sum of getTotalHeight over all rows; addRowItem, removeFirstItem, resetContentHeight and
	 * clear keep it in step with items, and addRow lays each new row out at this y.
	 */
	private int contentHeight;
	/**
	 * Next entry of labelPrefixes used by addPrefixedRow; reset sets it back to 0.
	 */
	private byte labelIndex;
	/**
	 * Filled by the DataReader constructor, each entry already starting with "*9".
	 */
	private String[] labelPrefixes;

	// Rows, each one a TextLayout
	private Vector items = new Vector(1);
	
	// Maximum number of items to retain; excess items are trimmed
	private short maxItems = 9999;

	// Scrolling model; non-null only when page-scrolling is enabled
	private ScrollModel scrollModel;
	// Scrollbar visual widget; non-null only when page-scrolling is enabled
	private Scrollbar scroller;
	
	// Height of each item row in pixels
	private int rowHeight = GameConstants.itemHeight;
	
	// Timer used for detecting scroll-hint timeouts
	private Timeout timer;
	/**
	 * timer is the delay before an auto-scroll starts (startAutoScroll); scrollHint then times the
	 * scroll itself, and also drives the style-16 ticker started by setScrollSpeed.
	 */
	private Timeout scrollHint;

	// Offsets of the page counter text
	private int textShiftX = 0;
	private int textShiftY = 0;

	// End cap, drawn at the left and mirrored at the right when both caps are set
	private Sprite startCap = null;
	
	// Tiled between the two end caps
	private Sprite endCap = null;
	
	// Character spacing for spaced text; -1 disables spaced drawing
	private int spacing = -1;
	
	private int cursorWidth = -1;
	private int cursorHeight = -1;

	/**
	 * Style handed to each new TextLayout through setDefaultStyle; setAlignment only affects rows
	 * added after it.
	 */
	private int alignment = CommonUtil.baseSalt;
	/**
	 * x at which the row being painted starts; paint recomputes it for every row.
	 */
	int scrollOffsetX = 0;

	/**
	 * Border tiles for style 1024; paint loads them from TileCache on first use when they are
	 * unset.
	 */
	private TiledSprite gradientStart = null;
	private TiledSprite gradientEnd = null;
	private TiledSprite focusFrame = null;
	private StringBuffer countBuffer;
	/**
	 * Offsets added to each text piece in drawItems, the spaced-text path; drawSplitLabels also
	 * subtracts padLeft.
	 */
	private int padLeft = 7;
	private int padTop = 7;
	/**
	 * Key code that maps to row 0 in onKeyPress.
	 */
	private byte keyBase = 10;
	/**
	 * x of the last centred toggle text, or 0 when the next toggleCenteredText call must start a
	 * new row.
	 */
	short toggleX;

	/**
	 * Tile ids for the style-2 frame; 0 means unset and paint fills in defaults while drawing.
	 */
	private int colorNormal;
	private int colorAlt;
	private int colorBorder;
	private int colorMid;
	private int colorLight;
	private int mode;

	/**
	 * initTimers only creates a scroll model if style 262144 is already set at this point.
	 */
	public ItemList(int x, int y) {
		super(x, y);
		initTimers();
	}

	/**
	 * Reads the base fields first, then a label string whose '_'-separated parts become prefix
	 * rows; an empty string or the text null adds none. A scrollbar and blink timer are made only
	 * when paging is on and style 8 is off.
	 */
	public ItemList(int id, DataReader reader) {
		super(0, 0);
		readFrom(id, reader);
		initTimers();
		String prefixes = reader.readString();
		if (prefixes != null && prefixes.length() > 0 && !prefixes.equalsIgnoreCase("null")) {
			labelPrefixes = CommonUtil.split(prefixes, "_");
			for (int i = 0; i < labelPrefixes.length; i++) {
				labelPrefixes[i] = "*9" + labelPrefixes[i];
				addRow(labelPrefixes[i], 0, 0);
			}
		}
		if (hasScroller()) {
			scroller = new Scrollbar(this);
			blinkTimer = new Timeout();
		}
	}
	
	/**
	 * Width of text drawn with character spacing: each character takes spacing plus a width from
	 * GameConstants.codeValueTable, minus one trailing gap, so three characters with spacing 2 and
	 * width w give 3*(2+w)-2; 0 when spacing is disabled.
	 */
	private int textWidth(String v) { return v == null || v == "" || spacing == -1 ? 0 : (v.length() * (spacing + (GameConstants.codeValueTable[1] % 10000 / 100)) - spacing); }
	
	/**
	 * initTimers sizes the page from rowHeight, so after changing it call initTimers or a sizing
	 * method for the scroll model to match.
	 */
	public final void setRowHeight() { rowHeight = (16); }
	public final void setLineGap(int h) { rowHeight = h; }
	/** The frame style drawn around the rows: 1 single (setModeSingle), 2 double. */
	public final void setSize(int frameMode) { mode = frameMode; }
	@Override
	public final void setSize(int w, int h) { super.setSize(w, h); initTimers(); }
	@Override
	public final void setHeight(int h) { super.setHeight(h); initTimers(); }
	@Override
	public final void addStyle(int s) { super.addStyle(s); if ((s & 2) != 0 || (s & 262144) != 0) initTimers(); if ((s & 8) != 0) { scroller = null; blinkTimer = null; } else if (hasStyle(262144)) { if (scroller == null) scroller = new Scrollbar(this); if (blinkTimer == null) blinkTimer = new Timeout(); } }
	@Override
	public final void removeStyle(int s) { super.removeStyle(s); if ((s & 2) != 0) initTimers(); }

	/**
	 * Replaces any previous model with one sized to visible rows plus one: height 100 with style 2
	 * gives inner 94, and with rowHeight 16 that is 94/16+1 = 6. Callers such as setBounds and
	 * fitHeight set the upper bound again afterwards.
	 */
	public final void initTimers() {
		if (hasStyle(262144)) {
			int numPages = innerHeight() / rowHeight + 1;
			this.scrollModel = new ScrollModel(numPages);
		}
	}

	/**
	 * Keeps selected inside the visible window after a scroll: no lower than the first visible
	 * position and no higher than getEnd() - 2.
	 */
	private void clampSelected() {
		int pos = scrollModel.getPosition();
		if (selected < pos)                               selected = (short) pos;
		else if (selected > scrollModel.getEnd() - 2)     selected = (short)(scrollModel.getEnd() - 2);
	}

	/**
	 * Left x for row text: 4 past posX inside a style-2 frame and 45 more beside an icon.
	 */
	private int contentLeft() {
		int xp = posX;
		if ((styleFlags & 2) != 0)  xp += 4;
		if (icon != null)      xp += 45;
		return xp;
	}

	/**
	 * Width left for text: minus the scrollbar thumb when shown, minus 8 framed or 6 plain, minus
	 * 45 for an icon; width 120 framed with an icon and no scrollbar gives 67.
	 */
	private int contentWidth() {
		int displayableW = hasScroller() ? (width - Scrollbar.thumbSize) : width;
		if ((styleFlags & 2) != 0)   displayableW -= 8;
		else                    displayableW -= 6;
		if (icon != null)       displayableW -= 45;
		return displayableW;
	}

	/**
	 * A style-2 frame takes 3 pixels at top and at bottom.
	 */
	private int innerHeight() {
		return (styleFlags & 2) != 0 ? (height - 6) : height;
	}
	@Override
	public final int getBottom() {
		// While a row is selected, focus geometry follows that row so navigation and cursors
		// centre on it; otherwise the component bounds are used.
		return selected >= this.items.size() ? super.getBottom() : (((TextLayout) this.items.elementAt(selected)).getOriginY() + ((TextLayout) this.items.elementAt(selected)).getTotalHeight());
	}
	@Override
	public final int getY() { return selected >= items.size() ? super.getY() : (((TextLayout) this.items.elementAt(selected)).getOriginY()); }

	@Override
	public final int getCenterXValue() { return selected >= this.items.size() ? super.getCenterXValue() : (((TextLayout) this.items.elementAt(selected)).getCenterX()); }
	@Override
	public final int getCenterYValue() { return selected >= this.items.size() ? super.getCenterYValue() : (((TextLayout) this.items.elementAt(selected)).getCenterY()); }

	public final void resetContentHeight() {
		contentHeight = 0;
		for (int i = 0; i < items.size(); i ++) {
			TextLayout tl = (TextLayout) items.elementAt(i);
			contentHeight += tl.getTotalHeight();
		};
	}

	@Override
	public final boolean isFocusable() { return hasStyle(4) && hasStyle(512) && selected < this.items.size() ? ((TextLayout) this.items.elementAt(selected)).getSelectedType() > 0 : true; }
	@Override
	public final boolean isPressable() {
		final ScrollModel prev = this.scrollModel;
		int prevPos = prev.getPosition();
		if (prev.pageBack()) { if (scroller != null) scroller.scrollBy((prev.getPosition() - prevPos) * rowHeight); clampSelected(); return true; }
		return false;
	}
	@Override
	public final boolean isScrollable() {
		final ScrollModel prev = this.scrollModel;
		int prevPos = prev.getPosition();
		if (prev.pageForward()) { if (scroller != null) scroller.scrollBy((prev.getPosition() - prevPos) * rowHeight); clampSelected(); notifyParent((byte) 7); return true; }
		return false;
	}

	private boolean hasScroller() {
		return hasStyle(262144) && !hasStyle(8);
	}

	// Prefixes the text with the next loaded label, while labels are left
	private void addPrefixedRow(String text, byte kind) {
		// With prefixes left, the row becomes prefix, '*', the kind number and the text, so kind 3
		// gives prefix*3text.
		String row;
		if (labelPrefixes != null && labelIndex < labelPrefixes.length) {
			row = new StringBuffer(labelPrefixes[labelIndex]).append("*").append(Integer.toString(kind)).append(text).toString();
			labelIndex++;
		} else {
			row = text;
		}
		addRow(row, 0, 0);
	}

	@Override
	public final boolean isSelectable() {
		final ScrollModel prev = this.scrollModel;
		if (prev.stepBack()) { if (scroller != null) scroller.scrollBy(-rowHeight); clampSelected(); return true;}
		return false;
	}
	@Override
	public final boolean isEditable() {
		final ScrollModel prev = this.scrollModel;
		if (prev.stepForward()) { if (scroller != null) scroller.scrollBy(rowHeight); clampSelected(); notifyParent((byte) 7); return true; }
		return false;
	}

	/**
	 * These return 0 or false when nothing is selected; toggleSelected calls removeLast on the
	 * selected row.
	 */
	public final int getSelectedValue() { TextLayout row = getSelectedRow(); return row == null ? 0 : row.getSelectedCode(); }
	public final boolean isSelectedChecked() { TextLayout row = getSelectedRow(); return row == null ? false : row.isTextSelected(); }
	public final void toggleSelected() { TextLayout row = getSelectedRow(); if (row != null) row.removeLast(); }
	/**
	 * Spaced-text path: draws every piece of every row at its layout offset plus padding, with no
	 * scroll position or selection highlight.
	 */
	private void drawItems(Graphics g) {
		for (int i = 0; i < items.size(); i ++) {
			TextLayout tmp = (TextLayout) items.elementAt(i);
			for (int k = 0; k < tmp.getItemCount(); k ++)
				CommonUtil.drawSpacedText(g, tmp.getTextAt(k), spacing, posX + padLeft + tmp.getXAt(k), posY + padTop + tmp.getYAt(k));
		}
	}
	/**
	 * Places the page counter 5 pixels lower and with no x shift.
	 */
	public final void resetScrollHint() { textShiftX = 0; textShiftY = 5; }
	/**
	 * Returns 0 for a row index out of range.
	 */
	public final int findItemIndex(int idx, String text) { return idx >= items.size() ? 0 : (((TextLayout) items.elementAt(idx)).offsetOf(text)); }
	/**
	 * Works only with spaced text. The left text starts a new row at fraction k of the width, the
	 * caption is centred, and the right text is placed so it ends at fraction 1-k; width 200, k
	 * 0.1 and padLeft 7 put the left text at 13.
	 */
	public final void drawSplitLabels(double k, String left, String right) {
		if (spacing == -1) return;
		int x = width;
		if (left != null && !left.equals("")) addRow(left, (int) (x * k - padLeft), 0);
		if (caption != null && !caption.equals("")) appendLabel(caption, ((width - textWidth(caption)) >> 1) - padLeft);
		if (right != null && !right.equals("")) appendLabel(right, (int) (x * (1.0 - k) - textWidth(right) - padLeft));
	}
	public final void setAlignment(int align) { alignment = align; }
	/**
	 * Height is content height, plus 6 when framed, capped at maxH - startY: content 200 framed
	 * gives 206, and with startY 50 and maxH 240 that exceeds the room, so height becomes 190.
	 */
	public final void setBounds(int startY, int maxH) { int h = contentHeight; if ((styleFlags & 2) != 0) h += 6; this.setHeight(h + startY > maxH ? (maxH - startY) : h); initTimers(); if (scrollModel != null) scrollModel.setUpper(items.size()); }
	public final void setDefaultColors() { colorNormal = 1050000; colorMid = 1060000; colorLight = 1480000; }
	public final void setIcon(Animation anim) { icon = anim; }
	public final void setGradient(TiledSprite start, TiledSprite end) { gradientEnd = end; gradientStart = start; }
	public final void setCaps(Sprite start, Sprite end) { startCap = start; endCap = end; }

	public final void setFrame(int value) { frame = (byte) value; }

	// Adds a row holding a single icon
	public final void addSingleRow(int iconId) {
		TextLayout tmp = new TextLayout();
		tmp.setDefaultStyle(alignment);
		tmp.addIcon(iconId, 0);
		items.addElement(tmp);
		addRowItem(tmp);
	}

	/**
	 * Bookkeeping after appending: if trimming removed rows from the front the height is summed
	 * again from scratch, otherwise the new row's height is added; the model's upper bound follows
	 * the row count.
	 */
	private void addRowItem(TextLayout layout) {
		if (trimItems()) {
			resetContentHeight();
		} else {
			contentHeight += layout.getTotalHeight();
		}
		if (scrollModel != null) scrollModel.setUpper(items.size());
	}

	/**
	 * Drops the oldest rows until at most maxItems remain, so 12 rows with maxItems 9 lose the
	 * first 3.
	 */
	private boolean trimItems() {
		boolean trimmed = false;
		if (items.size() > maxItems) {
			trimmed = true;
			int excess = items.size() - maxItems;
			while (excess > 0) { items.removeElementAt(0); excess--; }
		}
		return trimmed;
	}

	/**
	 * Trims at once when the list is already longer than n.
	 */
	public final void setMaxItems(int n) {
		maxItems = (short) n;
		if (trimItems()) resetContentHeight();
	}

	/**
	 * With rows, adds the icon to the last row at offset 60; with none, starts a row holding only
	 * the icon.
	 */
	public final void setLastRowValue(int code) {
		if (items.size() == 0) addSingleRow(code);
		else { final TextLayout last = (TextLayout) items.lastElement(); last.addIcon(code, 60); }
	}

	public final void setSpacing(int s) { spacing = s; }

	/**
	 * Lays the text out at contentLeft and the current contentHeight (3 lower inside a frame), so
	 * rows stack in the order added; maxITH and x go straight to layoutText. Returns true when the
	 * y of the Point that layoutText returns is greater than rowHeight.
	 */
	public final boolean addRow(String txt, int maxITH, int x) {
		TextLayout tmp = new TextLayout();
		tmp.setDefaultStyle(alignment);

		int displayableW = contentWidth();
		int xp = contentLeft();
		int yp = (styleFlags & 2) != 0 ? (contentHeight + 3) : contentHeight;
		Point pt = tmp.layoutText(txt, displayableW, maxITH, x, xp, posY + yp);
		items.addElement(tmp);
		addRowItem(tmp);
		return pt.y > rowHeight;
	}

	/**
	 * Splits on '_' and adds each part as its own row; true if any part's addRow returned true.
	 */
	public final boolean addSplitRows(String v, int maxITH, int x) {
		boolean hit = false;
		if (-1 == v.indexOf('_')) { hit = addRow(v, maxITH, x); } else { String[] elems = CommonUtil.split(v, "_"); for (int i = 0; i < elems.length; i++) { if (addRow(elems[i], maxITH, x)) { hit = true; } } }
		return hit;
	}

	/**
	 * Rows, label index, selection, scroll model and scrollbar are cleared only when rows exist;
	 * the icon is dropped every time, and a started auto-scroll goes back to waiting out its
	 * delay.
	 */
	public final void reset() { if (items.size() > 0) { clear(); labelIndex = 0; selected = 0; if (scrollModel != null) scrollModel.reset(); if (scroller != null) { scroller.reset(); } };icon = null;if(timer!=null){timer.restart();scrollHint.stop();scrollOffsetX = 0; } }

	/**
	 * The ListBox gets side arrows in paint and takes the page keys in onKey while it is visible.
	 */
	public final void addList(ListBox cursor) { this.cursor = cursor; }
	/**
	 * Sizes the list to its widest row plus 8 framed or 6 plain.
	 */
	public final void computeWidth() { int m = 0; for ( int i = 0; i < items.size(); i ++) { int h = ((TextLayout) items.elementAt(i)).getMaxWidth(); if(h  > m) m = h;} if ((styleFlags & 2) != 0) { width = m + 8; } else { width = m + 6; } }
	
	@Override
	public final void paint(Graphics g, int sx, int sy) {
		// Drawing order: cursor arrows, frame or caps, scrollbar and its arrows, page counter,
		// then rows inside a clip so scrolled rows stay within the inner area.
		if (UiComponent.isOffscreen(posY, height)) return;
		int x = posX + 3, top = posY + 1;
		int dW = contentWidth();
		int dH = height;

		if (cursor != null && cursor.isVisible() && isFocused()) {
			int cy = cursor.getCenterY() - (arrowSprite.getHeight() / 2);
			// Arrow frame is 1 while blinkTimer runs from a start(200) by a page-back key, 2 when
			// the cursor is at its first entry, otherwise 0; the right arrow uses 201 and the last
			// entry.
			int leftRot = blinkTimer != null && blinkTimer.isActiveFor(200) ? 1 : cursor.getCursor() == 0 ? 2 : 0;
			if (!hasStyle(32768)) arrowSprite.drawFrame(g, cursor.posX - arrowSprite.getWidth(), cy, leftRot, 0);
			int rightRot = blinkTimer != null && blinkTimer.isActiveFor(201) ? 1 : cursor.getCursor() == cursor.getItemCount() - 1 ? 2 : 0;
			if (!hasStyle(32768)) arrowSprite.drawFrame(g, cursor.posX + cursor.width, cy, rightRot, 2);
		}

		if (hasStyle(1024)) {
			// Style 1024 draws a tiled border, and the filled inner area is inset by the end
			// tile's height on every side.
			if (gradientStart == null) gradientStart = TileCache.getTile(1050000); if (gradientEnd == null) gradientEnd = TileCache.getTile(1060000); if (focusFrame == null) focusFrame = TileCache.getTile(1480000);
			TileCache.drawBorderFrame(g, gradientStart, gradientEnd, posX, posY, width, height);
			int end = gradientEnd.getHeight();
			focusFrame.drawArea(g, posX + end, posY + end, width - end * 2, height - end *2);
		}

		// The caps are centred vertically; the start cap is drawn at the left and mirrored at the
		// right, and endCap fills the gap only when the width exceeds two caps.
		if (startCap != null && endCap != null) {
			short bsx = posX; int bsy = posY; int w = width, h = height;
			if (startCap != null && endCap != null) {
				if (h - startCap.getHeight() > 0) bsy += (h - startCap.getHeight()) / 2; if (w >= startCap.getWidth()) { startCap.drawFrame(g, bsx, bsy, 0, 0); if (w > startCap.getWidth() * 2) {
					endCap.fillHorizontal(bsx + startCap.getWidth(), bsy, w - startCap.getWidth() * 2, 0, g); } startCap.drawFrame(g, bsx + w - startCap.getWidth(), bsy, 0, 2); }
			}
		} else if (hasStyle(2)) { if (!hasStyle(1024)) { if (colorMid == 0) colorMid = 1060000; if (colorLight == 0) colorLight = 1480000;
				// Mode 1 sets colorNormal to a fixed id on every paint, so a value set earlier
				// does not apply in this mode.
				if (mode == 1) { if (colorNormal == 0 || colorNormal != 1070000 ) { colorNormal = 1070000;
				} TileCache.drawFrame(g, colorNormal, colorMid, colorLight, posX, posY, width, height); } else if (mode == 2) { if (colorAlt == 0) colorAlt = 1070000; if (colorBorder == 0) colorBorder = 1050000;
					TileCache.drawWindow(g, colorAlt, colorBorder, colorMid, colorLight, posX, posY, width, height);
				} else { if (colorNormal == 0) colorNormal = 1050000;
				// Inside a frame, content moves 4 right and 3 down and loses 6 of height; a plain
				// list only moves 3 right. The icon is centred 22 pixels into its 45-pixel column.
				TileCache.drawFrame(g, colorNormal, colorMid, colorLight, posX, posY, width, height); } } x += 4; top += 3; dH -= 6;
			if (icon != null) { icon.drawAndAdvance(x + 22, height / 2 + top , g); x += 45; } } else { if (hasStyle(256) && contentHeight > 0) { TileCache.drawBar(g, posX, posY - 2, width, height + 4); } x +=3; }
		int start = scrollModel != null ? scrollModel.getPosition() : 0; int h = innerHeight();
		final int count = this.items.size();

		int y;
		if (scroller != null && !hasStyle(4)) {
			// scrollMax is the rows of a page beyond the first, in pixels, and the full track is
			// rowHeight times the row count. While the scrollbar animates, y follows its animated
			// offset and a positive delta also draws that many earlier rows so they slide in.
			int scrollMax = ((scrollModel.getStep() - 1) * rowHeight);
			if (scroller.paint(g, posY + 3, dH, scrollMax, rowHeight * scrollModel.getUpper())) {
				y = scroller.getAnimatedDelta() + top;
				final int delta = scroller.getDelta();
				if (delta > 0) start = start - (delta / rowHeight);
				if (!(cursor != null && cursor.isVisible()) && isFocused()) {
					int leftRot = blinkTimer.isActiveFor(200) ? 1 : !scrollModel.canPageBack() ? 2 : 0;
					int vcy = getCenterY();
					arrowSprite.drawFrame(g, posX + 3, vcy, leftRot, 0);
					int rightRot = blinkTimer.isActiveFor(201) ? 1 : !scrollModel.canPageForward() ? 2 : 0;
					arrowSprite.drawFrame(g, posX + width - Scrollbar.thumbSize - 3 - arrowSprite.getWidth(), vcy, rightRot, 2);
				}
			} else {
				y = top;
			}
		} else {
			y = top;
		}


		// Page counter above the top-right corner: selected 2 of 10 rows reads 3/10. countBuffer
		// is reused across frames.
		if (scrollModel != null && isFocused() && hasStyle(2) && !hasStyle(1) && count > 0 && !hasStyle(8192)) {
			int selPlus = selected + 1;
			if (countBuffer == null) countBuffer = new StringBuffer();
			countBuffer.setLength(0);
			countBuffer.append(selPlus); countBuffer.append("/"); countBuffer.append(scrollModel.getUpper());
			CommonUtil.drawText(g, countBuffer.toString(), posX + width - GameConstants.defaultFont.stringWidth(countBuffer.toString()) + textShiftX, posY - rowHeight + textShiftY);
		};
		int clipY = posY;
		if ((styleFlags & 2) != 0) { clipY += 3; }
		// Clip is the current clip intersected with the list's inner area, with sizes floored at
		// 0.
		int cx1 = Math.max(g.getClipX(), posX - 3), cy1 = Math.max(g.getClipY(), clipY), cx2 = Math.min(g.getClipX() + g.getClipWidth(), getRightBound()), cy2 = Math.min(g.getClipY() + g.getClipHeight(), clipY + h);

		Canvas2D.setClip(g, cx1, cy1, Math.max(cx2 - cx1, 0), Math.max(cy2 - cy1, 0));
		// Three row paths: spaced text, a placeholder bar for an empty focused list, or normal
		// rows unless style 16 selects the ticker.
		if (spacing != -1) drawItems(g);
		else if (count == 0) {
			if (isFocused()) { int yy = getCenterY() - rowHeight / 2;
				TileCache.getTile(730000).drawScaled(g, x, yy, contentWidth(), rowHeight);
			}
		} else if (!hasStyle(16)) {
			// Auto-scroll when content is taller than the inner area: once timer expires,
			// scrollHint runs for 70 per overflowing pixel (40 pixels over gives 2800), and rows
			// shift up in proportion to elapsed time, never past the full overflow. When
			// scrollHint has run past its end by more than timer's duration, the delay starts
			// over.
			if (!hasStyle(64) && timer != null) { int offMax = contentHeight - innerHeight();
				if (timer.isExpired()) { timer.stop(); if (offMax > 0) { if (scrollHint == null) scrollHint = new Timeout(offMax * 70); else scrollHint.start(offMax * 70); } } if (scrollHint != null && scrollHint.isRunning()) { final int elapsed = Math.min(scrollHint.getElapsed(), scrollHint.getDuration()); int step = CommonUtil.scaleProportion(offMax, scrollHint.getDuration(), elapsed); y -= step;
					if (scrollHint.getElapsed() - scrollHint.getDuration() > timer.getDuration()) { timer.restart(); scrollHint.stop();}
				} }
			for ( ; start < count; start++) { final TextLayout item = (TextLayout) items.elementAt(start);
			// Style 8388608 centres each row on its own widest point.
			this.scrollOffsetX = (hasStyle(8388608) ? ((width - item.getMaxWidth()) / 2 + x - 3) : x); if (hasStyle(16384)) {
				CommonUtil.fillRectColor(g, x - 3, y, dW, item.getTotalHeight() - 1, GameConstants.colorListItem);
			}
			int newY;
			if (isFocused()) {
				boolean selected = this.selected == start;
				int offsetX = 0;
				// Highlight, skipped with style 512: style 32 covers just the row's width, 4096 a
				// horizontal frame, otherwise the full content width with the row text shifted 3
				// left; 16384 uses a flat fill instead of the tile.
				if (selected && !hasStyle(512)) {
					final TiledSprite cursorTile = TileCache.getTile(730000);
					if (hasStyle(32)) {
						if (hasStyle(16384)) {
							CommonUtil.fillRectColor(g, x - 3, y, dW, item.getTotalHeight() - 1, GameConstants.colorSelection);
						} else {
							cursorTile.drawScaled(g, x, y, item.getMaxWidth(), item.getTotalHeight());
						}
					} else if (hasStyle(4096)) {
						TileCache.drawHorizontalFrame(g, TileCache.getTile(2271020), TileCache.getTile(2270820), x - 2, y, width - 11);
					} else {
						offsetX = -3;
						if (hasStyle(16384)) {
							CommonUtil.fillRectColor(g, x - 3, y, dW, item.getTotalHeight() - 1, GameConstants.colorSelection);
						} else {
							cursorTile.drawScaled(g, x - 3, y, dW, item.getTotalHeight());
						}
					}
				};
				// Row paint returns the height it used, which advances y.
				newY = item.paint(g, offsetX + scrollOffsetX, y, selected);
			} else {
				newY = item.paint(g, scrollOffsetX - 1, y, false);
			}

			// A pointer hover (sx not -1) over a paged list draws a bar behind the row under it.
			if (sx != -1 && hasStyle(262144) && !hasStyle(4) && !hasStyle(524288) && sx >= posX && sx < getRightBound()) { if (sy >= y && sy < y + newY) TileCache.drawBar(g, x - 3, y, dW, newY); }
			y += newY;
			// Stops once y has passed the inner area or the screen bottom.
			if (y - top > dH || y >= GameScreen.screenHeight) break;
			}
		} else {
			// Style 16 ticker: rows start one list height lower and rise by a share of
			// contentHeight + height that grows with scrollHint's elapsed time; tryRestart is
			// called after each frame's drawing.
			final int max = contentHeight + height; if (scrollHint != null) { int off = CommonUtil.scaleProportion(max, scrollHint.getDuration(), scrollHint.getElapsed());
				for (int i = 0; i < items.size(); i ++) { final TextLayout item = (TextLayout) items.elementAt(i); y += item.paint(g, hasStyle(8388608) ? ((width - item.getMaxWidth()) / 2 + x) : x, (height + y - off), false);
			}
				scrollHint.tryRestart();
			}
		}

		Canvas2D.resetClip(g);
	}
	public final TextLayout getSelectedRow() { return selected >= this.items.size() ? null : (TextLayout) items.elementAt(selected); }
	/**
	 * Calls alternate: one adds v as a new row at a roughly centred tcx and remembers tcx, the
	 * next re-lays the last row with v at tcx and clears toggleX.
	 */
	public final void toggleCenteredText(String v) { int tcx = (width - GameConstants.defaultFont.stringWidth(v)) / 2 - 5;if(toggleX == 0 || this.items.size() == 0 ) { addRow(v, tcx, 0); } else { final TextLayout last = (TextLayout) items.lastElement(); last.layoutText(v, contentWidth(), tcx, 0, last.getOriginX(), last.getOriginY()); } toggleX = (toggleX == 0 ? (short) tcx : (short) 0); }
	/**
	 * Starts the style-16 ticker with duration (contentHeight + height) * sp_scr.
	 */
	public final void setScrollSpeed(int sp_scr) { int max = contentHeight + height; if (scrollHint == null) scrollHint = new Timeout(max * sp_scr); else scrollHint.start(max * sp_scr); }
	/**
	 * Adds v to the last row at posX, but if that row already reaches posX it goes 2 past its
	 * widest point: a row 80 wide with posX 50 puts v at 82. With no rows, v starts a new row and
	 * posX is unused.
	 */
	public final void appendLabel(String v, int posX) { if (this.items.size() == 0) { addRow(v, 0, 0); return; } final TextLayout last = (TextLayout) items.lastElement(); posX = last.getMaxWidth() >= posX ? (2 + last.getMaxWidth()) : posX; last.layoutText(v, contentWidth(), posX, 0, last.getOriginX(), last.getOriginY()); }

	public final int getSelectedKind() { TextLayout row = getSelectedRow(); return row == null ? 0 : row.getSelectedType(); }


	/**
	 * Keeps selection and scroll state; reset clears those as well.
	 */
	public final void clear() { items.removeAllElements(); contentHeight = 0; toggleX = 0; }

	public final void setKeyBase(int base) { keyBase = (byte) base; }

	@Override
	public final boolean onKeyPress(int key) {
		if (key >= 10 && key <= 18) { int idx = key - keyBase;
			if ( idx < items.size() ) { if (idx != selected)  { selected = (short) idx; notifyParent((byte) 1); }
				notifyParent((byte) 8);notifyChanged();return true;
			} else { return false;
		} } notifyChanged(); return true;
	}
	@Override
	public final boolean onKey(int keyEvent) {
		int prev = selected;
		boolean hit = false;
		if (GameConstants.keyCodes[4] == keyEvent) {
			if (selected > 0) {
				selected--;
				// Scrolls back one step once the selection is within one row of the first visible
				// position.
				if (scrollModel != null && selected - scrollModel.getPosition() <= 1) { isSelectable(); }
				hit = true;
			} else {
				if (!hasStyle(4) || selected >= this.items.size()) hit = false;
				else hit = ((TextLayout) items.elementAt(selected)).selectPrevious();
			}
		} else if (GameConstants.keyCodes[2] == keyEvent) {
			if (!hasStyle(4)) {
				if (cursor != null && cursor.isVisible()) {
					hit = cursor.onKeyPress(2);
					if (hit && blinkTimer != null) { blinkTimer.start(200); }
				} else {
					hit = isPressable();
					// With no page left, jumps to row 0 instead.
					if (hit) { blinkTimer.start(200); } else { if (selected > 0) { selected = 0; hit = true; } }
				}
			}
			else if (selected >= this.items.size()) hit = false;
			else hit = ((TextLayout) items.elementAt(selected)).selectPrevious();
		} else if (GameConstants.keyCodes[5] == keyEvent) {
			if (selected < items.size() - 1) {
				selected++;
				if (!hasStyle(4)) {
				// Keeps look-ahead: scrolls forward once the selection is step - 2 or more rows
				// below the first visible one.
				if (scrollModel != null && selected - scrollModel.getPosition() >= scrollModel.getStep() - 2) { isEditable(); }
				hit = true;
				} else hit = true;
			} else if (!hasStyle(4) || selected >= this.items.size()) hit = false;
			else hit = ((TextLayout) items.elementAt(selected)).selectNext();
		} else if (GameConstants.keyCodes[3] == keyEvent) {
			if (!hasStyle(4)) {
				if (cursor != null && cursor.isVisible()) {
					hit = cursor.onKeyPress(3);
					if (hit && blinkTimer != null) { blinkTimer.start(201); }
				} else {
					hit = isScrollable();
					// With no page left, jumps to the last row instead.
					if (hit) { blinkTimer.start(201); } else { if (selected < items.size() - 1) { selected = (short)(items.size() - 1); hit = true; } }
				}
			}
			else if (selected >= this.items.size()) hit = false;
			else hit = ((TextLayout) items.elementAt(selected)).selectNext();
		}
		// Event 1 is sent once for any change of selected, whichever key caused it.
		if (prev != selected) notifyParent((byte) 1);
		return hit;
	}
	
	
	
	public final void replaceText(String txt) { reset(); appendLabel(txt, GameConstants.LINE_STEP); }
	/**
	 * Exists only with a scrollbar; page keys start it with 200 or 201 to flash the back or
	 * forward arrow in paint.
	 */
	private Timeout blinkTimer;
	@Override
	public final boolean onPointer(int sx, int sy) {
		int py = hasStyle(2) ? (posY + 3) : posY;
		int maxPy = hasStyle(2) ? (posY + height - 3) : (posY + height);
		// Style 524288 takes every tap without changing the selection.
		if (hasStyle(524288)) return true;
		if (hasStyle(4)) {
		for (int i = 0; i < items.size(); i ++) {
			TextLayout item = (TextLayout) items.elementAt(i);
			int oldType = item.getSelectedType();
			int add = item.hitTest(sx, sy);
			// hitTest's result either advances py or, when it equals NO_HIT, ends the scan
			// selecting row i; a repeat on the focused, already selected row with unchanged type
			// sends event 8.
			if (TextLayout.NO_HIT == add) {
				if (selected != i) { selected = (short) i; notifyParent((byte) 1); }
				else if (isFocused() && item.getSelectedType() == oldType) { notifyParent((byte) 8); }
				return true;
			};
			py += add;
			if (py > maxPy) break;
		} return false; } else {
		// Scans from the first visible row, adding row heights to find the row under sy; tapping a
		// row cut off at the bottom also scrolls one step forward.
		for (int i = scrollModel.getPosition(); i < items.size(); i ++) {
			TextLayout item = (TextLayout) items.elementAt(i);
			if (sy > py && sy < py + item.getTotalHeight()) {
				if (i != selected) { selected = (short) i; notifyParent((byte) 1); }
				else if (isFocused()) notifyParent((byte) 8);
				if (py + item.getTotalHeight() > maxPy) { isEditable(); } return true;
			} py += item.getTotalHeight();
			if (py > maxPy) break;
		} };
		return false;
	}
	@Override
	public final boolean handleDrag(int dx, int dy, int ly, int sy, int mi) {
		if (!this.hasStyle(524288) && scrollModel != null) {
			if (this.scroller != null && scroller.dragging) {
				int delta = (sy - dy) / rowHeight;
				if (delta > 0) {
					int n = scrollModel.moveBack(delta);
					if (n > 0) { this.scroller.scrollBy(-rowHeight * n); clampSelected(); notifyParent((byte) 7); return true; } }
				else if (delta < 0) {
					int n = scrollModel.moveForward(-delta);
					if (n > 0) { this.scroller.scrollBy(rowHeight * n); clampSelected(); return true; }
				}
			}
		} return false;
	}
	public final boolean addTextRow(String v) { return addRow(v, 0, 0); }
	

	@Override
	public final void setText(String v) { reset(); addRow(v, 0, 0); }
	

	public final int getContentHeight() { return contentHeight; }

	public final void appendToLast(String v) {
		if (items.size() == 0) { return; };
		// Re-lays the last row through shiftAdded with the content width and a limit 6 smaller;
		// without rows nothing happens.
		TextLayout end = (TextLayout) items.lastElement(); end.shiftAdded(v, contentWidth(), contentWidth() - 6, end.getOriginX(), end.getOriginY());
	}
	public final boolean removeFirstItem() {
		boolean hit = false;
		// Subtracts the row's height before removing it so contentHeight stays the sum of the
		// remaining rows.
		if (items.size() > 0) { TextLayout item = (TextLayout) items.elementAt(0); contentHeight -= item.getTotalHeight(); items.removeElementAt(0); hit = true; } return hit;
	}

	

	public final boolean addIfFits(String v) {
		boolean hit = false;
		if (-1 != v.indexOf('_')) { String[] elems = CommonUtil.split(v, "_"); for (int i = 0; i < elems.length; i++) { if (addRow(elems[i], 0, 0)) { hit = true; } } } else { hit = addRow(v, 0, 0); }
		return hit;
	}
	
	
	/**
	 * Clamps selected to the last row, or 0 when empty, then steps back one row when no further
	 * page exists; needs scrollModel to be set.
	 */
	public final void normalizeSelection() { if (items.size() == 0) { selected = 0; }
	else if (selected >= items.size()) { selected = (short)(items.size() - 1); } if (!scrollModel.canPageForward()) { isSelectable(); } }
	/**
	 * Measures the row at y 0, puts it first, and increments selected so the previously selected
	 * row stays selected.
	 */
	public final void insertFirst(String v) { final int maxW = contentWidth(); TextLayout line = new TextLayout(); line.measureText(v, maxW, 0, contentLeft(), 0);
		items.insertElementAt(line, 0); addRowItem(line); selected ++; }
	public final void setCaption(String v) { caption = v; }

	
	
	public final void addNumber(int v) { appendLabel(Integer.toString(v), GameConstants.LINE_STEP); }
	public final void addLine(String v) {appendLabel(v, GameConstants.LINE_STEP); }
	public final void setNumber(int v) { reset(); appendLabel(Integer.toString(v), GameConstants.LINE_STEP); }
	public final void setCentered(String v) { appendLabel(v, width / 2); }
	public final void setModeSingle() { mode = 1; }
	@Override
	public final void onAction(int keyEvent) { if (keyEvent == GameConstants.keyCodes[6] || keyEvent == GameConstants.keyCodes[1]) { if (selected < items.size() || hasStyle(524288)) {
				super.notifyChanged(); notifyParent((byte) 8); } } }
	
	@Override
	public final void notifyChanged() { if (selected < items.size() || hasStyle(524288)) super.notifyChanged(); }
	
	

	public final void setCenteredText(String v) { addRow(v, width / 2, 0); }

	@Override
	public final byte getKind() { return 11; }

	public final ScrollModel getScroller() { return scrollModel; }

	// Selects the row and scrolls until it lies inside the visible page
	public final void setSelected(int index) {
		// Steps back while the row is at or above the first visible position, then forward while
		// it is step - 2 or more rows below it; each loop stops when the model can't move or there
		// is no scrollbar.
		selected = (short) index;
		while (selected - scrollModel.getPosition() <= 0 && scrollModel.stepBack() && scroller != null) scroller.scrollBy(-rowHeight);
		int lastLine = scrollModel.getStep();
		while (selected - scrollModel.getPosition() >= lastLine - 2 && scrollModel.stepForward() && scroller != null) scroller.scrollBy(rowHeight);
	}

	public final int getSelected() { return selected; }

	/**
	 * Re-measures the selected row in place with a limit 16 narrower than the content width.
	 */
	public final void relayoutSelected(String v) { TextLayout row = getSelectedRow(); if (row != null) { int maxW = contentWidth(); row.measureText(v, maxW, maxW - 16, row.getOriginX(), row.getOriginY()); } }

	public final boolean hitScroller(int x, int y) { return scroller != null && scroller.onPointerPressed(x, y); }

	/**
	 * Height becomes the content height, plus 6 when framed, so content 80 gives 86; the model is
	 * then rebuilt with the row count as upper bound.
	 */
	public final void fitHeight() { int h = contentHeight; this.setHeight((styleFlags & 2) != 0 ? h + 6 : h); initTimers(); if (scrollModel != null) scrollModel.setUpper(items.size()); }

	/**
	 * Arms the auto-scroll delay of 2000 in Timeout's units, restarting it if it already exists.
	 */
	public final void startAutoScroll() { if (timer == null) timer = new Timeout(2000); else timer.start(2000); if (scrollHint == null) scrollHint = new Timeout(); }

	public final int getItemCount() { return items.size(); }

	/**
	 * Frame counter; nextFrame keeps it in 0 to Equipment.FRAME_COUNT - 1.
	 */
	private byte frame;
	public final int getFrame() { return frame; }
	public final void nextFrame() { frame = (byte) (++frame % Equipment.FRAME_COUNT); }
}
