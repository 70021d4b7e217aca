/*
 * A pet evolution screen built on CtrlContainer: the player places a pet in one slot and a
 * material item in another, the panel shows before and after figures, and a confirmed request goes
 * to the server. Placing a pet in acceptTarget sends packet 1130 subcommand 52, and packets
 * handled by onPacket with subtype 2 or 3 fill the stage requirement, info rows, stat arrays and
 * material name through loadEvolveInfo. The evolve button checks the pet, the material and
 * stageReached, in that order, before opening a confirmation window, and onDialogResult index 0
 * sends subcommand 53. Choices from the slot popups come back through onMenuSelect and act on
 * whichever slot has focus. onInit must run first because it binds every control field the other
 * methods use.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.map.Animation;
import game.work.main.ActionDispatcher;
import game.work.main.GameController;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Actor;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.Station;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class EvolvePanel
        extends CtrlContainer {
    private UiLabel petSlot;
    private UiLabel itemSlot;
    private UiLabel stoneSlot;
    private ItemList conditionLog;
    private ItemList materialLog;
    private ItemList infoLog;
    private ItemList attributeLog;
    /**
     * Copy of the pet placed in the pet slot, or null while the slot is empty; its type id is sent
     * with both server requests.
     */
    private Station selectedPet;
    /**
     * Bag item placed in the material slot, or null; its slotX is sent with the evolve request.
     */
    private Item targetPet;
    private final int beforeTabId = 360001;
    private final int afterTabId = 360002;
    private final int petSlotId = 360003;
    private final int itemSlotId = 360004;
    private final int evolveButtonId = 360008;
    private final int previewButtonId = 360009;
    private final int conditionLogId = 360010;
    private final int materialLogId = 360011;
    private final int infoLogId = 360013;
    private final int attributeLogId = 360014;
    private final int stoneSlotId = 360016;
    private final int materialTabId = 360017;
    private final int tabGroupId = 360018;
    /**
     * Seven values each, in the row order of showStats; loadEvolveInfo fills afterStats from
     * packet entries 12 to 18 and beforeStats from 19 to 25.
     */
    private int[] beforeStats;
    private int[] afterStats;
    /**
     * Stage read from packet entry 3; topFocusCtrl lists only bag items whose slotY equals it, so
     * while it is still -1 only items with slotY -1 match.
     */
    private int evolveStage;
    private String stoneName;
    private String evolvedName;
    /**
     * Set true only by a subtype 3 packet; the evolve button refuses to go on while it is false.
     */
    private boolean stageReached;
    /**
     * Five names indexed by packet entries 6 and 7, so those values must lie in 0 to 4 or the
     * lookup throws.
     */
    private String[] elementNames;
    private final byte reserved;

    public EvolvePanel() {
        this.beforeStats = new int[7];
        this.afterStats = new int[7];
        this.evolveStage = -1;
        this.stoneName = "";
        this.evolvedName = "";
        this.stageReached = false;
        this.elementNames = new String[]{"*0\u5996\u517d", "*3\u7075\u517d", "*8\u5723\u517d", "*7\u4ed9\u517d", "*5\u795e\u517d"};
        this.reserved = 0;
    }

    // Builds the star bar for a stat: one full step per 200 points above 500, plus a partial step for any remainder.
    private static String formatStat(int value) {
        StringBuffer buffer = new StringBuffer();
        String s;
        if (value == 0) {
            s = "";
        } else {
            // Example: 950 gives offset 450, stars 2 and remainder 50, so the full part starts at
            // 6 and a partial piece is appended; 900 gives offset 400 with no remainder, so only
            // the full part is built; any value up to 500 yields an empty string.
            int offset = value - 500;
            if (offset <= 0) {
                s = "";
            } else {
                int stars = offset / 200;
                if (offset % 200 != 0) {
                    buffer.append(GameController.buildTiledString(5650513, stars * 3, 24, 3, false));
                    buffer.append(GameController.buildTiledString(5650513, 0, 3, 3, true));
                } else {
                    buffer.append(GameController.buildTiledString(5650513, stars * 3, 24, 3, false));
                }
                s = buffer.toString();
            }
        }
        return s;
    }

    /**
     * Replaces attributeLog's rows with seven labeled lines, one per array entry 0 to 6, so the
     * array needs at least seven values; an empty array leaves the log untouched.
     */
    private void showStats(int[] values) {
        if (values.length != 0) {
            this.attributeLog.reset();
            StringBuffer buffer = new StringBuffer();
            buffer.append("\u751f\u547d\uff1a");
            buffer.append(formatStat(values[0]));
            this.attributeLog.addTextRow(buffer.toString());
            // The one buffer is emptied after each row so every row holds only its own label and
            // bar.
            buffer.setLength(0);
            buffer.append("\u6cd5\u529b\uff1a");
            buffer.append(formatStat(values[1]));
            this.attributeLog.addTextRow(buffer.toString());
            buffer.setLength(0);
            buffer.append("\u7269\u653b\uff1a");
            buffer.append(formatStat(values[2]));
            this.attributeLog.addTextRow(buffer.toString());
            buffer.setLength(0);
            buffer.append("\u6cd5\u653b\uff1a");
            buffer.append(formatStat(values[3]));
            this.attributeLog.addTextRow(buffer.toString());
            buffer.setLength(0);
            buffer.append("\u7269\u9632\uff1a");
            buffer.append(formatStat(values[4]));
            this.attributeLog.addTextRow(buffer.toString());
            buffer.setLength(0);
            buffer.append("\u6cd5\u9632\uff1a");
            buffer.append(formatStat(values[5]));
            this.attributeLog.addTextRow(buffer.toString());
            buffer.setLength(0);
            StringBuffer last = buffer.append("\u901f\u5ea6\uff1a").append(formatStat(values[6]));
            this.attributeLog.addTextRow(last.toString());
        }
    }

    /**
     * Reads a fixed entry layout: 3 stage, 4 and 5 animation id and offset, 6 and 7 element
     * indices, 8 to 11 two before-and-after pairs, 12 to 25 the two stat sets, 26 material name
     * and 27 evolved name.
     */
    private void loadEvolveInfo(PacketHelper packet) {
        this.evolveStage = packet.getIntAt(3);
        UiLabel slot = this.itemSlot;
        int animId = packet.getIntAt(4);
        int offset = packet.getIntAt(5);
        Animation anim = Animation.create(animId, false);
        // A nonzero offset sets the animation's item to animId plus offset, for example id 1000
        // with offset 3 gives 1003; zero keeps the plain animation.
        if (offset != 0) {
            anim.setItem(Animation.NONE_FLAG, animId + offset);
        }
        slot.setBadgeRenderer(anim);
        this.infoLog.reset();
        // Any material already placed is dropped here, so after new info arrives the player must
        // place one again before evolving.
        this.stoneSlot.clearIcons();
        this.targetPet = null;
        this.infoLog.addTextRow(this.elementNames[packet.getIntAt(6)] + "->" + this.elementNames[packet.getIntAt(7)]);
        this.infoLog.addTextRow("\u5148\u5929\u795e\u901a\uff1a" + packet.getIntAt(8) + "->" + packet.getIntAt(9));
        this.infoLog.addTextRow("\u53ef\u643a\u5e26\u7b49\u7ea7\uff1a" + packet.getIntAt(10) + "->" + packet.getIntAt(11));
        // The first seven stat entries are shown at once and also stored as afterStats; the
        // preview button later switches the display between beforeStats and afterStats.
        this.showStats(new int[]{packet.getIntAt(12), packet.getIntAt(13), packet.getIntAt(14), packet.getIntAt(15), packet.getIntAt(16), packet.getIntAt(17), packet.getIntAt(18)});
        for (int i = 0; i < 7; ++i) {
            // Parsed from each raw entry's text, so a non-numeric entry throws
            // NumberFormatException and stops the rest of the update.
            this.afterStats[i] = Integer.parseInt(packet.entries.elementAt(i + 12).toString());
        }
        for (int i = 0; i < 7; ++i) {
            this.beforeStats[i] = Integer.parseInt(packet.entries.elementAt(i + 19).toString());
        }
        this.materialLog.setText("\u8fdb\u5316\u6750\u6599\uff1a" + packet.getStringAt(26));
        this.stoneName = packet.getStringAt(26);
        this.evolvedName = packet.getStringAt(27);
    }

    // Pets that may be placed, excluding the one already in the slot.
    private Vector candidatePets() {
        Vector<Station> result = new Vector<Station>(2);
        int size = PetRegistry.pets.size();
        for (int i = 0; i < size; ++i) {
            Station pet = (Station) PetRegistry.pets.elementAt(i);
            // Matching is by type id, so with no pet selected every registered pet is returned.
            if (this.selectedPet == null || this.selectedPet.getTypeId() != pet.getTypeId()) {
                result.addElement(pet);
            }
        }
        return result;
    }

    /**
     * Empties every slot and list and forgets both the pet and the material; the preview label
     * goes back to its first state so the next press shows beforeStats.
     */
    private void visibleBottom() {
        this.selectedPet = null;
        this.targetPet = null;
        this.petSlot.clearIcons();
        this.itemSlot.clearIcons();
        this.stoneSlot.clearIcons();
        this.conditionLog.reset();
        this.infoLog.reset();
        this.materialLog.reset();
        this.attributeLog.reset();
        this.findCtrl(360009).setText("\u9884\u89c8");
    }

    /**
     * Without a pet badge it only shows a prompt; otherwise it opens a list panel of the bag items
     * that fit the current evolveStage.
     */
    private void topFocusCtrl() {
        if (this.petSlot.getBadge() == null) {
            UiManager.getInstance().createTextPanel("\u8bf7\u653e\u5165\u8981\u8fdb\u5316\u7684\u5ba0\u7269\uff01");
        } else {
            Vector bag = ItemBook.getBag();
            Vector matches = new Vector<Item>(2);
            int size = bag.size();
            for (int i = 0; i < size; ++i) {
                Item item = (Item) bag.elementAt(i);
                // The reference comparison leaves out only the exact item instance already in the
                // material slot.
                if (item.slotY == this.evolveStage && item != this.targetPet) {
                    matches.addElement(item);
                }
            }
            UiManager.getInstance().createListPanel(this, matches);
        }
    }

    @Override
    public final void onInputPopupShown() {
        UiManager.getInstance().setStatusText("*4\u3010\u8fdb\u5316\u8bf4\u660e\u3011_ *5\u8fdb\u5316\u6761\u4ef6\uff1a_*9\u5ba0\u7269\u8fdb\u5316\u9700\u8981\u6d88\u8017\u7279\u5b9a\u7684\u5ba0\u7269\u8fdb\u5316\u9053\u5177\u540c\u65f6\u5ba0\u7269\u9636\u6570\u9700\u8981\u8fbe\u5230\u8fdb\u5316\u9700\u6c42\u3002_ *5\u8fdb\u5316\uff1a_*91\u3001\u5ba0\u7269\u8fdb\u5316\u540e\u5916\u5f62\u53d1\u751f\u53d8\u5316\uff0c\u8be5\u5ba0\u7269\u7684\u5148\u5929\u795e\u901a\u589e\u52a0\uff0c\u6210\u957f\u589e\u52a0\uff0c\u5ba0\u7269\u5728\u4f60\u7684\u57f9\u517b\u4e0b\u53d8\u5f97\u66f4\u52a0\u5f3a\u5927\u3002_*92\u3001\u5ba0\u7269\u8fdb\u5316\u53ea\u80fd\u6309\u5996\u517d\u3001\u7075\u517d\u3001\u5723\u517d\u3001\u4ed9\u517d\u3001\u795e\u517d\u7684\u987a\u5e8f\u8fdb\u5316\uff0c\u5996\u517d\u4e0d\u80fd\u76f4\u63a5\u8fdb\u5316\u4e3a\u795e\u517d\uff0c\u60f3\u8981\u8fdb\u5316\u6210\u795e\u517d\u9700\u8981\u5148\u8fdb\u5316\u6210\u7075\u517d\uff0c\u518d\u8fdb\u5316\u6210\u5723\u517d\uff0c\u7136\u540e\u8fdb\u5316\u4e3a\u4ed9\u517d\uff0c\u6700\u7ec8\u624d\u80fd\u8fdb\u5316\u4e3a\u4f20\u8bf4\u4e2d\u7684\u795e\u517d\u54e6\u3002\u5f53\u7136\u4e0d\u662f\u6240\u6709\u5ba0\u7269\u90fd\u80fd\u8fdb\u5316\u54e6\u3002_*93\u3001\u5ba0\u7269\u8fdb\u5316\u540e\u53ef\u643a\u5e26\u7b49\u7ea7\u4e5f\u53ef\u80fd\u53d1\u751f\u53d8\u5316\uff0c\u73a9\u5bb6\u9700\u8981\u6ce8\u610f\u8fdb\u5316\u540e\u81ea\u8eab\u662f\u5426\u53ef\u643a\u5e26\u51fa\u6218\u54e6\u3002_*94\u3001\u957f\u5b89NPC\u2014\u2014\u5ba0\u7269\u8bad\u7ec3\u5e08\u5904\u4e5f\u53ef\u4ee5\u6253\u5f00\u8be5\u8fdb\u5316\u754c\u9762\u5bf9\u5ba0\u7269\u8fdb\u884c\u8fdb\u5316\u64cd\u4f5c\u3002");
    }

    /**
     * Clears the slots and lists much like visibleBottom, but calls clear on the lists and leaves
     * the preview label alone, then writes valueA and valueB into attributes 2 and 4 of the
     * registry pet with petId; an unknown id changes nothing there.
     */
    public final void loadPetState(int petId, int valueA, int valueB) {
        this.selectedPet = null;
        this.petSlot.clearIcons();
        this.itemSlot.clearIcons();
        this.targetPet = null;
        this.stoneSlot.clearIcons();
        this.conditionLog.clear();
        this.materialLog.clear();
        this.infoLog.clear();
        this.attributeLog.clear();
        Station pet = PetRegistry.findPet(petId);
        if (pet != null) {
            pet.setAttr((byte) 2, valueA);
            pet.setAttr((byte) 4, valueB);
        }
    }

    @Override
    public final void onPacket(PacketHelper packet) {
        // Entry 1 selects the subtype; values other than 1, 2 and 3 are ignored.
        switch (packet.getIntAt(1)) {
            case 1: {
                // Subtype 1 resets the panel only while the pet slot has focus.
                if (this.petSlot.isFocused()) {
                    this.petSlot.clearIcons();
                    this.selectedPet = null;
                    this.visibleBottom();
                }
                break;
            }
            case 2: {
                // Subtypes 2 and 3 differ only in the code before the required stage from entry 2
                // and in stageReached, which gates the evolve button.
                this.conditionLog.setText("\u8fdb\u5316\u6761\u4ef6\uff1a*2" + packet.getIntAt(2) + "\u9636");
                this.stageReached = false;
                this.loadEvolveInfo(packet);
                break;
            }
            case 3: {
                this.conditionLog.setText("\u8fdb\u5316\u6761\u4ef6\uff1a*3" + packet.getIntAt(2) + "\u9636");
                this.stageReached = true;
                this.loadEvolveInfo(packet);
                break;
            }
        }
    }

    @Override
    public final boolean canUseItem(Item item) {
        // An item is recorded only while the material slot has focus; the method returns true in
        // every case.
        if (360016 == this.getFocusId()) {
            this.targetPet = item;
            this.stoneSlot.setItem(item);
        }
        return true;
    }

    @Override
    protected final void onEvent(UiComponent event) {
        switch (event.groupId) {
            case 360003: {
                // An empty pet slot opens the candidate list with two actions; a filled one opens
                // a three-action menu whose labels onMenuSelect matches.
                if (this.petSlot.getBadge() == null) {
                    UiManager.getInstance().createMessagePanelSimple(this.candidatePets(), new String[]{"\u653e\u5165", "\u67e5\u770b"}, this);
                    break;
                }
                String[] options = new String[]{"\u67e5\u770b", "\u66f4\u6362", "\u5378\u4e0b"};
                UiManager.getInstance().showTipPanelDefault(options, this);
                break;
            }
            case 360008: {
                // Checks run in the order pet, material, stage; the first two also move focus to
                // the slot that is missing, and only when all three pass is the confirmation
                // window opened.
                if (this.selectedPet == null) {
                    UiManager.getInstance().createTextPanel("\u8bf7\u653e\u5165\u8981\u8fdb\u5316\u7684\u5ba0\u7269\uff01");
                    this.setFocusById(360003);
                    break;
                }
                if (this.targetPet == null) {
                    UiManager.getInstance().createTextPanel("\u65e0\u6cd5\u8fdb\u5316\u5ba0\u7269\uff0c\u8bf7\u5148\u653e\u5165" + this.stoneName);
                    this.setFocusById(360016);
                    break;
                }
                if (!this.stageReached) {
                    UiManager.getInstance().createTextPanel("\u5ba0\u7269\u672a\u8fbe\u5230\u8fdb\u5316\u6761\u4ef6\uff0c\u65e0\u6cd5\u8fdb\u5316\uff01");
                    break;
                }
                UiManager.getInstance().createWindow("\u60a8\u662f\u5426\u6d88\u8017" + this.targetPet.getName() + "\u5c06\u5ba0\u7269\u8fdb\u5316\u4e3a" + this.evolvedName, 0, this);
                break;
            }
            case 360009: {
                if (this.petSlot.getBadge() == null) {
                    UiManager.getInstance().createTextPanel("\u8bf7\u653e\u5165\u8981\u8fdb\u5316\u7684\u5ba0\u7269\uff01");
                    this.setFocusById(360003);
                    break;
                }
                // The button label is a two-state toggle: in the first state a press shows
                // beforeStats and switches the label, in the second it shows afterStats and
                // switches back; any other label does nothing.
                if (this.findCtrl(360009).getText().equals("\u9884\u89c8")) {
                    this.findCtrl(360009).setText("\u53d6\u6d88");
                    this.showStats(this.beforeStats);
                    break;
                }
                if (!this.findCtrl(360009).getText().equals("\u53d6\u6d88")) break;
                this.findCtrl(360009).setText("\u9884\u89c8");
                this.showStats(this.afterStats);
                break;
            }
            case 360016: {
                // A value of 0 means no material is shown, so a press opens the bag list;
                // otherwise a three-action menu appears.
                if (this.stoneSlot.getValue() == 0) {
                    this.topFocusCtrl();
                    break;
                }
                String[] options = new String[]{"\u66f4\u6362", "\u67e5\u770b", "\u5378\u4e0b"};
                UiManager.getInstance().showTipPanelDefault(options, this);
            }
        }
    }

    @Override
    public final boolean onMenuSelect(String s) {
        // Each action applies to whichever slot has focus; with neither focused nothing happens,
        // and true is returned in all cases.
        if (s.equals("\u67e5\u770b")) {
            if (this.petSlot.isFocused()) {
                ActionDispatcher.selectItemEntry(this.selectedPet);
            } else if (this.stoneSlot.isFocused() && this.stoneSlot.getValue() != 0) {
                // Only a nonzero slot value is sent, the same empty-slot test onEvent uses.
                ServerPacketHandler.sendSelectUnit(this.stoneSlot.getValue());
            }
        } else if (s.equals("\u66f4\u6362")) {
            if (this.petSlot.isFocused()) {
                UiManager.getInstance().createMessagePanelSimple(this.candidatePets(), new String[]{"\u653e\u5165", "\u67e5\u770b"}, this);
            } else if (this.stoneSlot.isFocused()) {
                this.topFocusCtrl();
            }
        } else if (s.equals("\u5378\u4e0b")) {
            if (this.petSlot.isFocused()) {
                // Removing the pet resets everything, material included, while removing the
                // material leaves the pet in place.
                this.visibleBottom();
            } else if (this.stoneSlot.isFocused()) {
                this.stoneSlot.clearIcons();
                this.targetPet = null;
            }
        }
        return true;
    }

    @Override
    public final boolean acceptTarget(Actor actor) {
        // The cast assumes every actor passed here is a Station; any other type throws
        // ClassCastException.
        Station pet = (Station) actor;
        if (this.petSlot.isFocused()) {
            // A slot width of 1 at key 12 or key 11 refuses the pet with a message; key 12 is
            // checked first, so a pet with both set gets that message.
            if (pet.getSlotWidth((byte) 12) == 1) {
                UiManager.getInstance().createTextPanel("\u5ba0\u7269\u5904\u4e8e\u6e9c\u5ba0\u72b6\u6001\uff0c\u65e0\u6cd5\u653e\u5165\uff01");
            } else if (pet.getSlotWidth((byte) 11) == 1) {
                UiManager.getInstance().createTextPanel("\u5ba0\u7269\u5904\u4e8e\u51fa\u6218\u72b6\u6001\uff0c\u65e0\u6cd5\u653e\u5165\uff01");
            } else {
                // The panel keeps a copy rather than the registry entry, resets the preview label,
                // sends the pet's type id as subcommand 52 and starts the loading screen.
                this.selectedPet = pet.copy();
                this.petSlot.setBadgeRenderer(pet.createImage());
                this.findCtrl(360009).setText("\u9884\u89c8");
                PacketHelper.sendPacket(1130, (byte) 52, this.selectedPet.getTypeId());
                GameScreen.beginLoading(true, false);
            }
        }
        return true;
    }

    @Override
    protected final void onInit() {
        // Labels the tabs and buttons, then binds every control field by id; until this runs those
        // fields are null and the other methods would throw.
        this.setTitle("\u5ba0\u7269\u8fdb\u5316");
        this.findCtrl(360001).setText("\u8fdb\u5316\u524d");
        this.findCtrl(360002).setText("\u8fdb\u5316\u540e");
        this.findCtrl(360017).setText("\u8fdb\u5316\u6750\u6599");
        this.findCtrl(360008).setText("\u8fdb\u5316");
        this.findCtrl(360009).setText("\u9884\u89c8");
        ((UiLabel) this.findCtrl(360018)).addStyle(2);
        this.petSlot = (UiLabel) this.findCtrl(360003);
        this.itemSlot = (UiLabel) this.findCtrl(360004);
        this.stoneSlot = (UiLabel) this.findCtrl(360016);
        this.stoneSlot.setIcon(new Sprite(250000));
        this.petSlot.setSprites(new Sprite(2260550), new Sprite(2261050));
        this.petSlot.addStyle(4096);
        this.itemSlot.setSprites(new Sprite(2260550), new Sprite(2261050));
        this.itemSlot.addStyle(4096);
        this.conditionLog = (ItemList) this.findCtrl(360010);
        this.materialLog = (ItemList) this.findCtrl(360011);
        this.infoLog = (ItemList) this.findCtrl(360013);
        this.infoLog.addStyle(2);
        this.infoLog.initTimers();
        this.attributeLog = (ItemList) this.findCtrl(360014);
        this.showInputPopup();
    }

    @Override
    public final void onDialogResult(int index) {
        // Index 0 sends subcommand 53 with the pet's type id and the material's slotX, both
        // checked non-null by the evolve button before it opened the window; other indices do
        // nothing.
        switch (index) {
            case 0: {
                PacketHelper.sendPacket(1130, (byte) 53, this.selectedPet.getTypeId(), this.targetPet.slotX);
            }
        }
    }
}
