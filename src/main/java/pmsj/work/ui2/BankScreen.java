/*
 * Shows the storage screen: a grid with the player's on-hand and stored silver, a list of stored
 * items, and buttons to deposit money, withdraw money and deposit items. onInit loads the
 * controls, hands storedItems to setTabItems, and fills the title and the money grid. storeItem
 * and removeItem keep storedItems and the used/limit title in step as items arrive or leave. Money
 * amounts come back from a numeric input window whose dialog type (0 deposit, 1 withdraw) picks
 * the branch in onDialogInput. When getStyle() is 1, every request uses an opcode that carries no
 * map selection id.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import java.util.Vector;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;
import pmsj.work.ui.UiComponent;

public final class BankScreen extends BasePanel {
    /**
     * Control ids of the layout; the methods below repeat these numbers as literals, so a change
     * here must be made there as well.
     */
    private final int frameId = 4002;
    private final int captionId = 4003;
    private final int moneyGridId = 4005;
    private final int depositMoneyId = 4006;
    private final int withdrawMoneyId = 4008;
    private final int itemListId = 4010;
    private final int depositItemId = 4009;
    /**
     * Items now in storage, in arrival order; its size is the used count in the title and is
     * subtracted from the limit when deciding how many items may still be deposited.
     */
    private Vector storedItems = new Vector(2);
    private final byte storageMode = 1;
    final byte listSlotMin = 0;
    final byte listSlotMax = 1;

    public BankScreen() {
    }

    /**
     * Title is used/limit, e.g. 3 stored with a limit of 20 gives "仓库:3/20"; the limit is
     * getMaxMp(), the same value onEvent and storeItem subtract the stored count from.
     */
    private void updateStorageInfo() {
        setTitle("仓库:" + this.storedItems.size() + "/" + PlayerActor.getInstance().getMaxMp());
    }

    /**
     * Linear search on slotX; only the first match is removed, and the method does nothing if no
     * item matches, leaving focus and title untouched.
     */
    public final void removeItem(int itemId) {
        int i = 0;
        int size = this.storedItems.size();
        while (true) {
            if (i >= size) {
                return;
            }
            if (((Item) this.storedItems.elementAt(i)).slotX != itemId) {
                i++;
            } else {
                this.storedItems.removeElementAt(i);
                topFocusCtrl();
                updateStorageInfo();
                return;
            }
        }
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final boolean onDialogInput(int dialogType, String text) {
        // Empty text is rejected before parsing, so parseInt never sees an empty string.
        if (text.length() == 0) {
            return false;
        }
        int amount = Integer.parseInt(text);
        // Zero and negative amounts return false and send nothing.
        if (amount <= 0) {
            return false;
        }
        // dialogType is the second argument that onEvent passes to addWindow: 0 for the deposit
        // window, 1 for the withdraw window.
        switch (dialogType) {
            case 0:
                // A deposit above the value from getClassId() only shows "背包银两不足" (not enough
                // silver in the bag); no packet is sent.
                if (amount > PlayerActor.getInstance().getClassId()) {
                    UiManager.getInstance().createTextPanel("背包银两不足");
                    return false;
                }
                // slot mode 1 uses its own opcode without a target id
                if (1 == getStyle()) {
                    PacketHelper.sendPacket(1009, (short) 45, amount);
                } else {
                    // Other styles add the map's selected id before the amount.
                    PacketHelper.sendPacket(1009, (short) 10, TileMap.getInstance().getSelectedId(), amount);
                }
                return true;
            case 1:
                // The withdraw limit is the stored silver from getSlotWidth((byte) 51), the same
                // figure shown in the money grid.
                if (amount > PlayerActor.getInstance().getSlotWidth((byte) 51)) {
                    UiManager.getInstance().createTextPanel("仓库银两不足");
                    return false;
                }
                if (1 == getStyle()) {
                    PacketHelper.sendPacket(1009, (short) 46, amount);
                } else {
                    PacketHelper.sendPacket(1009, (short) 11, TileMap.getInstance().getSelectedId(), amount);
                }
                return true;
            // Any other dialog type is accepted with no action.
            default:
                return true;
        }
    }

    @Override // pmsj.work.ui2.BasePanel
    public final void refreshView() {
        int alignX;
        int rowSpan;
        GridWidget grid = (GridWidget) findCtrl(4005);
        grid.addStyle(128);
        String[] moneyLabels = {"现银", "：", PlayerActor.getInstance().getSilverText(), "库银", "：", "" + PlayerActor.getInstance().getSlotWidth((byte) 51)};
        for (int i = 0; i < grid.getCellCount(); i++) {
            if (i % 3 == 0) {
                rowSpan = 0;
                alignX = 3;
            } else if (i % 3 == 1) {
                rowSpan = 8;
                alignX = 2;
            } else if (i % 3 == 2) {
                rowSpan = 7;
                alignX = 1;
            } else {
                rowSpan = -1;
                alignX = 0;
            }
            UiLabel moneyLabel = new UiLabel("", 0, 0);
            moneyLabel.setLabel(moneyLabels[i], rowSpan, alignX);
            grid.setCell(moneyLabel, i);
        }
    }

    @Override // pmsj.work.ui2.BasePanel
    protected final void onItemSelected(Item item) {
        String[] str = {"取出", "查看"};
        UiManager.getInstance().showTipPanelDefault(str, this);
    }

    @Override // pmsj.work.ui2.BasePanel
    protected final void onEvent(UiComponent comp) {
        // Base handling runs first; then the button's groupId chooses the action.
        super.onEvent(comp);
        switch (comp.groupId) {
            case 4006:
                // The deposit window is prefilled with a third of the amount, using integer
                // division: 100 gives "33".
                int currentMoney = PetRegistry.ItemText.getClassId();
                UiManager.getInstance().addWindow("可存银两：" + PetRegistry.ItemText.getSilverText(), 0, this, 9, "请输入要存的银两", 2, "" + (currentMoney / 3));
                return;
            case 4008:
                // The withdraw window is prefilled with the full stored amount.
                int capacity2 = PetRegistry.ItemText.getSlotWidth((byte) 51);
                String str = CommonUtil.intToString(capacity2);
                UiManager.getInstance().addWindow("可取银两：" + str, 1, this, 9, "请输入要取的银两", 2, "" + capacity2);
                return;
            case 4009:
                String[] options = {"存放", "查看", "丢弃"};
                byte collectionId = ItemBook.kindFour;
                byte collectionId2 = (byte) (collectionId - 1);
                // Free slots are the limit minus stored items, e.g. 20 − 18 = 2 items may be
                // picked from the bag; at zero or below, only "仓库已满" (storage full) is shown.
                int countLimit = PlayerActor.getInstance().getMaxMp() - this.storedItems.size();
                if (countLimit > 0) {
                    UiManager.getInstance().createListPanelWithData(this, ItemBook.getBag(), collectionId2, options, 0, null, countLimit, "可放入个数已到上限");
                    return;
                } else {
                    UiManager.getInstance().createTextPanel("仓库已满");
                    return;
                }
            default:
                return;
        }
    }

    @Override // pmsj.work.ui2.BasePanel, pmsj.work.ui.CtrlContainer
    public final boolean onMenuSelect(String text) {
        // Acts on visibleTop(); with no item nothing happens. The method returns true in every
        // case.
        Item item = visibleTop();
        if (item != null) {
            if (text.equals("取出")) {
                // A withdrawal is refused while the bag item count has reached the bag capacity.
                if (ItemBook.countItems() >= PlayerActor.getInstance().getBagCapacity()) {
                    UiManager.getInstance().createTextPanel("背包已满");
                } else if (1 == getStyle()) {
                    PacketHelper.sendPacket(1009, (short) 48, item.slotX);
                } else {
                    PacketHelper.sendPacket(1009, (short) 30, item.slotX, TileMap.getInstance().getSelectedId());
                }
            } else if (text.equals("查看")) {
                // Viewing sends the item's slotX as the unit to select.
                ServerPacketHandler.sendSelectUnit(item.slotX);
            }
        }
        return true;
    }

    @Override // pmsj.work.ui.CtrlContainer
    protected final void onInit() {
        loadControls(4002, 4003, 0, 0);
        Sprite sprite = new Sprite(1341328, 0);
        Sprite sprite2 = new Sprite(1341028, 0);
        UiLabel label = (UiLabel) findCtrl(4006);
        label.setSprites(sprite, sprite2);
        label.setLabel("存钱", 1, 3);
        UiLabel label2 = (UiLabel) findCtrl(4008);
        label2.setSprites(sprite, sprite2);
        label2.setLabel("取钱", 1, 3);
        UiLabel label3 = (UiLabel) findCtrl(4009);
        label3.setSprites(sprite, sprite2);
        label3.setLabel("存物", 1, 3);
        ItemList list = (ItemList) findCtrl(4010);
        list.setDefaultColors();
        list.addStyle(2);
        setTabItems(this.storedItems);
        updateStorageInfo();
        refreshView();
    }

    /**
     * Any entry with the same slotX is removed first, so an item sent again replaces its old entry
     * in storedItems instead of appearing twice.
     */
    public final void storeItem(Item item) {
        removeItem(item.slotX);
        this.storedItems.addElement(item);
        this.mainList.addTextRow(item.getTitle() + item.getStackText());
        if (this.mainList.getContentHeight() == 0) {
            topFocusCtrl();
        }
        updateStorageInfo();
        // If the panel with code 11 is open, it is given the remaining capacity, computed as in
        // onEvent.
        TradePanel2 tradePanel = (TradePanel2) UiManager.getInstance().findByCode(11);
        if (tradePanel != null) {
            tradePanel.setCapacity(PlayerActor.getInstance().getMaxMp() - this.storedItems.size());
        }
    }

    @Override // pmsj.work.ui2.BasePanel
    protected final void onBack() {
        BagPanel bagPanel = (BagPanel) UiManager.getInstance().findByCode(5);
        if (bagPanel != null) {
            setVisible(false);
            bagPanel.refreshTabs();
            bagPanel.refreshView();
            return;
        }
        closeCurrent();
    }

    @Override // pmsj.work.ui2.BasePanel, pmsj.work.ui.CtrlContainer
    public final void setScrollIndex(int panelCode) {
        super.setScrollIndex(panelCode);
    }
}
