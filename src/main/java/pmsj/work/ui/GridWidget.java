/*
 * Lays out child components in a grid whose column widths and row heights are held in two arrays,
 * with cells stored row-major so cell i sits at column i % columns and row i / columns. setLayout,
 * setItemCount or the stream constructor sizes the grid and reallocates the per-cell arrays, so
 * cells can only be filled after one of them has run. A cursor cell index in state[0] is moved by
 * arrow keys, number keys and pointer hits, and cursor moves are reported with notifyParent(1).
 * paint layers style-dependent row backgrounds, focus highlights, separators and borders, then
 * positions and paints each child, then draws the cursor frame on top, choosing each layer by
 * style bits.
 */
package pmsj.work.ui;

import app.map.TileCache;
import app.map.TiledSprite;
import app.net.DataReader;
import app.net.CommonUtil;
import game.work.main.GameScreen;
import pmsj.work.tables.FocusFrame;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * Every index calculation divides or takes a modulo by columnWidths.length, so a layout with at
 * least one column must be set before any cell method, key handling or painting runs.
 */
public final class GridWidget extends UiComponent {

    /**
     * Pixel width of each column; its length is the column count used to map a cell index to a
     * column.
     */
    private int[] columnWidths;

    /**
     * Pixel height of each row; setItemCount replaces it with a new array and setRowHeight edits
     * one entry.
     */
    private int[] rowHeights;

    /**
     * Per-cell pixel shift added to the computed cell origin when paint positions children; set by
     * setCellWithOffset.
     */
    private int[] offsetX;

    /**
     * Per-cell vertical shift; setCellWithOffset sets it freely and setCellLowered sets it to 20.
     */
    private int[] offsetY;

    /**
     * Children in row-major order; a null slot is an empty cell, which style 0x400 makes the
     * cursor avoid.
     */
    private UiComponent[] cells;

    /**
     * Number drawn near a cell's bottom-right corner when positive; assigning a cell resets it to
     * 0.
     */
    private byte[] cellMarks;

    /**
     * Cursor corner frame, taken from defaultFont on the first focused paint that needs it.
     */
    private FocusFrame cursorFrame;

    // [0] = cursor cell index, [1] = number of cells in use
    private int[] state = new int[3];

    /**
     * Cursor index captured by notifyChanged, narrowed to a byte.
     */
    byte lastCursor = -1;

    /**
     * End pieces of the horizontal cursor frame drawn under style 0x04000000.
     */
    private TiledSprite cursorCornerA = TileCache.getTile(2191037);
    private TiledSprite cursorCornerB = TileCache.getTile(2190937);

    /**
     * Created only when the stream constructor sees style 0x00040000, sized by the cell count;
     * clearCells resets it.
     */
    private ScrollModel renderCache;

    /**
     * Multi-frame sprite drawn beside each cell under style 0x20, using the cell index as the
     * frame number.
     */
    private Sprite cellNumberSprite;

    /**
     * Pieces of the outer border drawn under style 0x8000; loaded on the first such paint unless
     * setBorderImages supplied them.
     */
    private TiledSprite borderCorner;
    private TiledSprite borderEdge;

    /**
     * barStart and barFill draw per-cell bars under style 0x10000; bar2Start and bar2Fill draw
     * full-width row lines under style 0x200; each is created on first use if unset.
     */
    private Sprite barStart;
    private Sprite barFill;
    private Sprite bar2Start;
    private Sprite bar2Fill;

    private static final Sprite bufferImage = new Sprite(190000);
    /**
     * Focus marker pieces for style 0x2000, created on the first focused paint with that style.
     */
    private Sprite extraMarker;
    private Sprite markerFill;
    /**
     * Marker drawn at both ends of the focused cell, or of the whole row when style 4 is also set.
     */
    private Sprite sideMarker;

    /**
     * Per-cell switch for the style 0x10000 bars: only entries equal to 1 get a bar, and paint
     * walks its whole length, so setBarImages must have supplied it before painting with that
     * style.
     */
    private int[] cellFlags;

    /**
     * Row background caps: capStart and capFill for every row, the Alt pair for the focused row;
     * without initCaps the rows fall back to solid colour fills.
     */
    private Sprite capStart;
    private Sprite capFill;
    private Sprite capStartAlt;
    private Sprite capFillAlt;

    /**
     * Box sprite centred on each cell under style 0x100.
     */
    private Sprite cellBox;

    /**
     * Parallel arrays from setBarImagesIndent: under style 0x80 a child in column indentIndex[j]
     * is shifted by indentX[j] and indentY[j].
     */
    private int[] indentX;
    private int[] indentY;
    private int[] indentIndex;

    /**
     * Starts with no layout; columnWidths is null until setLayout or setItemCount runs.
     */
    public GridWidget() {
        super(70, 30);
        this.cellBox = new Sprite(222828, 0);
        this.sideMarker = null;
        this.barStart = null;
        this.barFill = null;
        this.bar2Start = null;
        this.bar2Fill = null;
        this.capStart = null;
        this.capFill = null;
        this.capStartAlt = null;
        this.capFillAlt = null;
        this.indentX = null;
        this.indentY = null;
        this.indentIndex = null;
    }

    /**
     * Reads the base fields through readFrom, then a column count byte with one unsigned width
     * byte per column, a row count byte with one unsigned height byte per row, and finally a count
     * byte followed by that many bytes that are read and discarded.
     */
    public GridWidget(int flags, DataReader r) {
        super(10, 10);
        this.cellBox = new Sprite(222828, 0);
        this.sideMarker = null;
        this.barStart = null;
        this.barFill = null;
        this.bar2Start = null;
        this.bar2Fill = null;
        this.capStart = null;
        this.capFill = null;
        this.capStartAlt = null;
        this.capFillAlt = null;
        this.indentX = null;
        this.indentY = null;
        this.indentIndex = null;
        readFrom(flags, r);

        // The count is taken as a signed byte, so a stored value of 128 or more becomes negative
        // and the array allocation throws NegativeArraySizeException.
        byte cols = (byte) r.read();
        int[] cw = new int[cols];
        int[] sz = new int[2];
        int totalW = 0;
        for(int i = 0; i < cols; i++) {
            // Each width is read unsigned, so it ranges 0 to 255 pixels; the sum becomes the
            // widget width, e.g. widths 40, 40, 60 give 140.
            cw[i] = CommonUtil.byteToUnsignedInt((byte) r.read());
            totalW += cw[i];
        }
        sz[0] = totalW;
        byte rows = (byte) r.read();
        int[] rh = new int[rows];
        int totalH = 0;
        for(int i = 0; i < rows; i++) {
            rh[i] = CommonUtil.byteToUnsignedInt((byte) r.read());
            totalH += rh[i];
        }
        sz[1] = totalH;
        // setLayout also sets the cell count to columns times rows and allocates the cell arrays,
        // which the cache creation below relies on.
        this.setLayout(cw, rh, sz);
        byte ic = (byte) r.read();
        for(int i = 0; i < ic; i++) {
            r.read();
        }
        // Runs after setLayout so state[1] already holds the final cell count.
        if(this.hasStyle(0x00040000))
            this.renderCache = new ScrollModel(this.state[1]);
    }

    /**
     * Tests cells in row-major order and acts on the first whose rectangle holds the point. Under
     * style 0x400 an empty hit cell, and under 0x800 a cell that is empty, lacks style 0x40000 or
     * is not focusable, rejects the whole hit with false without trying other cells.
     */
    private boolean selectCellAt(int px, int py) {
        for(int i = 0; i < this.state[1]; i++) {
            int col = i % columnWidths.length;
            int row = i / columnWidths.length;
            int y = this.cellY(i, false);
            int x = this.cellX(i, false);
            if(!CommonUtil.isInRect(px, py, x, x + columnWidths[col], y, y + rowHeights[row]))
                continue;
            if(this.hasStyle(0x400)) {
                if(cells[i] == null)
                    return false;
            }
            if(this.hasStyle(0x800)) {
                if(cells[i] == null)
                    return false;
                else if(!cells[i].hasStyle(0x40000))
                    return false;
                else if(!cells[i].isFocusable())
                    return false;
            }
            // Must be computed before the cursor is overwritten; the parent is told only when the
            // widget is focused and the hit cell differs from the old cursor.
            boolean ch = this.isFocused() && i != this.state[0];
            this.state[0] = i;
            if(ch)
                this.notifyParent((byte) 0x1);
            return true;
        }
        return false;
    }

    /**
     * Row of the cursor, e.g. cursor 7 with 3 columns is row 2.
     */
    private int currentRow() {
        return this.state[0] / columnWidths.length;
    }

    /**
     * Takes a cell index, not a column index: with 3 columns, cell 7 maps to column 1.
     */
    private int columnWidth(int idx) {
        return this.columnWidths[idx % columnWidths.length];
    }

    /**
     * Takes a cell index: with 3 columns, cell 7 maps to row 2.
     */
    private int rowHeight(int idx) {
        return this.rowHeights[idx / columnWidths.length];
    }

    /**
     * Fresh arrays drop every previous child, offset and mark.
     */
    private void allocateCells(int count) {
        this.cells = null;
        this.cells = new UiComponent[count];
        this.offsetX = new int[count];
        this.offsetY = new int[count];
        this.cellMarks = new byte[count];
    }

    @Override
    public final int getRight() {
        // Right edge of the cursor cell: its left x plus its column width.
        return this.cellX(this.state[0], false) + this.columnWidth(this.state[0]);
    }

    @Override
    public final int getBottom() {
        // getY is the top of the cursor row, so this is that row's bottom edge.
        return this.getY() + this.rowHeight(this.state[0]);
    }

    /**
     * Starts at posY and adds the heights of the rows above the cell's row; addHalf adds half of
     * that row's height. E.g. posY 10, rows 20 and 30, a cell in row 1 gives 30, or 45 with
     * addHalf.
     */
    public final int cellY(int idx, boolean addHalf) {
        int y = this.posY;
        int row = idx / columnWidths.length;
        if(row < columnWidths.length * rowHeights.length)
            for(int i = 0; i < row; i++)
                y += rowHeights[i];
        return addHalf ? y + rowHeights[row] / 2 : y;
    }

    public final UiComponent getCell(int idx) {
        return this.cells[idx];
    }

    /**
     * Height is capped at 22 pixels while width is the full column width; the label goes into the
     * slot through setCell, so an out-of-range index leaves it unplaced.
     */
    public final ItemList createLabel(int idx, String text) {
        int h = this.rowHeight(idx);
        if(h > 22)
            h = 22;
        ItemList comp = new ItemList(this.columnWidth(idx), h);
        comp.setText(text);
        this.setCell(comp, idx);
        return comp;
    }

    /**
     * Indices at or beyond the cell count are ignored; the value is narrowed to a byte.
     */
    public final void setMark(int idx, int v) {
        if(idx < this.cellMarks.length)
            this.cellMarks[idx] = (byte) v;
    }

    public final void setBorderImages(TiledSprite corner, TiledSprite edge) {
        borderCorner = corner;
        borderEdge = edge;
    }

    /**
     * flags becomes cellFlags, which selects the cells that get a bar under style 0x10000.
     */
    public final void setBarImages(Sprite start, Sprite fill, int[] flags) {
        barStart = start;
        barFill = fill;
        cellFlags = flags;
    }

    /**
     * Indices at or beyond the cell count are ignored; any earlier offsets for the slot stay in
     * effect.
     */
    public final void setCell(UiComponent comp, int idx) {
        if(idx < this.cellMarks.length) {
            this.cells[idx] = comp;
            this.cellMarks[idx] = 0;
        }
    }

    public final void setCellWithOffset(UiComponent comp, int idx, int ox, int oy) {
        if(idx < this.cellMarks.length) {
            this.cells[idx] = comp;
            this.cellMarks[idx] = 0;
            this.offsetX[idx] = ox;
            this.offsetY[idx] = oy;
        }
    }

    /**
     * The arrays are stored as given, so later edits through setRowHeight also change the caller's
     * array. With a null size, width and height become the sums of the columns and rows.
     */
    public final void setLayout(int[] cw, int[] rh, int[] size) {
        this.columnWidths = cw;
        this.rowHeights = rh;
        if(size == null) {
            this.width = 0;
            for(int i = 0; i < this.columnWidths.length; i++)
                this.width += this.columnWidths[i];
            this.height = 0;
            for(int i = 0; i < this.rowHeights.length; i++)
                this.height += this.rowHeights[i];
        } else {
            this.width = size[0];
            this.height = size[1];
        }
        // The cell count is the full grid product, and reallocation discards any existing
        // children.
        state[1] = columnWidths.length * rowHeights.length;
        this.allocateCells(state[1]);
    }

    /**
     * Starts at posX and adds the widths of the columns left of the cell's column; center adds
     * half that column's width. E.g. posX 0, widths 40, 40, 60, cell 5 with 3 columns is column 2,
     * giving 80, or 110 centred.
     */
    public final int cellX(int idx, boolean center) {
        int x = this.posX;
        int col = idx % columnWidths.length;
        if(col < columnWidths.length * rowHeights.length)
            for(int i = 0; i < col; i++)
                x += columnWidths[i];
        return center ? x + columnWidths[col] / 2 : x;
    }

    @Override
    public final void paint(Graphics g, int px, int py) {
        // Nothing is drawn when the grid's vertical span is offscreen.
        if(isOffscreen(this.posY, this.height)) return;

        // Style 4 row backgrounds step down by rowHeights[0] per row, so these bands line up only
        // when rows share the first row's height. Caps go at both ends, the right one drawn with
        // flag 2, and the fill spans the width minus two cap widths.
        if(this.hasStyle(4)) {
            short sy = this.posY;
            if(this.capStart != null && this.capFill != null) {
                int y = sy;
                for(int i = 0; i < this.rowHeights.length; i++) {
                    this.capStart.draw(g, this.posX, y, 0);
                    this.capFill.drawBar(this.posX + this.capStart.getWidth(),
                            y, this.width - this.capStart.getWidth() * 2, g);
                    this.capStart.draw(g, this.posX + this.width -
                            this.capStart.getWidth(), y, 2);
                    y += this.rowHeights[0];
                }
            } else {
                int y = sy;
                for(int i = 0; i < this.rowHeights.length; i++) {
                    // One pixel less than the row height leaves a gap line between bands.
                    CommonUtil.fillRectColor(g, this.posX, y, this.width,
                            this.rowHeight(i) - 1, GameConstants.colorPanelMid);
                    y += this.rowHeights[0];
                }
            }
        }

        // Focus highlight: style 4 paints the whole cursor row, otherwise style 0x8 draws a bevel
        // box around the cursor cell, otherwise style 0x2000 draws marker pieces; the 0x20000 side
        // markers below are added independently.
        if(this.isFocused()) {
            if(this.hasStyle(0x4)) {
                if(capStartAlt != null && capFillAlt != null) {
                    Sprite bullet = capStartAlt;
                    Sprite line = capFillAlt;
                    bullet.draw(g, this.posX, this.cellY(this.state[0], false));
                    line.drawBar(this.posX + bullet.getWidth(), this.cellY(this.state[0], false), this.width - bullet.getWidth() * 2, g);
                    bullet.draw(g, this.posX + this.width - bullet.getWidth(), this.cellY(this.state[0], false), 2);
                } else {
                    CommonUtil.fillRectColor(g, this.posX,
                            this.cellY(this.state[0], false), this.width,
                            this.rowHeight(this.state[0]) - 1, GameConstants.colorSelection);
                }
            } else if(this.hasStyle(0x8))
                CommonUtil.drawBevelBox(g, this.cellX(this.state[0], false),
                        this.cellY(this.state[0], false),
                        columnWidths[this.state[0] % columnWidths.length],
                        rowHeights[this.state[0] / columnWidths.length],
                        GameConstants.colorFrame, 0xFFFFFF, 0xffffff);
            else if(this.hasStyle(0x2000)) {
                if(extraMarker == null)
                    extraMarker = new Sprite(6221427, 1);
                if(markerFill == null)
                    markerFill = new Sprite(6221027, 1);
                // Centres the marker vertically, e.g. a 30-pixel row and a 10-pixel marker put it
                // 10 pixels below the cell top.
                int mx = this.cellX(this.state[0], false);
                int my = this.cellY(this.state[0], false) +
                        (this.rowHeight(this.state[0]) -
                                markerFill.getHeight()) / 2;
                extraMarker.drawFrame(g, mx, my, 0, 0);
                markerFill.fillHorizontal(mx + extraMarker.getWidth(), my,
                        this.columnWidth(this.state[0]) -
                                extraMarker.getWidth() * 2, 0, g);
                extraMarker.drawFrame(g, this.columnWidth(this.state[0]) + mx -
                        extraMarker.getWidth(), my, 0, 0x2);
            }
            if(this.hasStyle(0x20000)) {
                if(sideMarker == null)
                    sideMarker = new Sprite(1550000);
                int mx = this.cellX(this.state[0], false);
                // With style 4 the markers frame the whole row from posX across the full width
                // instead of the single cell.
                if(this.hasStyle(4))
                    mx = this.posX;
                int my = this.cellY(this.state[0], false) +
                        (this.rowHeight(this.state[0]) -
                                sideMarker.getHeight()) / 2;
                this.sideMarker.drawFrame(g, mx, my, 0, 0);
                if(this.hasStyle(4))
                    this.sideMarker.drawFrame(g, this.width + mx -
                            this.sideMarker.getWidth(), my, 0, 0x2);
                else
                    this.sideMarker.drawFrame(g, this.columnWidth(this.state[0]) + mx -
                            this.sideMarker.getWidth(), my, 0, 0x2);
            }
        }

        if(this.hasStyle(0x40)) {
            g.a(GameConstants.colorFrame);
            short sx = this.posX;
            short sy = this.posY;
            g.a(sx, sy, this.width + sx, sy);
            g.a(sx, sy, sx, this.height + sy);
            // This loop advances by each row's real height, unlike the style 4 background loop
            // that steps by rowHeights[0].
            int y = sy;
            for(int i = 0; i < this.rowHeights.length; i++) {
                g.a(sx, this.rowHeights[i] + y, this.width + sx,
                        this.rowHeights[i] + y);
                y += this.rowHeights[i];
            }
            sx = this.posX;
            sy = this.posY;
            int x = sx;
            for(int i = 0; i < columnWidths.length; i++) {
                g.a(this.columnWidths[i] + x, sy, this.columnWidths[i] +
                        x, this.height + sy);
                x += this.columnWidths[i];
            }
        } else if(this.hasStyle(16384)) {
            // One framed box per row using row 0's height as stride; nothing is drawn unless both
            // tiles are available.
            TiledSprite edge = TileCache.getTile(3620000);
            TiledSprite corner = TileCache.getTile(3610000);
            if(edge != null && corner != null) {
                int h = this.safeRowHeight(0);
                for(byte i = 0; i < this.rowHeights.length; i++)
                    TileCache.drawBorderFrame(g, corner, edge,
                            this.posX, i * h + this.posY, this.width,
                            h - 1);
            }
        } else if(this.hasStyle(0x00010000)) {
            // A bar centred on each flagged cell: e.g. width 60 at centre 110 puts the left cap at
            // 80 and the right cap ending at 140. No bar is drawn unless the width exceeds one
            // cap, and the fill needs more than two caps.
            for(int i = 0; i < this.cellFlags.length; i++)
                if(this.cellFlags[i] == 1) {
                    int x = this.cellX(i, true);
                    int y = this.cellY(i, true);
                    int w = this.columnWidth(i);
                    if(this.barStart == null)
                        this.barStart = new Sprite(1350619, 0);
                    if(this.barFill == null)
                        this.barFill = new Sprite(1350819, 0);
                    if(w > this.barStart.getWidth()) {
                        this.barStart.drawFrame(g,
                                x - w / 2, y -
                                        this.barStart.getHeight() / 2,
                                0, 0);
                        if(w > this.barStart.getWidth() * 2)
                            this.barFill.fillHorizontal(x - w / 2 +
                                    this.barStart.getWidth(),
                                    y - this.barFill.getHeight() / 2,
                                    w - this.barStart.getWidth() * 2, 0, g);
                        this.barStart.drawFrame(g, w / 2 + x -
                                this.barStart.getWidth(), y -
                                this.barStart.getHeight() / 2, 0, 0x2);
                    }
                }
        } else if(this.hasStyle(0x200)) {
            // Under style 0x200 a line sits at the bottom of each row; when style 0x8000 is also
            // set the last row gets no line.
            int yy = 0;
            int len = this.rowHeights.length;
            if(this.hasStyle(0x8000))
                len--;
            for(int i = 0; i < len; i++) {
                // yy accumulates row heights so y is the bottom of row i, and the pieces are drawn
                // ending at that y.
                yy += this.safeRowHeight(i);
                short sx = this.posX;
                int y = yy + this.posY;
                int w = this.width;
                if(this.bar2Start == null)
                    this.bar2Start = new Sprite(1040000, 0);
                if(this.bar2Fill == null)
                    this.bar2Fill = new Sprite(1010000, 0);
                if(w > this.bar2Start.getWidth()) {
                    this.bar2Start.drawFrame(g, sx, y - this.bar2Start.getHeight(),
                            0, 0);
                    if(w > this.bar2Start.getWidth() * 2)
                        this.bar2Fill.fillHorizontal(sx + this.bar2Start.getWidth(),
                                y - this.bar2Fill.getHeight(),
                                w - this.bar2Start.getWidth() * 2, 0, g);
                    this.bar2Start.drawFrame(g, sx + w - this.bar2Start.getWidth(),
                            y - this.bar2Start.getHeight(), 0, 2);
                }
            }
        }

        // The border sits outside the grid with a margin of edge height plus one on each side;
        // e.g. an edge height of 4 starts it 5 pixels left of and above the grid and makes it 10
        // pixels wider and taller.
        if(this.hasStyle(0x8000)) {
            if(this.borderCorner == null)
                this.borderCorner = TileCache.getTile(1050000);
            if(this.borderEdge == null)
                this.borderEdge = TileCache.getTile(1060000);
            int e = this.borderEdge.getHeight();
            TileCache.drawBorderFrame(g, this.borderCorner, this.borderEdge,
                    this.posX - e - 1, this.posY - e - 1,
                    this.width + e * 2 + 2, e * 2 + height + 2);
        }

        if(this.hasStyle(0x100)) {
            g.a(GameConstants.colorAccent);
            for(int j = 0; j < this.rowHeights.length; j++) {
                // Row j's first cell is index columns * j, so this yields that row's centre line
                // minus half the box height.
                int y = this.cellY(this.columnWidths.length * j, true) -
                        (this.cellBox.getHeight() >> 1);
                for(int i = 0; i < this.columnWidths.length; i++) {
                    int x = this.cellX(i, true) -
                            (this.cellBox.getWidth() >> 1);
                    int idx = this.columnWidths.length * j + i;
                    if(!this.hasStyle(0x400) || this.cells[idx] != null)
                        this.cellBox.draw(g, x, y);
                }
            }
        }

        if(this.hasStyle(0x20)) {
            if(this.cellNumberSprite == null)
                this.cellNumberSprite = new Sprite(2410608, 0);
            for(int j = 0; j < this.rowHeights.length; j++) {
                int y = this.cellY(this.columnWidths.length * j, true) -
                        (this.cellNumberSprite.getHeight() >> 1);
                for(int i = 0; i < this.columnWidths.length; i++) {
                    // Each number sits a sprite width plus 3 pixels right of the cell's left edge;
                    // with style 0x400 empty cells get none.
                    int x = this.cellX(i, false) + this.cellNumberSprite.getWidth() + 3;
                    int idx = this.columnWidths.length * j + i;
                    if(!this.hasStyle(0x400) || this.cells[idx] != null)
                        this.cellNumberSprite.drawFrame(g, x, y, idx, 0);
                }
            }
        }

        // The loop is bounded by state[1] as well, since setCellCount can set it below the array
        // length.
        if(this.cells != null) {
            int cc = this.cells.length;
            int cols = columnWidths.length;
            if(cc > this.state[1])
                cc = this.state[1];
            // it holds the next indent entry to try within the current row and resets at each
            // row's first column, so entries must be listed in increasing column order for every
            // row.
            int it = 0;
            for(int i = 0; i < cc; i++) {
                int col = i % cols;
                int row = i / cols;
                int adjX = 0;
                int adjY = 0;
                if(i % cols == 0)
                    it = 0;
                UiComponent c = this.cells[i];
                adjY = this.cellY(i, false) + this.offsetY[i];
                adjX = this.cellX(i, false) + this.offsetX[i];
                int markX = adjX - 5;
                int markY = adjY;
                // Under style 0x80 only indents apply; otherwise a child smaller than its cell is
                // centred, e.g. a 40-wide child in a 60-wide column moves right by 10.
                if(c != null) {
                    if(this.hasStyle(0x80))
                        if(this.indentIndex != null || this.indentX != null || this.indentY != null)
                            for(int j = it; j < this.indentIndex.length; j++)
                                if(col == this.indentIndex[j]) {
                                    adjX += this.indentX[j];
                                    adjY += this.indentY[j];
                                    it++;
                                    break;
                                }
                    if(!this.hasStyle(0x80)) {
                        if(c.width < columnWidths[col])
                            adjX += (columnWidths[col] - c.width) >> 1;
                        if(c.height < rowHeights[row])
                            adjY += (rowHeights[row] - c.height) >> 1;
                    }
                    // Positions are written into the child itself, narrowed to short.
                    c.posX = (short) adjX;
                    c.posY = (short) adjY;
                    // Cells are visited top to bottom, so once a child starts below the screen the
                    // rest are skipped, marks included; a child fully above the top is skipped
                    // along with its mark.
                    if(adjY > GameScreen.screenHeight)
                        break;
                    if(c.height + adjY < 0)
                        continue;
                    c.paint(g, px, py);
                }
                // The mark lands at the cell's bottom-right using the offset position before
                // centring or indents, and numbers of 10 or more shift 5 more pixels left to make
                // room for the second digit.
                if(cellMarks[i] > 0) {
                    if(cellMarks[i] >= 10)
                        markX -= 5;
                    CommonUtil.drawNumber(g,
                            markX + columnWidths[col],
                            markY + rowHeights[row], cellMarks[i]);
                }
            }
        }

        // The cursor frame is drawn only when focused and none of bits 0x4, 0x8 or 0x1000 are set,
        // since those styles draw their own highlight.
        if((this.styleFlags & 0x4) == 0 && (this.styleFlags & 0x8) == 0 && (this.styleFlags & 0x1000) == 0 && this.state[0] >= 0 && this.isFocused()) {
            int col = this.state[0] % columnWidths.length;
            int row = this.state[0] / columnWidths.length;
            int cy = this.cellY(this.state[0], false);
            int cx = this.cellX(this.state[0], false);
            if(this.cursorFrame == null)
                this.cursorFrame = this.defaultFont;
            // The horizontal frame is inset 5 pixels right and 4 down with its width reduced by
            // 10; otherwise corners are drawn 2 pixels outside the cell on every side.
            if(this.hasStyle(0x04000000)) {
                TiledSprite cornerB = this.cursorCornerB;
                TiledSprite cornerA = this.cursorCornerA;
                cx += 5;
                cy += 4;
                TileCache.drawHorizontalFrame(g, cornerB, cornerA,
                        cx, cy, this.columnWidth(col) - 10);
            } else
                this.cursorFrame.drawCorners(g, cx - 2, cy - 2,
                        columnWidths[col] + 4, rowHeights[row] + 4);
        }

        // Pointer hover: with a real pointer position (px not -1) and styles 0x40000 and 4, i
        // steps through the first cell of each row, and only the first row holding the point gets
        // a highlight bar.
        if(-1 != px && this.hasStyle(0x40000) && this.hasStyle(4))
            for(int i = 0; i < this.state[1]; i += columnWidths.length) {
                int y = this.cellY(i, false);
                int j = i / columnWidths.length;
                if(!CommonUtil.isInRect(px, py, this.posX, this.getRightBound(), y,
                        y + rowHeights[j]))
                    continue;
                TileCache.drawBar(g, this.posX, y, this.width, rowHeights[j]);
                break;
            }
    }

    /**
     * Same as setCell but shifts the child 20 pixels down; the x offset is left as it was.
     */
    public final void setCellLowered(UiComponent comp, int idx) {
        if(idx < this.cellMarks.length) {
            this.cells[idx] = comp;
            this.cellMarks[idx] = 0;
            this.offsetY[idx] = 20;
        }
    }

    /**
     * The three arrays are read by index together during paint, so they must be the same length.
     */
    public final void setBarImagesIndent(int[] x, int[] y, int[] idx) {
        this.indentX = x;
        this.indentY = y;
        this.indentIndex = idx;
    }

    /**
     * Each direction key moves the cursor inside the grid. Under style 0x800 the move scans for a
     * cell with style 0x40000 that is focusable, and an empty cell or the end of the scan leaves
     * the cursor in place.
     */
    @Override
    public final boolean onKey(int key) {
        int oldCursor = this.state[0];
        // keyCodes[3] moves one column forward; at the last column nothing happens, and from the
        // last used cell, when it is not in the last column, the cursor wraps to cell 0.
        if(GameConstants.keyCodes[3] == key) {
            if(this.state[0] % columnWidths.length < columnWidths.length - 1)
                if(this.state[0] < this.state[1] - 1)
                    if(this.hasStyle(0x800)) {
                        // The scan moves forward one cell at a time, stopping with step 0 at an
                        // empty cell or at the row's last column, so a row never wraps.
                        int start = this.state[0], step = 1;
                        while(true) {
                            UiComponent c = this.cells[this.state[0] + step];
                            if(c != null) {
                                if(c.hasStyle(0x40000) && c.isFocusable())
                                    break;
                                if((this.state[0] + step) % columnWidths.length < columnWidths.length - 1) {
                                    step++;
                                    continue;
                                }
                            }
                            step = 0;
                            break;
                        }
                        this.state[0] = start + step;
                    } else
                        this.state[0]++;
                else
                    this.state[0] = 0;
        } else if(GameConstants.keyCodes[2] == key) {
            // keyCodes[2] moves one column back, never past the row's first column.
            if(this.state[0] % columnWidths.length > 0)
                if(this.state[0] > 0)
                    if(this.hasStyle(0x800)) {
                        int start = this.state[0], step = 1;
                        while(true) {
                            UiComponent c = this.cells[this.state[0] - step];
                            if(c != null) {
                                if(c.hasStyle(0x40000) && c.isFocusable())
                                    break;
                                if((this.state[0] - step) % columnWidths.length > 0) {
                                    step++;
                                    continue;
                                }
                            }
                            step = 0;
                            break;
                        }
                        this.state[0] = start - step;
                    } else
                        this.state[0]--;
                else
                    this.state[0] = this.state[1] - 1;
        } else if(GameConstants.keyCodes[5] == key) {
            // keyCodes[5] moves one row down if that cell is in use; otherwise, with style 0x2,
            // the cursor wraps to the same column in the first row. Under 0x800 the scan starts
            // one row down and then steps one cell at a time while it stays above the last row.
            if(this.currentRow() < this.rowHeights.length - 1)
                if(this.state[0] + this.columnWidths.length < this.state[1]) {
                    if(this.hasStyle(0x800)) {
                        int start = this.state[0], step = columnWidths.length;
                        while(true) {
                            UiComponent c = this.cells[this.state[0] + step];
                            if(c != null) {
                                if(c.hasStyle(0x40000) && c.isFocusable())
                                    break;
                                if((this.state[0] + step) / columnWidths.length < rowHeights.length - 1) {
                                    step++;
                                    continue;
                                }
                            }
                            step = 0;
                            break;
                        }
                        this.state[0] = start + step;
                    } else
                        this.state[0] += columnWidths.length;
                } else if((this.styleFlags & 0x2) != 0)
                    this.state[0] -= columnWidths.length * (rowHeights.length - 1);
        } else if(GameConstants.keyCodes[4] == key)
            if(this.currentRow() > 0)
                if(this.state[0] - this.columnWidths.length >= 0) {
                    // keyCodes[4] moves one row up; from the first row, style 0x2 wraps to the
                    // same column in the last row.
                    if(this.hasStyle(0x800)) {
                        int start = this.state[0], step = columnWidths.length;
                        while(true) {
                            UiComponent c = this.cells[this.state[0] - step];
                            if(c != null) {
                                if(c.hasStyle(0x40000) && c.isFocusable())
                                    break;
                                if((this.state[0] - step) / columnWidths.length > 0) {
                                    step++;
                                    continue;
                                }
                            }
                            step = 0;
                            break;
                        }
                        this.state[0] = start - step;
                    } else
                        this.state[0] -= columnWidths.length;
                } else if((this.styleFlags & 0x2) != 0)
                    this.state[0] += columnWidths.length * (rowHeights.length - 1);
        // Under style 0x400 a move onto an empty cell is pulled back to the nearest filled cell
        // before it; if there is none, the cursor stays on the empty cell.
        int ncursor = this.state[0];
        if(ncursor != oldCursor && this.hasStyle(0x400))
            if(this.cells[this.state[0]] == null)
                for(int i = this.state[0] - 1; i >= 0; i--)
                    if(this.cells[i] != null) {
                        ncursor = this.state[0] = i;
                        break;
                    }
        // An unfocused grid reports every key as handled and notifies the parent even when the
        // cursor did not move.
        boolean ret = ncursor != oldCursor || !this.isFocused();
        if(ret)
            this.notifyParent((byte) 0x1);
        return ret;
    }

    @Override
    public final boolean onPointer(int x, int y) {
        return this.selectCellAt(x, y);
    }

    /**
     * Empties every slot and zeroes its mark but keeps the layout, cursor and cell count.
     */
    public final void clearCells() {
        int len = cells.length;
        for(int i = 0; i < len; i++) {
            cells[i] = null;
            setMark(i, 0);
        }
        if(renderCache != null)
            renderCache.reset();
    }

    /**
     * Rebuilds rows to fit cnt items at rowHeights[0] each: rows is cnt / columns rounded up, e.g.
     * 7 items in 3 columns give 3 rows and a cell count of 9, 6 items give 2. Width is untouched
     * and all children are dropped.
     */
    public final void setItemCount(int cnt) {
        int cols = columnWidths.length;
        int rh = rowHeights[0];
        int[] r = new int[(cnt % cols > 0 ? cnt + cols : cnt) / cols];
        int rows = r.length;
        this.height = rows * rh;
        for(int i = 0; i < rows; i++)
            r[i] = rh;
        this.rowHeights = r;
        state[1] = cols * rows;
        this.allocateCells(state[1]);
    }

    @Override
    public final byte getKind() {
        return 12;
    }

    /**
     * Keys 10 to 18 select cells 0 to 8 and keys 7, 9 and 8 select cells 9, 10 and 11; with style
     * 0x400 an empty target is refused.
     */
    @Override
    public final boolean onKeyPress(int key) {
        if(key >= 7 && key <= 18) {
            int pos;
            if(7 == key)
                pos = 9;
            else if(9 == key)
                pos = 10;
            else if(8 == key)
                pos = 11;
            else
                pos = key - 10;
            if(this.hasStyle(0x400) && this.cells[pos] == null)
                return false;
            if(this.state[0] != pos) {
                this.state[0] = pos;
                this.notifyParent((byte) 0x1);
            }
            // Runs even when the cursor is already on the key's cell, so pressing a number always
            // records the cursor and reports a change.
            this.notifyChanged();
            return true;
        }
        return false;
    }

    @Override
    public final boolean onPointerDown(int x, int y) {
        // The cell is chosen only when the base class accepts the press.
        return super.onPointerDown(x, y) ? this.selectCellAt(x, y) : false;
    }

    public final UiComponent getSelectedCell() {
        // Returns null when the cursor is on an empty cell.
        return this.cells[this.state[0]];
    }

    public final int getCursor() {
        return this.state[0];
    }

    @Override
    public final void onAction(int keyCode) {
        // Only two specific key codes produce a change notification; all others are ignored.
        if(GameConstants.keyCodes[6] != keyCode && GameConstants.keyCodes[1] != keyCode)
            return;
        this.notifyChanged();
    }

    public final int getRow() {
        return this.state[0] / this.columnWidths.length;
    }

    public final void setRow(int r) {
        // Puts the cursor on the first column of row r, with no bounds check and no notification.
        this.state[0] = this.columnWidths.length * r;
    }

    public final int getRowCount() {
        return this.rowHeights.length;
    }

    public final void setCursor(int idx) {
        // No bounds check and no parent notification.
        this.state[0] = idx;
    }

    public final void setRowHeight(int row, int h) {
        // An out-of-range row is ignored, but height is recomputed either way.
        if(row < this.rowHeights.length)
            this.rowHeights[row] = h;
        this.height = 0;
        for(int i = 0; i < this.rowHeights.length; i++)
            this.height += this.rowHeights[i];
    }

    public final void setCellCount(int c) {
        // Changes only the active count; the arrays keep their size, while painting, hit tests and
        // navigation stop at the new count.
        this.state[1] = c;
    }

    /**
     * Style 4 clamps a cursor beyond the last row onto that row's first cell; style 0x400 walks
     * back to the nearest filled cell. The return value says whether the cursor changed.
     */
    public final boolean moveUp() {
        if(this.hasStyle(0x4)) {
            if(this.getRow() >= this.rowHeights.length) {
                this.setRow(this.rowHeights.length - 1);
                return true;
            }
        } else if(this.hasStyle(0x400)) {
            int orig = this.state[0];
            int i = orig;
            for(; i >= 0; i--)
                if(this.cells[i] != null) {
                    this.state[0] = i;
                    return orig != i;
                }
        }
        return false;
    }

    public final void resetCursor() {
        this.state[0] = 0;
    }

    public final int getCellCount() {
        return this.state[1];
    }

    public final int getColumnCount() {
        return columnWidths.length;
    }

    public final void initCaps() {
        // The Alt pair uses frame 1 of the same images and is drawn only for the focused row.
        this.capStart = new Sprite(2251481, 0);
        this.capFill = new Sprite(2251581, 0);
        this.capStartAlt = new Sprite(2251481, 1);
        this.capFillAlt = new Sprite(2251581, 1);
    }

    /**
     * Out-of-range indices yield 0 instead of throwing.
     */
    public final int safeColumnWidth(int idx) {
        return idx < 0 || idx >= this.columnWidths.length ? 0 :
                this.columnWidths[idx];
    }

    /**
     * Out-of-range indices yield 0, which paint relies on when it accumulates row offsets.
     */
    public final int safeRowHeight(int idx) {
        return idx < 0 || idx >= this.rowHeights.length ? 0 :
                this.rowHeights[idx];
    }

    @Override
    public final void notifyChanged() {
        // The cursor is recorded before the base class reports the change.
        this.lastCursor = (byte) this.state[0];
        super.notifyChanged();
    }

    @Override
    public final int getX() {
        // Left edge of the cursor cell rather than of the whole grid.
        return this.cellX(this.state[0], false);
    }

    @Override
    public final int getY() {
        // Same value as cellY for the cursor cell: posY plus the heights of the rows above it.
        int y = this.posY;
        int row = this.state[0] / this.columnWidths.length;
        if(row < this.columnWidths.length * this.rowHeights.length)
            for(int i = 0; i < row; i++)
                y += this.rowHeights[i];
        return y;
    }

    @Override
    public final int getCenterXValue() {
        return this.cellX(this.state[0], true);
    }

    @Override
    public final int getCenterYValue() {
        // Adds half the cursor row's height to its top, e.g. a top of 30 and a row of 20 give 40.
        return this.getY() + safeRowHeight(this.state[0] / this.columnWidths.length) / 2;
    }
}
