/*
 * Lists the pets kept in storage, loaded from the server page by page, and lets the player claim
 * one back or view it. onInit sends the first request, and onPacket parses the replies. Reply type
 * 2 appends pet rows to petList and redraws, while type 4 removes the pet whose id it carries.
 * Scrolling past the loaded rows and changing the scroll index both call requestPetList for more
 * rows. Each row is a Value[] whose element 0 is the pet id, element 1 is shown with a level
 * suffix, element 2 is the name and element 3 goes to buildFontTag.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.ByteValue;
import app.net.IntValue;
import app.net.ShortParam;
import app.net.StringParam;
import app.net.Value;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.TileMap;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class PetStorageWindow extends CtrlContainer {

    private ItemList petListPanel;
    private ItemList petCountPanel;
    private ScrollModel petGrid;
    private final int warehouseListId = 301003;
    private final int warehouseBagId = 301002;
    /**
     * One Value[] per pet, in arrival order. List row i mirrors element i, which onMenuSelect
     * relies on to map the selection back to a pet.
     */
    private Vector petList = new Vector(5);
    /**
     * Stays 4 until a type-2 reply containing pets supplies a new value.
     */
    private short petCapacity = 4;

    final byte actionClaim = 0;
    final byte actionView = 3;
    final byte actionRelease = 2;
    final byte actionExtra = 1;

    private final byte defaultFlag = 1;

    public PetStorageWindow() {
    }

    private void requestPetList() {
        // Style 1 sends action 5 with paging values. Other styles send action 2 along with the
        // selected tile id. Paging comes from the scroller's page count and step.
        if (getStyle() == 1) {
            PacketHelper.sendPacket(1130, new ByteValue((byte) 5), new ShortParam((short) this.petGrid.getPageCount()), new ByteValue((byte) this.petGrid.getStep()));
        } else {
            PacketHelper.sendPacket(1130, new ByteValue(actionRelease), new IntValue(TileMap.getInstance().getSelectedId()), new ShortParam((short) this.petGrid.getPageCount()), new ByteValue((byte) this.petGrid.getStep()));
        }
    }

    private void refreshList() {
        this.petListPanel.clear();
        if (this.petList.size() > 0) {
            for (int index = 0; index < this.petList.size(); index++) {
                Value[] values = (Value[]) this.petList.elementAt(index);
                this.petListPanel.addTextRow(TextLayout.buildFontTag(0, values[3].intValue(), 0, 0) + " " + ((StringParam) values[2]).toString());
                this.petListPanel.appendToLast(((ShortParam) values[1]).toString() + "级");
            }
            // Selection is normalized only when rows exist; an empty list leaves it as it was.
            this.petListPanel.normalizeSelection();
        }
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final void refreshView() {
        this.petCountPanel.clear();
        // The count line gets the *2 prefix once the number of pets reaches capacity, e.g. 4 of 4.
        this.petCountPanel.addTextRow((this.petList.size() >= this.petCapacity ? "*2" : "") + "容量:" + this.petList.size() + "/" + ((int) this.petCapacity));
        refreshList();
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final void onPacket(PacketHelper packet) {
        switch (packet.getByteAt(0)) {
            case 2:
                // A count of zero or less adds nothing and skips the redraw, and the capacity is
                // left unchanged.
                short count = packet.getShortAt(2);
                if (count > 0) {
                    this.petCapacity = ((ShortParam) packet.entries.elementAt(1)).value;
                    // after the 4 header values, each pet takes the same number of values
                    int columns = (packet.entries.size() - 4) / count;
                    // Example: 16 entries with count 3 gives (16 - 4) / 3 = 4 columns, so row 1
                    // reads entries 8 to 11.
                    for (int row = 0; row < count; row++) {
                        Value[] values = new Value[columns];
                        for (int col = 0; col < columns; col++) {
                            values[col] = (Value) packet.entries.elementAt((columns * row) + 4 + col);
                        }
                        // Rows are appended, never replaced, so successive pages build up in
                        // petList.
                        this.petList.addElement(values);
                    }
                    refreshView();
                    break;
                }
                break;
            case 4:
                int size = this.petList.size();
                for (int index = 0; index < size; index++) {
                    // Removes only the first pet whose id matches the packet's int, then stops.
                    // The view is redrawn only when a match is found.
                    if (((Value[]) this.petList.elementAt(index))[0].intValue() == packet.getIntAt(1)) {
                        this.petList.removeElementAt(index);
                        refreshView();
                        break;
                    }
                }
                break;
        }
        // Loading ends for every reply, including types this method ignores.
        GameScreen.beginLoading(false, false);
    }

    @Override // pmsj.work.ui.CtrlContainer
    protected final void onEvent(UiComponent button) {
        switch (button.groupId) {
            case 301002:
                if (this.petListPanel.getSelected() < this.petList.size()) {
                    UiManager.getInstance().showTipPanelDefault(new String[]{"领出", "查看"}, this);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final boolean onMenuSelect(String s) {
        // A selection past the loaded rows does nothing. Both actions start loading, and view also
        // closes this window after opening the info panel for the pet id.
        if (this.petListPanel.getSelected() < this.petList.size()) {
            Value[] values = (Value[]) this.petList.elementAt(this.petListPanel.getSelected());
            if (s.equals("领出")) {
                if (getStyle() == 1) {
                    PacketHelper.sendPacket(1130, (byte) 7, values[0].intValue());
                } else {
                    PacketHelper.sendPacket(1130, (byte) 4, values[0].intValue(), TileMap.getInstance().getSelectedId());
                }
            } else if (s.equals("查看")) {
                int petId = values[0].intValue();
                PacketHelper.sendPacket(1127, (byte) 4, petId);
                UiManager.openInfoPanel(petId);
                closeCurrent();
            }
            GameScreen.beginLoading(true, false);
        }
        return true;
    }

    @Override // pmsj.work.ui.CtrlContainer
    protected final void onInit() {
        this.petCountPanel = (ItemList) findCtrl(301003);
        ItemList itemList = this.petCountPanel;
        itemList.posY = (short) (itemList.posY + 6);
        this.petListPanel = (ItemList) findCtrl(301002);
        this.petListPanel.addStyle(16384);
        setTitle("仓库宠物列表");
        this.petGrid = this.petListPanel.getScroller();
        // The first request uses action 50 regardless of style, with the scroller's current paging
        // values.
        PacketHelper.sendPacket(1130, new ByteValue((byte) 50), new ShortParam((short) this.petGrid.getPageCount()), new ByteValue((byte) this.petGrid.getStep()));
    }

    @Override // pmsj.work.ui.CtrlContainer
    protected final void onCtrlRemoved(UiComponent component) {
        // More rows are requested only when the notified component is the pet list and the
        // scroller reports isVisible for the current row count.
        if (this.petListPanel == component && this.petGrid.isVisible(this.petList.size())) {
            requestPetList();
        }
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final void setScrollIndex(int index) {
        super.setScrollIndex(index);
        // Every scroll index change sends a new page request.
        requestPetList();
    }
}
