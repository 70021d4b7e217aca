/*
 * Shows a list of strings as a scrolling grid of fixed-size cells, tracks one cursor item, and
 * reports cursor moves to its parent component. The item list, the column count taken from the
 * component width, the row count and the first visible row together decide which cells paint
 * draws. The same arithmetic in cellX and cellY maps the cursor back to screen coordinates for
 * pointer hits and for getX and getY. The cursor moves through onKey, onAction, pointer hits,
 * indexed key presses and selectIndex, and each of these keeps cursor, cursorRow and firstVisible
 * in step, except setCursor, which moves only the cursor. Cell size must be set before setItems,
 * because setItems divides the component width and height by it.
 */
package pmsj.work.ui;

import app.map.TileCache;
import app.net.CommonUtil;
import app.net.DataReader;
import app.net.Timeout;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import game.work.main.GameScreen;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;

public final class ListBox extends UiComponent {
    private static final Sprite arrowImage = new Sprite(5880912, 0);
    /**
     * Row of the cursor, normally cursor / columns; the move methods read and update it separately
     * from the cursor.
     */
    private int cursorRow;
    private int cellWidth = 20;
    private int cellHeight = 20;
    private int columns = 1;
    private int visibleRows = 1;
    private Vector items = new Vector();
    /**
     * Index of the current item in items; -1 makes onAction skip directional moves.
     */
    private int cursor;
    /**
     * Scroll position as a row index: the top row drawn is firstVisible, and cellY subtracts
     * firstVisible * cellHeight.
     */
    private int firstVisible;
    private int itemCount;
    /**
     * Number of grid rows, the item count divided by columns and rounded up; set by setColumns.
     */
    private int pageCount;
    private byte[] icons;
    private int[] values;
    private int maxTextWidth;
    /**
     * Started when the select keys are released; while it runs and has not expired, paint draws
     * the cursor cell in its pressed state.
     */
    private Timeout holdTimer;
    private int renderMode;
    private int renderArg;
    private int selectedRenderMode;
    private BitmapTextRenderer currentCell;
    private Sprite selectLeft;
    private Sprite selectMiddle;
    /**
     * Item drawn with the select icons and the selected render mode; in the style-16 branch of
     * paint it is reassigned during drawing to the held, pointed or cursor cell.
     */
    private int focusIndex;
    private Sprite focusLeft;
    private Sprite focusMiddle;
    private Sprite selectIconLeft;
    private Sprite selectIconMiddle;
    /**
     * Subtracted from key codes 10 to 18 in onKeyPress to form an item index; setWideHold raises
     * it from 10 to 14.
     */
    private byte keyOffset;

    /**
     * Screen x of an item's cell: posX plus the column index times cellWidth, so columns 3,
     * cellWidth 20 and index 4 give posX + 20.
     */
    private int cellX(final int index) {
        return super.posX + index % this.columns * this.cellWidth;
    }

    /**
     * Width of the widest item in the default font, kept only when style bit 0x800000 is set;
     * paint uses it to give all items one shared centering offset when bit 0x2 is also set.
     */
    private void updateMaxTextWidth() {
        if ((super.styleFlags & 0x800000) != 0x0) {
            this.maxTextWidth = 0;
            for (int i = 0; i < this.items.size(); ++i) {
                final int width;
                if ((width = GameConstants.defaultFont.stringWidth((String) this.items.elementAt(i))) > this.maxTextWidth) {
                    this.maxTextWidth = width;
                }
            }
        }
    }

    /**
     * Reads the base component fields and skips one byte. It then reads an underscore-separated
     * item string and a count-prefixed list of unsigned byte sizes, whose first two entries are
     * cell width and height, so the block must carry at least two sizes.
     */
    public ListBox(final int id, final DataReader dataReader) {
        super(0, 0);
        this.holdTimer = new Timeout();
        this.renderMode = -1;
        this.renderArg = 3;
        this.focusIndex = 0;
        this.focusLeft = null;
        this.focusMiddle = null;
        this.selectIconLeft = null;
        this.selectIconMiddle = null;
        this.selectedRenderMode = -1;
        this.keyOffset = 10;
        super.readFrom(id, dataReader);
        dataReader.read();
        final String text = dataReader.readString();
        final int[] sizes = new int[(byte) dataReader.read()];
        for (int i = 0; i < sizes.length; ++i) {
            sizes[i] = CommonUtil.byteToUnsignedInt((byte) dataReader.read());
        }
        dataReader.finishBlock();
        // Cell size goes first because setItems divides the component width and height by it to
        // get columns and visible rows.
        this.setCellSize(sizes[0], sizes[1]);
        // An empty string leaves the list empty with itemCount 0.
        if (text.length() > 0) {
            this.setItems(CommonUtil.split(text, "_"));
        }
        this.updateMaxTextWidth();
    }

    /**
     * Steps the cursor back by one item, wrapping from the first item to the last, and scrolls up
     * by one row when the cursor leaves the top of the window. On the wrap with 10 items in one
     * column and 4 visible rows, the cursor goes to 9 on row 9 and the window is pinned to rows 6
     * to 9. Always reports a move.
     */
    private boolean moveUp() {
        --this.cursor;
        this.cursorRow = this.cursor / this.columns;
        if (this.cursor < 0) {
            this.cursor = this.itemCount - 1;
            this.cursorRow = this.pageCount - 1;
            this.cursorRow = this.cursor / this.columns;
        }
        if (this.firstVisible == this.cursorRow + 1) {
            --this.firstVisible;
        }
        if (this.firstVisible < 0) {
            this.firstVisible = this.itemCount - 1;
        }
        if (this.cursorRow == this.pageCount - 1 && this.pageCount >= this.visibleRows) {
            this.firstVisible = this.pageCount - this.visibleRows;
        }
        return true;
    }

    /**
     * Steps the cursor forward by one item, wrapping from the last item back to 0. The window
     * scrolls down one row when the cursor row lands one past the last shown row: with 4 visible
     * rows and firstVisible 0, moving to row 4 gives 4 - 0 == 4 and firstVisible becomes 1.
     * Landing on row 0 after a wrap returns the window to the top.
     */
    private boolean moveDown() {
        ++this.cursor;
        this.cursorRow = this.cursor / this.columns;
        if (this.cursor >= this.itemCount) {
            this.cursor = 0;
            this.cursorRow = 0;
            this.cursorRow = this.cursor / this.columns;
        }
        // The window can't be taller than the list, so when there are fewer rows than visibleRows
        // the comparison uses the row count.
        final int rows = (this.pageCount < this.visibleRows) ? this.pageCount : this.visibleRows;
        if (this.cursorRow - this.firstVisible == rows) {
            ++this.firstVisible;
        }
        if (this.cursorRow == 0) {
            this.firstVisible = 0;
        }
        return true;
    }

    /**
     * Moves the cursor down one grid row by adding columns. With style 64 it stops on the last row
     * and returns false; without it, stepping past the last row calls reset and wraps to item 0.
     */
    private boolean moveRight() {
        boolean moved = true;
        if (this.cursorRow == this.pageCount - 1 && this.hasStyle(64)) {
            moved = false;
        } else if (++this.cursorRow >= this.pageCount) {
            this.reset();
        } else {
            if (this.cursor < this.itemCount - 1) {
                this.cursor += this.columns;
                // When the cell below doesn't exist, the cursor becomes one past its old index
                // instead: columns 3, 7 items and cursor 4 give 7, which is past the end, so 7 - 3
                // + 1 = 5.
                if (this.cursor >= this.itemCount) {
                    this.cursor = this.cursor - this.columns + 1;
                }
            }
            // Scrolls by one row only while rows remain below the window and the cursor row lies
            // beyond the first screenful.
            if (this.firstVisible + this.visibleRows < this.pageCount && this.cursor / this.columns >= this.visibleRows) {
                ++this.firstVisible;
            }
        }
        return moved;
    }

    /**
     * Moves the cursor up one grid row by subtracting columns, clamped at item 0. With style 64 it
     * stops on row 0 and returns false; without it, stepping above row 0 goes to the last item
     * through selectIndex, which also sets the scroll.
     */
    private boolean moveLeft() {
        boolean moved = true;
        if (this.cursorRow == 0 && this.hasStyle(64)) {
            moved = false;
        } else if (--this.cursorRow < 0) {
            this.selectIndex(this.itemCount - 1);
            this.cursorRow = this.cursor / this.columns;
        } else {
            this.cursor -= this.columns;
            if (this.cursor < 0) {
                this.cursor = 0;
            }
            // Scrolls up one row when the new cursor row sits just above the window.
            if (this.firstVisible == this.cursorRow + 1) {
                --this.firstVisible;
            }
            if (this.firstVisible < 0) {
                this.firstVisible = this.itemCount - 1;
            }
        }
        return moved;
    }

    /**
     * Screen y of an item's cell, shifted up by the scrolled rows: columns 2, cellHeight 20,
     * firstVisible 1 and index 5 give posY + 2*20 - 20 = posY + 20.
     */
    private int cellY(final int index) {
        return super.posY + index / this.columns * this.cellHeight - this.firstVisible * this.cellHeight;
    }

    /**
     * Right edge of the cursor's cell, not of the whole list, since getX follows the cursor.
     */
    @Override
    public final int getRight() {
        return this.getX() + this.cellWidth;
    }

    @Override
    public final int getBottom() {
        return this.getY() + this.cellHeight;
    }

    /**
     * Takes the item count, clamps columns to the range 1 to itemCount and derives pageCount by
     * rounding up: 7 items in 3 columns give 7 / 3 = 2, plus 1 for the remainder, so 3 rows.
     */
    public final void setColumns(final int itemCount) {
        this.itemCount = itemCount;
        // Guards the divide. setItems already forces columns to at least 1, and it is kept at 1
        // here when there are no items.
        if (this.columns != 0) {
            this.columns = Math.max(1, Math.min(this.itemCount, this.columns));
            this.pageCount = this.itemCount / this.columns;
            if (this.itemCount % this.columns != 0) {
                ++this.pageCount;
            }
        }
    }

    public final void setRenderMode(final int renderMode, final int renderArg) {
        this.renderMode = renderMode;
        this.renderArg = renderArg;
    }

    /**
     * Installs the select icon sprites only when both are given and the palette has more than four
     * entries. Render mode 4 is then used for the focused item's text whenever a render mode is
     * set.
     */
    public final void setSelectIcons(final Sprite image, final Sprite region) {
        if (image != null && region != null && 4 < GameConstants.PALETTE.length) {
            this.selectIconLeft = image;
            this.selectIconMiddle = region;
            this.selectedRenderMode = 4;
        }
    }

    public final void setIcons(final byte[] icons) {
        this.icons = icons;
    }

    public final void setValues(final int[] values) {
        this.values = values;
    }

    /**
     * Replaces all items and recomputes columns and visible rows from the component size, at least
     * 1 each, then the row count and the widest text. A null array leaves everything as it was.
     * Cursor and scroll are not touched here.
     */
    public final void setItems(final String[] array) {
        if (array != null) {
            this.items.removeAllElements();
            for (int i = 0; i < array.length; ++i) {
                this.items.addElement(array[i]);
            }
            this.columns = super.width / this.cellWidth;
            this.visibleRows = super.height / this.cellHeight;
            if (this.columns == 0) {
                this.columns = 1;
            }
            if (this.visibleRows == 0) {
                this.visibleRows = 1;
            }
            this.setColumns(this.items.size());
            this.updateMaxTextWidth();
        }
    }

    @Override
    public final void paint(final Graphics graphics, int pointerX, int pointerY) {
        // Nothing is drawn when the component lies off screen. Item cells start one pixel below
        // posY.
        if (!UiComponent.isOffscreen(super.posY, super.height)) {
            int cellLeft = super.posX;
            int cellTop = super.posY + 1;
            // The surrounding frame is drawn 5 pixels outside the component on each side unless
            // style 32 or 16 is set.
            if (!this.hasStyle(32) && !this.hasStyle(16)) {
                TileCache.drawFrame(graphics, 1050000, 1060000, 1480000, super.posX - 5, super.posY - 5, super.width + 10, super.height + 10);
            }
            if (this.items.size() > 0) {
                // Draws only the items of the visible rows, from firstVisible * columns up to the
                // end of the last visible row, capped at itemCount. With 3 columns, firstVisible
                // 2, 4 visible rows and 10 items, that is items 6 to 9.
                final int first = this.firstVisible * this.columns;
                final int end = (this.firstVisible + this.visibleRows) * this.columns;
                final int last = (end > this.itemCount) ? this.itemCount : end;
                int column = 0;
                for (int index = first; index < last; ++index) {
                    // Space for the icon left of the text is reserved only when an icons array is
                    // set.
                    final int iconGap = (this.icons != null) ? 2 : 0;
                    final int iconWidth = (this.icons != null) ? ListBox.arrowImage.getWidth() : 0;
                    if (column < this.columns) {
                        final String text = (String) this.items.elementAt(index);
                        int textOffset = 0;
                        // With bit 0x800000 the text is centered in the cell after subtracting
                        // icon space. With bit 0x2 as well, every item uses the widest text so the
                        // columns line up, clamped at 0; without it, each item centers on its own
                        // width. Without 0x800000, bit 0x2 gives a fixed 6 pixel indent, and
                        // otherwise the text starts at the cell edge.
                        if ((super.styleFlags & 0x800000) != 0x0) {
                            if ((super.styleFlags & 0x2) != 0x0) {
                                textOffset = (this.cellWidth - this.maxTextWidth - iconWidth - iconGap) / 2;
                                if (textOffset < 0) {
                                    textOffset = 0;
                                }
                            }
                            else {
                                textOffset = (this.cellWidth - GameConstants.defaultFont.stringWidth(text) - iconWidth - iconGap) / 2;
                            }
                        }
                        else if ((super.styleFlags & 0x2) != 0x0) {
                            textOffset = 6;
                        }
                        // Centers the font vertically in the cell and moves it 3 pixels higher to
                        // offset the top margin.
                        int textY = (this.cellHeight - GameConstants.defaultFont.getHeight() >> 1) + cellTop - 3;
                        if (text != null) {
                            boolean pressed = false;
                            byte state = 0;
                            // Normal style: the held cursor cell or the cell under the pointer
                            // draws as state 2, the cursor cell of a focused list as state 1, and
                            // other cells as 0, all capped at maxState. The background is a left
                            // cap, a stretched middle, and the left cap again at the right edge
                            // with argument 2.
                            if (!this.hasStyle(16)) {
                                if (this.holdTimer.isRunning() && !this.holdTimer.isExpired() && this.cursor == index) {
                                    pressed = true;
                                    state = 2;
                                }
                                else if (pointerX != -1 && CommonUtil.isInRect(pointerX, pointerY, cellLeft, cellLeft + this.cellWidth, cellTop, cellTop + this.cellHeight)) {
                                    pressed = true;
                                    state = 2;
                                }
                                else if (index == this.cursor && this.isFocused()) {
                                    state = 1;
                                }
                                final byte drawState;
                                state = (byte)(drawState = ((super.maxState < state) ? super.maxState : state));
                                // Background sprites are created on the first paint and reused
                                // afterward.
                                if (this.selectLeft == null) {
                                    this.selectLeft = new Sprite(1440925, 0);
                                }
                                if (this.selectMiddle == null) {
                                    this.selectMiddle = new Sprite(1440825, 0);
                                }
                                this.selectLeft.drawFrame(graphics, cellLeft, cellTop, drawState, 0);
                                this.selectMiddle.fillHorizontal(cellLeft + this.selectLeft.getWidth(), cellTop, this.cellWidth - this.selectLeft.getWidth() * 2, drawState, graphics);
                                this.selectLeft.drawFrame(graphics, this.cellWidth + cellLeft - this.selectLeft.getWidth(), cellTop, drawState, 2);
                            }
                            else {
                                // Style 16: the held, pointed or cursor cell draws as state 1 and
                                // becomes focusIndex, so the select icons follow whichever of
                                // those cells is drawn last.
                                if (this.holdTimer.isRunning() && !this.holdTimer.isExpired() && this.cursor == index) {
                                    this.focusIndex = index;
                                    pressed = true;
                                    state = 1;
                                }
                                else if (pointerX != -1 && CommonUtil.isInRect(pointerX, pointerY, cellLeft, cellLeft + this.cellWidth, cellTop, cellTop + this.cellHeight)) {
                                    this.focusIndex = index;
                                    pressed = true;
                                    state = 1;
                                }
                                else if (index == this.cursor) {
                                    this.focusIndex = index;
                                    pressed = true;
                                    state = 1;
                                }
                                // Cells other than the focus, or all cells when no select icons
                                // are installed, get the plain focus frame, inset one pixel and
                                // centered vertically. The frame is skipped when the cell is
                                // narrower than one cap.
                                if (this.focusIndex != index || this.selectIconLeft == null) {
                                    int frameX = cellLeft + 1;
                                    int frameY = cellTop + 1;
                                    final int frameWidth = this.cellWidth - 2;
                                    final int frameHeight = this.cellHeight - 2;
                                    if (this.focusLeft == null) {
                                        this.focusLeft = new Sprite(1111535, 0);
                                    }
                                    if (this.focusMiddle == null) {
                                        this.focusMiddle = new Sprite(1111035, 0);
                                    }
                                    if (frameHeight - this.focusLeft.getHeight() > 0) {
                                        frameY += (frameHeight - this.focusLeft.getHeight()) / 2;
                                    }
                                    if (frameWidth >= this.focusLeft.getWidth()) {
                                        this.focusLeft.drawFrame(graphics, frameX, frameY - 2, state, 0);
                                        if (frameWidth > this.focusLeft.getWidth() * 2) {
                                            this.focusMiddle.fillHorizontal(frameX + this.focusLeft.getWidth(), frameY - 2, frameWidth - this.focusLeft.getWidth() * 2, state, graphics);
                                        }
                                        this.focusLeft.drawFrame(graphics, frameWidth + frameX - this.focusLeft.getWidth(), frameY - 2, state, 2);
                                    }
                                }
                                if (this.focusIndex == index && this.selectIconLeft != null) {
                                    if (this.cellHeight - 2 - this.selectIconLeft.getHeight() > 0) {
                                        cellTop += (this.cellHeight - 2 - this.selectIconLeft.getHeight()) / 2;
                                    }
                                    if (this.cellWidth - 2 < this.selectIconLeft.getWidth()) {
                                        // A cell too narrow for the select icon cap ends painting
                                        // for this item and all later ones.
                                        break;
                                    }
                                    this.selectIconLeft.drawFrame(graphics, cellLeft, cellTop - 2, state, 0);
                                    if (this.cellWidth - 2 > this.selectIconLeft.getWidth() * 2) {
                                        this.selectIconMiddle.fillHorizontal(this.selectIconLeft.getWidth() + cellLeft - 2, cellTop - 2, this.cellWidth - this.selectIconLeft.getWidth() * 2, state, graphics);
                                    }
                                    this.selectIconLeft.drawFrame(graphics, this.cellWidth + cellLeft - 2 - this.selectIconLeft.getWidth(), cellTop - 2, state, 2);
                                }
                                // Text sits 4 pixels lower in this style.
                                textY += 4;
                            }
                            int color = super.textColor;
                            // Per-item colors override the text color, so values must have an
                            // entry for every visible index.
                            if (this.values != null) {
                                color = this.values[index];
                            }
                            // A pressed cell draws its text 2 pixels lower; only the plain text
                            // path uses this.
                            final int drawTextY = pressed ? (textY + 2) : textY;
                            // When a render mode is set, a new bitmap text renderer is built for
                            // each item on every paint and centered vertically in the cell; the
                            // last one built stays in currentCell.
                            if (this.renderMode != -1) {
                                BitmapTextRenderer currentCell;
                                if (this.focusIndex == index && this.selectedRenderMode != -1) {
                                    currentCell = new BitmapTextRenderer(text, this.selectedRenderMode, this.renderArg);
                                }
                                else {
                                    currentCell = new BitmapTextRenderer(text, this.renderMode, this.renderArg);
                                }
                                if ((super.styleFlags & 0x800000) != 0x0) {
                                    textOffset = (this.cellWidth - currentCell.getWidth()) / 2;
                                }
                                (this.currentCell = currentCell).draw(graphics, cellLeft + textOffset + iconGap, (this.cellHeight - this.currentCell.getHeight() >> 1) + cellTop);
                            }
                            else {
                                CommonUtil.drawShadowText(graphics, text, cellLeft + textOffset + iconWidth, drawTextY, color);
                            }
                        }
                        // Draws icon frame icons[index] at the text offset, skipped for frame 0 or
                        // when style 128 is set; icons must cover every visible index.
                        if (!this.hasStyle(128) && this.icons != null && this.icons[index] != 0) {
                            ListBox.arrowImage.drawFrame(graphics, cellLeft + textOffset, (this.cellHeight - ListBox.arrowImage.getHeight() >> 1) + cellTop + 1, this.icons[index], 0);
                        }
                        cellLeft += this.cellWidth;
                        ++column;
                    }
                    else {
                        // Row is full: move to the next row and revisit this item
                        cellTop += this.cellHeight;
                        // A row that starts below the screen bottom ends the loop.
                        if (cellTop > GameScreen.screenHeight) {
                            break;
                        }
                        --index;
                        column = 0;
                        cellLeft = super.posX;
                    }
                }
            }
        }
    }

    /**
     * Same as setItems, then switches to bitmap text with render mode 1 and argument 0.
     */
    public final void setItemsInMode(final String[] array) {
        this.setItems(array);
        this.renderMode = 1;
        this.renderArg = 0;
    }

    /**
     * Handles the four directions with guards that keep the cursor inside the grid. keyCodes[2]
     * and [3] step back or forward one item only within the current row, [4] goes up a row only
     * below row 0, and [5] goes down only when the cell directly below exists. Because of these
     * guards, the wrap branches of the move methods are reached only through onAction. A move
     * notifies the parent with code 1.
     */
    @Override
    public final boolean onKey(final int keyCode) {
        boolean moved = false;
        if (keyCode == GameConstants.keyCodes[2]) {
            if (this.cursor % this.columns > 0) {
                moved = this.moveUp();
            }
        }
        else if (keyCode == GameConstants.keyCodes[3]) {
            if (this.cursor % this.columns < this.columns - 1) {
                moved = this.moveDown();
            }
        }
        else if (keyCode == GameConstants.keyCodes[4]) {
            if (this.cursorRow > 0) {
                moved = this.moveLeft();
            }
        }
        else if (keyCode == GameConstants.keyCodes[5] && this.cursorRow + 1 < this.pageCount && this.cursor + this.columns < this.itemCount) {
            moved = this.moveRight();
        }
        if (moved) {
            super.notifyParent((byte)1);
        }
        return moved;
    }

    /**
     * Finds the visible cell under the point and moves the cursor there without changing the
     * scroll. Any hit returns true, but the parent is notified only when the list is focused and
     * the cursor actually changed.
     */
    @Override
    public final boolean onPointer(final int x, final int y) {
        final int end = (this.firstVisible + this.visibleRows) * this.columns;
        for (int index = this.firstVisible * this.columns; index < end && index < this.itemCount; ++index) {
            final int cellX = this.cellX(index);
            final int cellY = this.cellY(index);
            if (CommonUtil.isInRect(x, y, cellX, cellX + this.cellWidth, cellY, cellY + this.cellHeight)) {
                final boolean changed = this.isFocused() && this.cursor != index;
                this.cursor = index;
                this.cursorRow = this.cursor / this.columns;
                if (changed) {
                    super.notifyParent((byte)1);
                    return true;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns cursor and scroll to the top and stops the hold timer, so no cell keeps its pressed
     * look.
     */
    public final void reset() {
        this.cursorRow = 0;
        this.firstVisible = 0;
        this.cursor = 0;
        this.holdTimer.stop();
    }

    /**
     * Sets only the cursor; cursorRow and firstVisible keep their values, unlike selectIndex.
     */
    public final void setCursor(final int cursor) {
        this.cursor = cursor;
    }

    @Override
    public final byte getKind() {
        return 4;
    }

    /**
     * Key codes 10 to 18 pick an item directly as keyCode - keyOffset: with offset 10, code 13
     * selects item 3; with offset 14, codes 10 to 13 give negative indexes that selectIndex
     * rejects. Codes 2 and 3 step back or forward one item without wrapping.
     */
    @Override
    public final boolean onKeyPress(final int keyCode) {
        int cursor = this.cursor;
        if (keyCode >= 10 && keyCode <= 18) {
            cursor = keyCode - this.keyOffset;
        }
        else if (2 == keyCode && this.cursor > 0) {
            cursor = this.cursor - 1;
        }
        else if (3 == keyCode && this.cursor < this.itemCount - 1) {
            cursor = this.cursor + 1;
        }
        // A change notifies the parent with code 1. notifyChanged fires on a change, or for any
        // valid key other than 2 and 3 even when the item stays the same, so picking the same item
        // by code again still reports it. At item 0, code 2 changes nothing and returns false.
        final boolean changed = this.cursor != cursor;
        if (this.selectIndex(cursor)) {
            if (changed) {
                super.notifyParent((byte)1);
            }
            if (changed || (2 != keyCode && 3 != keyCode)) {
                super.notifyChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Throws from Vector.elementAt when the list is empty or the cursor lies outside it.
     */
    public final String getSelectedItem() {
        return (String) this.items.elementAt(this.cursor);
    }

    /**
     * Releasing keyCodes[6] or [1] starts the hold timer with 250, which paint uses to show the
     * cursor cell pressed.
     */
    @Override
    public final boolean onKeyRelease(final int keyCode) {
        if (keyCode == GameConstants.keyCodes[6] || keyCode == GameConstants.keyCodes[1]) {
            this.holdTimer.start(250);
        }
        return super.onKeyRelease(keyCode);
    }

    public final int getCursor() {
        return this.cursor;
    }

    /**
     * Unlike in onKey, moves here are unguarded, so they wrap at the ends of the list. A cursor of
     * -1 skips the moves, but keyCodes[6] and [1] still fire notifyChanged.
     */
    @Override
    public final void onAction(final int keyCode) {
        if (this.cursor != -1) {
            boolean moved = false;
            if (keyCode == GameConstants.keyCodes[5]) {
                moved = this.moveRight();
            }
            else if (keyCode == GameConstants.keyCodes[4]) {
                moved = this.moveLeft();
            }
            else if (keyCode == GameConstants.keyCodes[2]) {
                moved = this.moveUp();
            }
            else if (keyCode == GameConstants.keyCodes[3]) {
                moved = this.moveDown();
            }
            if (moved) {
                super.notifyParent((byte)1);
            }
        }
        if (keyCode == GameConstants.keyCodes[6] || keyCode == GameConstants.keyCodes[1]) {
            super.notifyChanged();
        }
    }

    public final void setWideHold() {
        this.keyOffset = 14;
    }

    /**
     * Moves the cursor to a valid index and scrolls so its row is at the top, pinned so the last
     * page stays full: with 10 rows, 4 visible and the cursor on row 8, firstVisible becomes 10 -
     * 4 = 6. A list with fewer rows than fit stays at row 0. Out-of-range indexes change nothing
     * and return false.
     */
    public final boolean selectIndex(final int cursor) {
        final boolean valid = cursor >= 0 && cursor < this.itemCount;
        if (valid) {
            this.cursor = cursor;
            this.cursorRow = this.cursor / this.columns;
            this.firstVisible = this.cursorRow;
            if (this.pageCount < this.visibleRows) {
                this.firstVisible = 0;
            }
            else if (this.firstVisible > this.pageCount - this.visibleRows) {
                this.firstVisible = this.pageCount - this.visibleRows;
            }
        }
        return valid;
    }

    public final int getItemCount() {
        return this.itemCount;
    }

    public final void setFocus(final int focusIndex) {
        this.focusIndex = focusIndex;
    }

    public final void setCellSize(final int cellWidth, final int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    /**
     * Gives each item its own icon frame starting at 1, since paint skips frame 0: item 0 gets
     * frame 1 and item 4 gets frame 5.
     */
    public final void createIcons() {
        final int itemCount;
        this.icons = new byte[itemCount = this.itemCount];
        for (int i = 0; i < itemCount; ++i) {
            this.icons[i] = (byte)(i + 1);
        }
    }

    /**
     * Cell coordinates of the cursor serve as the component's position and, with half a cell
     * added, as its center.
     */
    @Override
    public final int getX() {
        return this.cellX(this.cursor);
    }

    @Override
    public final int getY() {
        return this.cellY(this.cursor);
    }

    @Override
    public final int getCenterXValue() {
        return this.getX() + this.cellWidth / 2;
    }

    @Override
    public final int getCenterYValue() {
        return this.getY() + this.cellHeight / 2;
    }
}
