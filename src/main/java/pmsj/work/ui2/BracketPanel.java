/*
 * Shows a fifteen-cell bracket filled from server packets. onInit looks up the cell labels and
 * sends request 1519 with subtype 2. A packet whose first byte is 2 replaces the stored entries
 * and puts each one in the cell given by its id field minus one. paint links cells 0–7 in pairs
 * into 8–11, those into 12 and 13, and those into 14. A focus change starts entryQueue, and onTick
 * shows the focused entry's name as tips once that timer expires.
 */
package pmsj.work.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.net.Record;
import app.net.Timeout;
import game.work.main.PacketHelper;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class BracketPanel extends CtrlContainer {

    /**
     * Started in onCtrlFocus and polled in onTick, so tips change only after refreshDelay has
     * passed since a focus change.
     */
    private Timeout entryQueue = new Timeout();

    private int refreshDelay = 100;

    /**
     * Indexed by entry id minus one; index i holds control 401001 + i, looked up in onInit.
     */
    private UiLabel[] cellWidgets;

    /**
     * Records from the latest subtype-2 packet in packet order, cleared before each refill and
     * searched linearly by findEntry.
     */
    private Vector entries = new Vector();

    private final int slotCount = 15;

    /**
     * Per-cell value copied from the entry's rankKey field and reset to 0 before each refill;
     * paint compares a child's value with its parent's to pick the link color.
     */
    private byte[] cellStates;

    private byte rankKey = 0;
    private byte nameKey = 1;
    private byte statusKey = 2;
    private byte idKey = 3;

    /**
     * statusNone is compared with cellStates values in paint, while statusReady and statusLocked
     * are compared with an entry's statusKey field.
     */
    private byte statusNone = 0;
    private byte statusReady = 1;
    private byte statusLocked = 2;

    /**
     * Does nothing when fromCap is hidden; toCap's visibility is not checked. Example: states 3
     * and 3 give the highlight color, states 3 and 0 the normal one.
     */
    private static void drawBracketLink(Graphics cg, UiLabel fromCap, UiLabel toCap, byte fromState, byte toState) {
        if (fromCap.isVisible()) {
            int color = GameConstants.PALETTE[GameConstants.normalColor];
            if (fromState == toState) {
                color = GameConstants.PALETTE[GameConstants.highlightColor];
            }

            int x1;
            int x2;
            int y;
            // toCap lies to the right: past fromCap's right edge the vertical run sits at
            // fromCap's center, otherwise halfway between the left edges, e.g. fromCap at x 10
            // width 40 and toCap at x 30 give x1 = 20, x2 = 30.
            if (toCap.posX > fromCap.posX) {
                x1 = toCap.posX > fromCap.posX + fromCap.width
                        ? fromCap.getCenterX()
                        : fromCap.posX + (toCap.posX - fromCap.posX) / 2;
                x2 = toCap.posX;
            } else {
                x1 = fromCap.posX + fromCap.width - (fromCap.posX - toCap.posX) / 2;
                x2 = toCap.posX + toCap.width;
            }

            int y1;
            // The vertical run starts from the edge of fromCap that faces toCap: the top edge when
            // fromCap sits lower, the bottom edge otherwise.
            if (fromCap.posY > toCap.posY) {
                y1 = fromCap.posY;
            } else {
                y1 = fromCap.posY + fromCap.height;
            }

            y = toCap.getCenterY();
            // After the color, the coordinates passed to cg.a form a band three pixels wide around
            // x1 from y1 to y, and one three pixels high around y from x1 to x2.
            cg.a(color);
            cg.a(x1 - 1, y1, x1 - 1, y);
            cg.a(x1, y1, x1, y);
            cg.a(x1 + 1, y1, x1 + 1, y);
            cg.a(x1, y - 1, x2, y - 1);
            cg.a(x1, y, x2, y);
            cg.a(x1, y + 1, x2, y + 1);
        }

    }

    /**
     * Returns the first record whose idKey field equals targetId, or null; ids start at 1, one
     * above the cell index.
     */
    private Record findEntry(int targetId) {
        for (int i = 0; i < this.entries.size(); ++i) {
            Record entry = (Record) this.entries.elementAt(i);
            if (targetId == entry.getInt(this.idKey)) {
                return entry;
            }
        }

        return null;
    }

    @Override
    public final void onPacket(PacketHelper packet) {
        switch (packet.getByteAt(0)) {
            case 2: {
                byte entryCount = packet.getByteAt(1);
                // The count is a signed byte, so zero or a negative value skips the refill and the
                // old bracket stays.
                if (entryCount > 0) {
                    int entrySize;
                    int i;
                    // Every cell is hidden and zeroed first so cells missing from the new packet
                    // keep no old name or link.
                    for (entrySize = 0; entrySize < this.cellWidgets.length; ++entrySize) {
                        this.cellWidgets[entrySize].setVisible(false);
                        this.cellStates[entrySize] = 0;
                    }

                    this.entries.removeAllElements();
                    // entrySize is reused as the record length: items after the two header bytes
                    // divided by the count, e.g. 42 items and 4 entries give 10, so record i
                    // starts at i * 10 + 2.
                    entrySize = (packet.entries.size() - 2) / entryCount;

                    for (i = 0; i < entryCount; ++i) {
                        Record entry = packet.getItemArray(entrySize, i * entrySize + 2);
                        this.entries.addElement(entry);
                        // Records whose id falls outside the checked range are kept in entries but
                        // shown in no cell.
                        int cellIdx = entry.getInt(this.idKey) - 1;
                        if (cellIdx >= 0 && cellIdx <= 15) {
                            UiLabel cellLabel = this.cellWidgets[cellIdx];
                            cellLabel.setVisible(true);
                            if (i == 0) {
                                this.setFocusById(cellLabel.groupId);
                            }

                            this.cellStates[cellIdx] = (byte) entry.getInt(this.rankKey);
                            String playerName = entry.getString(this.nameKey);
                            // Names wider than the label are cut to five characters plus two dots;
                            // the result is not measured again.
                            if (GameConstants.defaultFont.stringWidth(playerName) > cellLabel.width) {
                                playerName = playerName.substring(0, 5) + "..";
                            }

                            cellLabel.setText(playerName);
                            // Ready entries get the normal color, locked ones the busy color, any
                            // other status the fixed RGB value 16316576.
                            if (this.statusReady == entry.getInt(this.statusKey)) {
                                cellLabel.textColor = GameConstants.PALETTE[GameConstants.normalColor];
                            } else if (this.statusLocked == entry.getInt(this.statusKey)) {
                                cellLabel.textColor = GameConstants.PALETTE[GameConstants.busyColor];
                            } else {
                                cellLabel.textColor = 16316576;
                            }
                        }
                    }
                }
                break;
            }
            default:
        }
    }

    @Override
    public final void paint(Graphics cg, int clipX, int clipY) {
        super.paint(cg, clipX, clipY);
        // Pairs: 0 and 4 to 8, 2 and 6 to 10, 1 and 5 to 9, 3 and 7 to 11, then 8 and 10 to 12, 9
        // and 11 to 13.
        drawBracketLink(cg, this.cellWidgets[0], this.cellWidgets[8], this.cellStates[0], this.cellStates[8]);
        drawBracketLink(cg, this.cellWidgets[4], this.cellWidgets[8], this.cellStates[4], this.cellStates[8]);
        drawBracketLink(cg, this.cellWidgets[2], this.cellWidgets[10], this.cellStates[2], this.cellStates[10]);
        drawBracketLink(cg, this.cellWidgets[6], this.cellWidgets[10], this.cellStates[6], this.cellStates[10]);
        drawBracketLink(cg, this.cellWidgets[1], this.cellWidgets[9], this.cellStates[1], this.cellStates[9]);
        drawBracketLink(cg, this.cellWidgets[5], this.cellWidgets[9], this.cellStates[5], this.cellStates[9]);
        drawBracketLink(cg, this.cellWidgets[3], this.cellWidgets[11], this.cellStates[3], this.cellStates[11]);
        drawBracketLink(cg, this.cellWidgets[7], this.cellWidgets[11], this.cellStates[7], this.cellStates[11]);
        drawBracketLink(cg, this.cellWidgets[8], this.cellWidgets[12], this.cellStates[8], this.cellStates[12]);
        drawBracketLink(cg, this.cellWidgets[10], this.cellWidgets[12], this.cellStates[10], this.cellStates[12]);
        drawBracketLink(cg, this.cellWidgets[9], this.cellWidgets[13], this.cellStates[9], this.cellStates[13]);
        drawBracketLink(cg, this.cellWidgets[11], this.cellWidgets[13], this.cellStates[11], this.cellStates[13]);
        // 决赛连线：胜者一侧的连线最后绘制，使其覆盖在上层
        if (this.cellStates[12] == this.cellStates[14] && this.statusNone != this.cellStates[14]) {
            drawBracketLink(cg, this.cellWidgets[13], this.cellWidgets[14], this.cellStates[13], this.cellStates[14]);
            drawBracketLink(cg, this.cellWidgets[12], this.cellWidgets[14], this.cellStates[12], this.cellStates[14]);
        } else {
            drawBracketLink(cg, this.cellWidgets[12], this.cellWidgets[14], this.cellStates[12], this.cellStates[14]);
            drawBracketLink(cg, this.cellWidgets[13], this.cellWidgets[14], this.cellStates[13], this.cellStates[14]);
        }

    }

    /**
     * The remainder after 401000 is the entry id; only entries with the locked status open the
     * one-option tip panel, whose choice returns through onMenuSelect.
     */
    @Override
    protected final void onEvent(UiComponent widget) {
        int widgetId = widget.groupId;
        if (widgetId > 401000 && widgetId <= 401015) {
            int cellId = widgetId % 401000;
            Record entry = this.findEntry(cellId);
            if (entry != null && this.statusLocked == entry.getInt(this.statusKey)) {
                UiManager.getInstance().showTipPanelDefault(new String[]{"\u89C2\u6218"}, this);
            }
        }

    }

    /**
     * The entry comes from the focused control, not from an event; its rankKey field is sent with
     * packet 1040 subtype 6, and true is returned for any label.
     */
    @Override
    public final boolean onMenuSelect(String actionLabel) {
        if (actionLabel.equals("\u89C2\u6218")) {
            int targetId = this.getFocusId() % 401000;
            Record entry = this.findEntry(targetId);
            if (entry != null) {
                PacketHelper.sendPacket(1040, (byte) 6, entry.getInt(this.rankKey));
            }
        }

        return true;
    }

    @Override
    protected final void onInit() {
        this.setTitle("\u516B\u5F3A\u8D5B\u5BF9\u9635\u56FE");
        this.cellWidgets = new UiLabel[15];
        this.cellStates = new byte[15];

        for (int i = 0; i < this.slotCount; ++i) {
            this.cellWidgets[i] = (UiLabel) this.findCtrl(401001 + i);
        }

        PacketHelper.sendPacket(1519, (byte) 2);
    }

    @Override
    protected final void onCtrlFocus(UiComponent previous) {
        // A null previous control, as on first focus, starts no timer.
        if (previous != null) {
            this.entryQueue.start(this.refreshDelay);
        }

    }

    @Override
    public final void onTick() {
        // Stopping the timer makes the tips update once per focus change; a cell with no entry
        // leaves the tips unchanged.
        if (this.entryQueue.isExpired()) {
            this.entryQueue.stop();
            int targetId = this.getFocusId() % 401000;
            Record entry = this.findEntry(targetId);
            if (entry != null) {
                String[] tipLines = new String[]{entry.getString(this.nameKey)};
                this.setTips(tipLines);
            }
        }

    }
}
