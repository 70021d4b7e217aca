/*
 * Shows a paged list of announcements in two modes, 1 and 2, and each mode uses its own packet
 * code (1079 or 1068). setScrollIndex requests a page and the mode's header. onPacket then appends
 * new list records by id, updates the pager and requests details for the first record. Detail text
 * comes as kinds 2 and 3 that fill infoLines, or as a single-line kind 12, and setInfoLines joins
 * it into the info box. Focus changes request the selected record. A removal event whose pager
 * check passes makes visibleTop fetch another page.
 */
package pmsj.work.ui2;

import app.map.TileCache;
import app.map.TiledSprite;
import app.net.Record;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import java.util.Vector;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;

public final class NoticePanel extends CtrlContainer {

    // ########## CONSTANTS & FIELDS ##########
    private ScrollModel pager;
    /**
     * Index of the record last requested on focus, so reselecting the same row sends nothing.
     */
    private int lastSelected;
    /**
     * Four detail lines filled by kinds 2 and 3; null entries are skipped when the lines are
     * joined.
     */
    private String[] infoLines;
    private ItemList listBox;
    private ItemList infoText;
    private final int titleId = 388001;
    private final int noticeId = 388002;
    private final int listId = 388003;
    private final int infoId = 388004;
    /**
     * Records kept one per distinct id in arrival order, so list indexes map straight into this
     * vector.
     */
    private Vector entries = new Vector();

    private final byte typeUpdate = 1;
    private final byte typeNotice = 2;
    private final byte typeNone = 0;
    private final byte typeEvent = 1;

    // ########## CONSTRUCTOR ##########
    public NoticePanel() {
    }

    // ########## OVERRIDDEN METHODS ##########
    @Override
    public final void onPacket(PacketHelper packet) {
        switch (packet.getByteAt(0)) {
            case 0:
            case 10:
                // Int fields 1 and 2 are the value handed to the pager and the record count; when
                // the two are equal, the list gets style flag 8.
                int selectedIndex = packet.getIntValueAt(1);
                int count = packet.getIntValueAt(2);
                if (count == selectedIndex) {
                    this.listBox.addStyle(8);
                }

                int itemSize = 0;
                if (count > 0) {
                    // The fields after the first three are split evenly; for example, 15 fields
                    // with count 4 give itemSize 3, starting at offset 3. A count of 0 skips the
                    // loop.
                    itemSize = (packet.entries.size() - 3) / count;
                }

                for (int i = 0; i < count; i++) {
                    Record rec = packet.getItemArray(itemSize, 3 + i * itemSize);
                    int id = rec.getInt(0);
                    int size = this.entries.size();
                    boolean found = false;
                    // A linear id scan over everything stored so far, so overlapping pages add
                    // each id only once.
                    for (int j = 0; j < size; j++) {
                        if (id == ((Record) this.entries.elementAt(j)).getInt(0)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        this.entries.addElement(rec);
                        // Field 1 of each new record is passed to the list box.
                        this.listBox.setNumber(rec.getInt(1));
                    }
                }

                this.pager.setUpper(selectedIndex);
                // When the list has text, details for the first record are requested after each
                // page.
                if (this.listBox.getText() != null) {
                    this.handleKeyEvent(0);
                }
                break;
            case 2:
                // The array is created lazily, so kind 3 may arrive before kind 2.
                if (this.infoLines == null) {
                     this.infoLines = new String[4];
                }

                this.infoLines[0] = packet.getStringAt(1);
                this.infoLines[1] = packet.getStringAt(2);
                this.infoLines[2] = packet.getStringAt(3);
                 // After the first three lines the loading screen stays up until kind 3 completes
                 // the text.
                 GameScreen.beginLoading(true, false);
                break;
            case 3:
                if (this.infoLines == null) {
                     this.infoLines = new String[4];
                }

                this.infoLines[3] = packet.getStringAt(1);
                this.setInfoLines(this.infoLines);
                break;
            case 12:
                // Kind 12 replaces the detail text with one line.
                this.setInfoLines(new String[]{packet.getStringAt(1)});
                break;
        }

    }

    @Override
    protected final void onInit() {
        ((ItemList) this.findCtrl(titleId)).addStyle(1024);
        this.listBox = (ItemList) this.findCtrl(listId);
        this.listBox.addStyle(24578);
        this.infoText = (ItemList) this.findCtrl(infoId);
        this.infoText.addStyle(2);
        this.infoText.initTimers();
         TiledSprite tileA;
        // Both list boxes share the same two tiles for their gradient.
        tileA = TileCache.getTile(6250000);
         TiledSprite tileB = TileCache.getTile(6260000);
        this.listBox.addStyle(1024);
        this.listBox.setGradient(tileA, tileB);
        this.infoText.addStyle(1024);
        this.infoText.setGradient(tileA, tileB);
        // The pager comes from the list box, so the paging state follows its scrolling.
        this.pager = this.listBox.getScroller();
    }

    @Override
    protected final void onCtrlFocus(UiComponent source) {
        if (this.listBox == source) {
            int selected = this.listBox.getSelected();
            // Selections past the loaded records, or equal to the last request, send nothing.
            if (selected < this.entries.size() && selected != this.lastSelected) {
                this.lastSelected = selected;
                this.handleKeyEvent(selected);
            }
        }
    }

    @Override
    protected final void onCtrlRemoved(UiComponent source) {
        if (this.listBox == source && this.pager.isVisible(this.entries.size())) {
            this.visibleTop();
        }

    }

    // ########## PRIVATE METHODS ##########
    private void handleKeyEvent(int index) {
        // With no records nothing is sent; otherwise the mode picks which request carries the id
        // from field 0.
        if (this.entries != null && this.entries.size() != 0) {
             Record record = (Record) this.entries.elementAt(index);
            if (1 == this.getStyle()) {
                PacketHelper.sendPacket(1079, (byte) 2, record.getInt(0));
            } else if (2 == this.getStyle()) {
                PacketHelper.sendPacket(1068, (byte) 12, record.getInt(0));
            }
        }
    }

    private void setInfoLines(String[] lines) {
         StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                buffer.append(lines[i]);
            }
        }
        // The box is cleared before the joined text is added.
        this.infoText.reset();
        this.infoText.addIfFits(buffer.toString());
    }

    private void showNotice(String text) {
        ItemList notice = (ItemList) this.findCtrl(noticeId);
        // The notice control gets its cap sprites and spacing before its centred text is set.
        notice.setCaps(new Sprite(2061229), new Sprite(2061029));
        notice.setSpacing(1);
        notice.toggleCenteredText(text);
    }

    private void visibleTop() {
        if (this.getStyle() == 1) {
            // Page count and step are each cast to a byte for the request.
            PacketHelper.sendPacket(1079, (byte) 0, (byte) this.pager.getPageCount(), (byte) this.pager.getStep());
        } else if (this.getStyle() == 2) {
            PacketHelper.sendPacket(1068, (byte) 10, (byte) this.pager.getPageCount(), (byte) this.pager.getStep());
        }
        GameScreen.beginLoading(true, false);
    }

    // ########## PUBLIC METHODS ##########
    @Override
    public final void setScrollIndex(int index) {
        super.setScrollIndex(index);
        // The page request goes out before the mode's header request.
        this.visibleTop();
        if (1 == index) {
            PacketHelper.sendPacket(1079, typeEvent);
            this.setTitle("更新公告");
            this.showNotice("公告");
        } else if (2 == index) {
            PacketHelper.sendPacket(1068, (byte) 11);
            this.setTitle("版本预告");
            this.showNotice("预告");
        }
    }

}
