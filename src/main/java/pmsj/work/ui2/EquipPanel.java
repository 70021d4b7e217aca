/*
 * Shows the worn equipment of a hero, either the local player or another character, as a grid of
 * slot labels with a detail list, and turns slot choices into server requests. Data arrives
 * through setEquipData or reloadEquipData, or through onPacket, which builds the owner and the
 * equipment vector from a packet. Each of these ends in updateTitle and refreshSlots, which clear
 * every slot and then place each item on control baseSlot plus its category. owner and equipItems
 * are shared by all handlers, and isSelf decides whether the menus offer actions on the player's
 * own items or only a view request. Menus built in onCtrlAdded come back as strings to
 * onMenuSelect, and every focus move redraws the detail list through refreshInfo.
 */
package pmsj.work.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.net.CommonUtil;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import game.work.skill.ItemBook;
import game.work.skill.Equipment;
import game.work.skill.Hero;
import game.work.skill.Item;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class EquipPanel extends CtrlContainer {

    /**
     * Detail list filled by refreshInfo and the item-detail helpers; it is looked up in onInit, so
     * any refresh needs onInit to have run first.
     */
    private ItemList itemList;
    private UiLabel titleLabel;
    private UiLabel valueLabel;
    private UiLabel advanceTab;
    private UiLabel mountTab;
    private UiLabel treasureTab;

    /**
     * Hero whose equipment is shown; isSelf compares it by identity with the player singleton, and
     * onPacket replaces it.
     */
    private Hero owner;
    /**
     * Worn Equipment objects; each element's category selects its slot control, and null means
     * there is nothing to place.
     */
    private Vector equipItems;

    // Control ids of the layout
    private final int titleSlot = 18034;
    private final int valueSlot = 18035;
    private final int panelSlot = 18033;
    private final int helmetSlot = 18001;
    private final int shoulderSlot = 18002;
    private final int armorSlot = 18003;
    private final int beltSlot = 18004;
    private final int legSlot = 18005;
    private final int necklaceSlot = 18006;
    private final int capeSlot = 18007;
    private final int bracerSlot = 18008;
    private final int bootsSlot = 18009;
    private final int weaponSlot = 18010;
    private final int ringSlot = 18011;
    private final int coatSlot = 18012;
    private final int accessorySlot = 18013;
    private final int treasureSlot = 18014;
    private final int mountSlot = 18017;
    private final int redTalismanSlot = 18020;
    private final int yellowTalismanSlot = 18021;

    /**
     * Ids of the three tab labels handled in onEvent; they are constant finals so they can serve
     * as switch cases.
     */
    private final int forgeTabId = 18030;
    private final int mountTabId = 18031;
    private final int treasureTabId = 18032;
    /**
     * A slot control id is baseSlot plus an equipment category, so category 3 lands on control
     * 18003.
     */
    private final int baseSlot = 18000;
    private final int yellowTalismanId = 18021;

    /**
     * Sprites shared by all three tabs, created on the first onInit and reused afterwards.
     */
    private Sprite colorText = null;
    private Sprite colorBack = null;

    /**
     * Number of consecutive slot controls, starting at 18001, that refreshSlots clears; the mount
     * slot 18017 is cleared separately.
     */
    private int slotCount = 14;

    /**
     * Offsets passed with every row added to itemList.
     */
    private int labelX = 8;
    private int labelY = 9;

    public EquipPanel() {
    }

    // Opens the picker with the bag equipment that fits the focused slot
    private void handleKeyEvent(int pos) {
        Vector bagItems = ItemBook.getBag();

        Vector filteredItems = new Vector(2);
        int itemCount = bagItems.size();

        // The last two digits of the focused id give the wanted kind: focus 18003 gives 3, and
        // 18017 gives 17.
        int slotType = (getFocusId()) % 100;

        for (int i = 0; i < itemCount; i++) {
            Item item = (Item) bagItems.elementAt(i);

            // Only usable bag items are cast to Equipment and then checked for matching kind and
            // for whether they can be equipped.
            if (item.isUsable()) {
                Equipment equipment = (Equipment) item;

                int itemType = Item.getKind(equipment.slotY);
                if (itemType == slotType && equipment.canEquip()) {
                    filteredItems.addElement(equipment);
                }
            }
        }

        Equipment selectedEquip = getSelectedEquip();
        // The worn item is handed to the picker only when it is craftable; otherwise null is
        // passed.
        Equipment filterEquip = (selectedEquip != null && selectedEquip.isCraftable()) ? selectedEquip : null;

        // pos is forwarded unchanged: it is 0 from menu and slot clicks, and the item's slotX from
        // openReplaceFor.
        UiManager.getInstance().createListPanelWithGrid(this, filteredItems, (byte) 0, null, pos, filterEquip, 1, false);
    }

    // Finds the worn equipment of the given slot category
    private Equipment scrollDownBy(int slotIndex) {
        // With no list yet, no slot has a worn item.
        if (equipItems == null) {
            return null;
        }

        int itemCount = equipItems.size();
        for (int i = 0; i < itemCount; i++) {
            Equipment equip = (Equipment) equipItems.elementAt(i);
            // Returns the first match, so a second item with the same category is never found.
            if (equip.category == slotIndex) {
                return equip;
            }
        }

        return null;
    }

    // Reads the equipment records (6 values each) and returns the next index
    private int readEquipList(PacketHelper request, int baseIndex) {
        // Layout is a count followed by six values per record: offsets 0 and 4 go to the
        // constructor, 1 is the category, 2 the name, 3 the required level and 5 the attack.
        int i = request.getIntValueAt(baseIndex);
        baseIndex++;
        // The old list is replaced even when the count is zero, so a packet without records
        // empties every slot.
        equipItems = new Vector();
        if (i > 0) {
            for (int s = 0; s < i; s++) {
                int k = baseIndex + 6 * s;
                Equipment equip = new Equipment(request.getIntValueAt(k + 4), request.getIntValueAt(k));
                equip.category = request.getByteAt(k + 1);
                equip.name = request.getStringAt(k + 2);
                equip.requiredLevel = (byte) request.getIntValueAt(k + 3);
                equip.attack = request.getShortAt(k + 5);
                equipItems.addElement(equip);
            }
        }
        // Example: a count of 2 read at index 4 gives records at 5 and 11 and returns 17, where
        // the caller reads its trailing values.
        return baseIndex + i * 6;
    }

    private boolean isSelf() {
        // Identity check against the player singleton; the Hero built in onPacket type 2 is a new
        // object, so it never counts as self.
        return owner == PlayerActor.getInstance();
    }

    private void updateTitle() {
        // Without an owner, the title and badge keep their previous content.
        if (owner != null) {
            StringBuffer titleBuffer = new StringBuffer();
            titleBuffer.append(owner.getText());
            titleLabel.setText(titleBuffer.toString());
            titleBuffer.setLength(0);
            valueLabel.setBadgeRenderer(owner.createImage());
        }
    }

    private void refreshSlots() {
        for (int i = 0; i < slotCount; i++) {
            // Slots 18001 to 18014 are reset to the empty look before items are placed, so a
            // removed item leaves no stale picture.
            UiLabel slotLabel = (UiLabel) findCtrl(i + 18001);
            slotLabel.reset();
            slotLabel.setColor(CommonUtil.altSalt);

            Sprite emptyImage = new Sprite(1412626);
            slotLabel.setBackground(emptyImage);
        }

        // The mount slot lies outside the 14 consecutive ids, so it is reset on its own.
        UiLabel mountLabel = (UiLabel) findCtrl(mountSlot);
        mountLabel.reset();
        mountLabel.setColor(CommonUtil.altSalt);
        Sprite emptyImage = new Sprite(1412626);
        mountLabel.setBackground(emptyImage);

        if (equipItems != null) {
            int count = equipItems.size();
            for (int i = 0; i < count; i++) {
                Equipment equip = (Equipment) equipItems.elementAt(i);
                int slotId = equip.category + baseSlot;
                UiLabel slotLabel = (UiLabel) findCtrl(slotId);

                // A category whose computed id has no control is skipped.
                if (slotLabel != null) {
                    slotLabel.setItem(equip);
                }
            }

            // Only reached with a non-null list; otherwise the previous detail rows stay on
            // screen.
            refreshInfo();
        }
    }

    // Shows the details of the focused slot, or its name when it is empty
    private void refreshInfo() {
        itemList.clear();
        setHint("");

        // Only focus on ids 18001 to 18021 shows anything, but the list and the hint are cleared
        // in every case.
        if (focusCtrl != null && focusCtrl.groupId > baseSlot && focusCtrl.groupId <= yellowTalismanSlot) {
            // Example: 18017 % 18000 = 17, used as the category to look up and, for values up to
            // 14, as a 1-based index into the name table.
            int slotIndex = focusCtrl.groupId % baseSlot;
            Equipment equip = scrollDownBy(slotIndex);

            if (equip == null) {
                String[] slotNames = { "\u5934\u76d4", "\u80a9\u7532", "\u94e0\u7532", "\u8170\u5e26", "\u817f\u7532",
                        "\u9879\u94fe", "\u62ab\u98ce", "\u62a4\u8155", "\u978b\u5b50", "\u6b66\u5668", "\u6212\u6307",
                        "\u5916\u5957", "\u9970\u54c1", "\u6cd5\u5b9d" };
                String itemName = null;

                // Ids 18015, 18016, 18018 and 18019 match no branch, so an empty slot there shows
                // no row.
                if (focusCtrl.groupId <= treasureSlot) {
                    itemName = slotNames[slotIndex - 1];
                } else if (mountSlot == focusCtrl.groupId) {
                    itemName = "\u5750\u9a91";
                } else if (redTalismanSlot == focusCtrl.groupId) {
                    itemName = "\u7ea2\u7b26";
                } else if (yellowTalismanSlot == focusCtrl.groupId) {
                    itemName = "\u9ec4\u7b26";
                }

                if (itemName != null) {
                    itemList.addRow(itemName, labelX, labelY);
                }
            } else {
                // The player's own item gets the full detail view; another hero's item shows only
                // its title plus a level text computed against the player's level.
                if (isSelf()) {
                    BasePanel.showItemDetails(itemList, equip, this, labelX, labelY);
                } else {
                    itemList.addRow(equip.getTitle(), labelX, labelY);

                    String levelText = equip.getLevelText(PlayerActor.getInstance().getLevel());
                    if (levelText != null) {
                        itemList.addRow(levelText, labelX, labelY);
                    }
                }
            }
        }
    }

    private Equipment getSelectedEquip() {
        if (focusCtrl != null && focusCtrl.groupId > baseSlot && focusCtrl.groupId <= yellowTalismanSlot) {
            int slotIndex = focusCtrl.groupId % baseSlot;
            return scrollDownBy(slotIndex);
        }
        return null;
    }

    @Override
    public final void drawSoftKeys(Graphics g, int offsetX, int offsetY) {
    }

    /**
     * Replaces the owner and the list, then redraws the title and slots; this uses the labels
     * looked up in onInit.
     */
    public final void setEquipData(Hero owner, Vector equipItems) {
        this.owner = owner;
        this.equipItems = equipItems;
        refreshView();
    }

    @Override
    public final void onPacket(PacketHelper request) {
        // The first byte picks the layout; any other value skips parsing but still restyles the
        // list and refreshes.
        int packetType = request.getByteAt(0);

        switch (packetType) {
            case 1: {
                // Type 1 looks up an existing character on the map; if none is found, the panel
                // closes before any label is touched.
                owner = TileMap.getInstance().getNpc(request.getIntValueAt(1));
                if (owner == null) {
                    closeCurrent();
                    return;
                }
                owner.setAttr((byte) 54, request.getValueAt(2));
                owner.setAttr((byte) 75, request.getValueAt(3));
                // Equipment records start at index 4, and the two values after them are read at
                // the index readEquipList returns.
                int k = readEquipList(request, 4);
                owner.setAttr((byte) 79, request.getValueAt(k));
                owner.setAttr((byte) 84, request.getValueAt(k + 1));
                break;
            }

            case 2: {
                int level = request.getIntValueAt(2);
                // Value 17 is read twice: it is converted for the head image here and stored as
                // attribute 22 below.
                int headImageId = Hero.levelToCode(request.getIntValueAt(17));
                owner = new Hero(request.getIntValueAt(1), (byte) 0, headImageId, level, false);

                owner.setAttr((byte) 1, request.getValueAt(1));
                owner.setAttr((byte) 6, request.getValueAt(2));
                owner.setAttr((byte) 7, request.getValueAt(3));
                owner.setAttr((byte) 3, request.getValueAt(4));
                owner.setAttr((byte) 2, request.getValueAt(5));
                owner.setAttr((byte) 10, request.getValueAt(6));
                owner.setAttr((byte) 11, request.getValueAt(7));
                owner.setAttr((byte) 12, request.getValueAt(8));
                owner.setAttr((byte) 14, request.getValueAt(9));
                owner.setAttr((byte) 15, request.getValueAt(10));
                owner.setAttr((byte) 16, request.getValueAt(11));
                owner.setAttr((byte) 17, request.getValueAt(12));
                owner.setAttr((byte) 18, request.getValueAt(13));
                owner.setAttr((byte) 19, request.getValueAt(14));
                owner.setAttr((byte) 20, request.getValueAt(15));
                owner.setAttr((byte) 21, request.getValueAt(16));
                owner.setAttr((byte) 22, request.getValueAt(17));
                owner.setAttr((byte) 54, request.getValueAt(18));
                owner.setAttr((byte) 75, request.getValueAt(19));
                owner.setRankCode(owner.getSlotWidth((byte) 22));
                owner.refreshFrame();

                // Here the records follow the 19 attribute values and start at index 20.
                int k = readEquipList(request, 20);
                owner.setAttr((byte) 79, request.getValueAt(k));
                break;
            }
        }
        // Example: with a font height of 12, the gap is (12 + 3) * 2 = 30.
        itemList.setLineGap((GameConstants.fontHeight + 3) * 2);
        itemList.addStyle(8);
        refreshView();
    }

    @Override
    public final boolean canUseItem(Item item) {
        // For the own hero, a level that is too low shows a message and refuses; otherwise a
        // request with subcode 5 is sent and true is returned. For another hero, a subcode 81
        // request carrying that hero's type id is sent and false is returned.
        if (isSelf()) {
            if (item.requiredLevel > owner.getLevel()) {
                UiManager.getInstance().createTextPanel("\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u88c5\u5907\u3002");
                return false;
            } else {
                PacketHelper.sendPacket(0x3F1, (short) 5, item.slotX);
                return true;
            }
        } else {
            PacketHelper.sendPacket(0x3F1, (short) 81, item.slotX, owner.getTypeId());
            return false;
        }
    }

    @Override
    public final void refreshView() {
        updateTitle();

        refreshSlots();
    }

    // Focuses the slot of the given item and opens the picker for it
    public final void openReplaceFor(Item item) {
        // The focus id is the item's kind plus 18000, which matches the slot control ids used by
        // refreshSlots.
        setFocusById(Item.getKind(item.slotY) + 18000);
        handleKeyEvent(item.slotX);
    }

    /**
     * Same steps as setEquipData, with the two refresh methods called directly.
     */
    public final void reloadEquipData(Hero owner, Vector equipItems) {
        this.owner = owner;
        this.equipItems = equipItems;

        updateTitle();

        refreshSlots();
    }

    @Override
    public final void onEvent(UiComponent component) {
        int componentId = component.groupId;

        switch (componentId) {
            // Opens a choice list whose strings come back through onMenuSelect, where each entry
            // maps to a panel.
            case forgeTabId: {
                String[] titles = { "\u88c5\u5907\u5f3a\u5316", "\u5f3a\u5316\u8f6c\u79fb",
                        "\u4e94\u884c\u953b\u9020", "\u4e94\u884c\u8f6c\u79fb", "\u88c5\u5907\u5f00\u5b54",
                        "\u5b9d\u77f3\u9576\u5d4c", "\u5b9d\u77f3\u62c6\u9664", "\u88c5\u5907\u6253\u9020" };
                UiManager.getInstance().showTipPanelAt(titles, 0, this);
                break;
            }

            case mountTabId: {
                UiManager.getInstance().getPanel(352);
                break;
            }

            case treasureTabId: {
                UiManager.getInstance().createTextPanel("\u8be5\u529f\u80fd\u6682\u672a\u5f00\u653e");
                break;
            }

            // Activating the detail list, which onInit also binds to key 7, shows the focused item
            // or moves focus to the first slot when that slot is empty.
            case 18033: {
                Equipment equip = getSelectedEquip();
                if (equip != null) {
                    BasePanel.showItemAt(itemList, equip, labelX, labelY);
                } else {
                    setFocusById(18001);
                }
                break;
            }
        }
    }

    @Override
    public final boolean onMenuSelect(String menuItem) {
        // These strings must equal those added in onCtrlAdded and the forge tab list in onEvent,
        // since matching uses equals.
        if (menuItem.equals("\u67e5\u770b")) {
            Equipment equip = getSelectedEquip();
            if (equip != null) {
                if (isSelf()) {
                    // The view request differs by owner: the own item sends only its slotX, while
                    // another hero's item also sends that hero's type id.
                    ServerPacketHandler.sendSelectUnit(equip.slotX);
                } else {
                    ServerPacketHandler.sendRequest1032(equip.slotX, owner.getTypeId());
                }
            }
        } else if (menuItem.equals("\u5378\u4e0b")) {
            Equipment equip = getSelectedEquip();
            if (equip != null) {
                PacketHelper.sendPacket(0x3f1, (short) 6, equip.slotX);
            }
        } else if (menuItem.equals("\u66f4\u6362")) {
            // Opens the picker for the focused slot with position 0.
            handleKeyEvent(0);
        } else if (menuItem.equals("\u89e3\u5c01")) {
            Item item = getSelectedEquip();
            if (item != null) {
                PacketHelper.sendPacket(0x3F1, (short) 76, item.slotX);
            }
        } else if (menuItem.equals("\u4f20\u9001")) {
            PacketHelper.sendPacket(0x3F1, (short) 65);
        } else if (menuItem.equals("\u88c5\u5907\u5f3a\u5316")) {
            EnhancePanel enhancePanel = (EnhancePanel) UiManager.getInstance().getPanel(389);
            enhancePanel.setScrollIndex(4);
        } else if (menuItem.equals("\u5f3a\u5316\u8f6c\u79fb")) {
            EquipEnhanceWindow enhanceWindow = (EquipEnhanceWindow) UiManager.getInstance().getPanel(390);
            enhanceWindow.setScrollIndex(0);
        } else if (menuItem.equals("\u4e94\u884c\u953b\u9020")) {
            ForgeWindow forgeWindow = (ForgeWindow) UiManager.getInstance().getPanel(103);
            forgeWindow.setScrollIndex(1);
        } else if (menuItem.equals("\u4e94\u884c\u8f6c\u79fb")) {
            UiManager.getInstance().createTextPanel("\u8be5\u529f\u80fd\u6682\u672a\u5f00\u653e");
        } else if (menuItem.equals("\u88c5\u5907\u5f00\u5b54")) {
            EquipSocketScreen socketScreen = (EquipSocketScreen) UiManager.getInstance().getPanel(324);
            socketScreen.setScrollIndex(1);
        } else if (menuItem.equals("\u5b9d\u77f3\u9576\u5d4c")) {
            EquipSocketScreen socketScreen = (EquipSocketScreen) UiManager.getInstance().getPanel(324);
            socketScreen.setScrollIndex(3);
        } else if (menuItem.equals("\u5b9d\u77f3\u62c6\u9664")) {
            EquipSocketScreen socketScreen = (EquipSocketScreen) UiManager.getInstance().getPanel(324);
            socketScreen.setScrollIndex(9);
        } else if (menuItem.equals("\u88c5\u5907\u6253\u9020")) {
            ItemListScreen craftScreen = (ItemListScreen) UiManager.getInstance().getPanel(340);
            craftScreen.setScrollIndex(2200);
        }
        // Every choice, matched or not, is reported as handled.
        return true;
    }

    // Only a panel opened on its own is scrolled here, so it draws its frame (a tab page's is the
    // tabbed panel's).
    @Override
    protected final void initScroll() {
        addStyle2(1024);
        super.initScroll();
    }

    @Override
    protected final void onInit() {
        // Controls are looked up by their layout ids, so the layout must be loaded before onInit
        // runs.
        itemList = (ItemList) findCtrl(18033);
        itemList.addStyle(524298);
        itemList.initTimers();
        itemList.setAlignment(CommonUtil.altSalt);
        itemList.setDefaultColors();

        titleLabel = (UiLabel) findCtrl(18034);
        bindKey(7, 18033);

        valueLabel = (UiLabel) findCtrl(18035);

        // Created only when null, so reopening the panel keeps the same sprites.
        if (colorText == null)
            colorText = new Sprite(1341328, 0);
        if (colorBack == null)
            colorBack = new Sprite(1341028, 0);
        advanceTab = (UiLabel) findCtrl(18030);
        advanceTab.setSprites(colorText, colorBack);
        advanceTab.setLabel("\u88c5\u5907\u8fdb\u9636", 1, 3);

        mountTab = (UiLabel) findCtrl(18031);
        mountTab.setSprites(colorText, colorBack);
        mountTab.setLabel("\u9a91\u4e58\u56fe\u9274", 1, 3);

        treasureTab = (UiLabel) findCtrl(18032);
        treasureTab.setSprites(colorText, colorBack);
        treasureTab.setLabel("\u6cd5\u5b9d\u56fe\u9274", 1, 3);
        // Focus starts on the first slot so that refreshInfo has a slot to describe.
        setFocusById(18001);

        addStyle2(8);
        addStyle2(0x10);
        setHint("*\u952e\u6216\u70b9\u51fb\u5207\u6362\u5c5e\u6027");
    }

    @Override
    protected final void onCtrlAdded(UiComponent component) {
        int componentId = component.groupId;

        // Only slot ids react. For the own hero a filled slot gets an action menu and an empty one
        // opens the picker; for another hero only a filled slot gets a single view entry.
        if (componentId > 18000 && componentId <= 18021) {
            Equipment equip = getSelectedEquip();

            if (isSelf()) {
                if (equip != null) {
                    Vector menuItems = new Vector();

                    // Flag bits 0x40 and 0x20 each add one extra entry, placed before and after
                    // the three fixed ones.
                    if (equip.hasExtraFlag(0x40)) {
                        menuItems.addElement("\u4f20\u9001");
                    }

                    menuItems.addElement("\u67e5\u770b");
                    menuItems.addElement("\u66f4\u6362");
                    menuItems.addElement("\u5378\u4e0b");

                    if (equip.hasExtraFlag(0x20)) {
                        menuItems.addElement("\u89e3\u5c01");
                    }
                    UiManager.getInstance().openTextPanel(menuItems, this);
                } else {
                    handleKeyEvent(0);
                }
            } else {
                if (equip != null) {
                    String[] menuItems = { "\u67e5\u770b" };
                    UiManager.getInstance().showTipPanelDefault(menuItems, this);
                }
            }
        }
    }

    @Override
    public final void onCtrlFocus(UiComponent event) {
        // Each focus move rebuilds the detail list for the newly focused control.
        refreshInfo();
    }
}
