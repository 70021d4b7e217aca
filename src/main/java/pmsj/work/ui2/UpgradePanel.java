/*
 * Drives a dialog that upgrades or evolves a selected target item with a material item, with most
 * of its state set by server replies. The player picks a material from a filtered bag list;
 * canUseItem and the slot reply send a preview request, onPacket shows the preview and enables the
 * confirm button, and a confirmation dialog leads onDialogResult to send the final request.
 * selectedRecipe, selectedLevel, selectedItem and lastMessage are shared by these handlers:
 * visibleBottom clears the material and disables confirm, visibleTop redraws the icons, and
 * lastMessage restores the description after a cancel or unload. menuCount selects the mode used
 * for requests, while getStyle selects label and help text.
 */
package pmsj.work.ui2;

import app.map.Animation;
import java.util.Vector;
import game.work.main.GameController;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Entity;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * 骑乘升阶/进化面板。
 *
 * <p>模式 1 为升阶，模式 2 为进化 (按钮文字为"进化前/进化后")。
 * 选择目标与材料后向服务器发送请求，并根据服务器回包更新图标与说明文字。
 */
public final class UpgradePanel extends CtrlContainer {

    /** 左侧按钮 (显示所选物品图标) */
    private UiLabel leftButton;

    /** 右侧按钮 (显示结果图标) */
    private UiLabel rightButton;

    /** 材料物品格 (显示选中的材料, 点击打开选择器) */
    private UiLabel slotItem;

    /** 属性变化/升阶信息文本列表 (固定 ID=359013) */
    private ItemList infoText;

    /** 说明文字列表 (固定 ID=359014) */
    private ItemList descText;

    /** 当前选中的目标物品 */
    private Entity selectedRecipe;

    /** 结果图标编号 */
    private int selectedLevel;

    /** 当前选中的材料物品 */
    private Item selectedItem;

    // ===== 固定控件 ID =====
    private final int beforeBoxId = 359001;
    private final int afterBoxId = 359002;
    private final int leftBtnId = 359003;
    private final int rightBtnId = 359004;
    /**
     * slotId and confirmBtnId also serve as case labels in onEvent, where they are matched against
     * comp.groupId.
     */
    private final int confirmBtnId = 359008;
    private final int cancelBtnId = 359012;
    private final int infoTextId = 359013;
    private final int descTextId = 359014;
    private final int slotId = 359016;
    private final int costId = 359017;

    /** 升阶操作码 */
    private final byte modeUpgrade = 1;
    /** 进化操作码 */
    private final byte modeEvolve = 2;
    /** 最近一次服务器消息 (用于重置时恢复) */
    private String lastMessage = "";

    /** 在背包与已装备物品中按编号查找目标物品 */
    private static Entity handleKeyEvent(int key) {
        // Searches the bag first, then equipped items, and returns the first item whose slotX
        // equals key and whose slotY passes Item.isArmor. It returns null when nothing matches;
        // the icons then stay unchanged and the info rows stay empty.
        Vector bag = ItemBook.getBag();
        for (int i = 0; i < bag.size(); i++) {
            Item item = (Item) bag.elementAt(i);
            if (item.slotX == key && Item.isArmor(item.slotY)) return (Entity) item;
        }

        Vector equip = ItemBook.getEquipped();
        for (int i = 0; i < equip.size(); i++) {
            Item item = (Item) equip.elementAt(i);
            if (item.slotX == key && Item.isArmor(item.slotY)) return (Entity) item;
        }

        return null;
    }

    /** 显示物品信息；level 大于 0 时追加目标阶级名称 */
    private void showRecipeInfo(Entity recipe, int level) {
        // The list is cleared even for a null recipe, so a missing target leaves it empty.
        infoText.reset();
        if (recipe != null) {
            StringBuffer text = new StringBuffer();
            text.append(recipe.name).append(":").append(recipe.getSubtitle());

            if (level > 0) {
                text.append("*9").append(" → ");

                // 按物品类型选择名称表
                String[] cars = (Item.isArmor(recipe.slotY) && recipe.isSpecial()) ? GameConstants.beastRankNames : GameConstants.artifactRankNames;
                int idx = Item.getSlot(level);
                text.append(GameConstants.starLevelCodes[idx]).append(cars[idx]);
            }

            infoText.addTextRow(text.toString());
        }
    }

    /** 显示品阶与成功概率 */
    private void showRecipeResult(Entity recipe, int level, int chance) {
        // Builds two rows from one reused buffer: first name, kind and an optional target level,
        // then the chance. For example, level 5 and chance 50 append " → *35品阶" to the first row
        // and end the second with "*350%".
        infoText.reset();
        if (recipe != null) {
            StringBuffer text = new StringBuffer();

            text.append("*9").append(recipe.name).append(":").append(recipe.kind).append("品阶");

            if (level > 0) {
                text.append(" → ");
                text.append("*3").append(level).append("品阶");
            }

            infoText.addTextRow(text.toString());
            text.setLength(0);

            text.append("*9").append("成功概率:").append("*3").append(chance).append('%');
            infoText.addTextRow(text.toString());
        }
    }

    /** 打开材料选择器 (从背包中筛选符合当前模式的物品) */
    private void openMaterialPicker(byte mode) {
        // No picker opens until a target is selected.
        if (selectedRecipe == null) {
            return;
        }
        Vector bag = ItemBook.getBag();
        Vector candidates = new Vector(2);

        int count = bag.size();
        for (int i = 0; i < count; i++) {
            Item item = (Item) bag.elementAt(i);
            // Usable items and the material already in the slot are never offered.
            if (item.isUsable() || item == selectedItem) {
                continue;
            }

            // Upgrade mode accepts only codes inside one of two 17-value ranges, chosen by whether
            // the target isSpecial. A mode other than 1 or 2 applies neither filter.
            if (mode == modeUpgrade) {
                int level = item.slotY;
                boolean isSkyCar;
                if (!selectedRecipe.isSpecial()) {
                    isSkyCar = level >= 328700301 && level <= 328700317;
                } else {
                    isSkyCar = level >= 328700201 && level <= 328700217;
                }
                if (!isSkyCar) {
                    continue;
                }
            }

            if (mode == modeEvolve) {
                // Evolve mode needs an item code whose durability equals the target's posX and
                // whose last digit follows from the target's: a target ending 0 needs a material
                // ending 1, 2 needs 4, and 7 needs 8.
                boolean equivalent = Item.isItemCode(item.slotY)
                        && item.durability == selectedRecipe.posX
                        // 所需材料类型：2 对应 4，其余加 1
                        && (selectedRecipe.slotY % 10 == 2 ? 4 : selectedRecipe.slotY % 10 + 1) == item.slotY % 10;
                if (!equivalent) {
                    continue;
                }
            }

            candidates.addElement(item);
        }

        // The list panel opens even with no candidates; an empty one gets the pending message
        // "购买".
        TradePanel2 panel = UiManager.getInstance().createListPanel(this, candidates);
        if (panel != null && !panel.hasItems()) {
            panel.setPendingMessage("购买");
        }
    }

    /** 暂存选择目标和图标编号 */
    private void setSelection(Entity item, int key) {
        // Only stores the state; callers then refresh the icons with visibleTop.
        selectedRecipe = item;
        selectedLevel = key;
    }

    /** 根据目标和图标编号设置左右按钮图标 */
    private void visibleTop() {
        // With no target nothing changes. The right icon is updated only while rightButton is
        // visible: a positive selectedLevel builds its own layer, zero reuses the left one, and a
        // negative value leaves it as is.
        if (selectedRecipe != null) {
            Animation anim = GameController.buildLayer(selectedRecipe.cost);
            leftButton.setBadgeRenderer(anim);

            if (rightButton.isVisible()) {
                if (selectedLevel > 0) {
                    Animation newAnim = GameController.buildLayer(selectedLevel);
                    rightButton.setBadgeRenderer(newAnim);
                } else if (selectedLevel == 0) {
                    rightButton.setBadgeRenderer(anim);
                }
            }
        }
    }

    /** 清空材料格 + 禁用确认按钮 */
    private void visibleBottom() {
        // Confirm stays disabled until reply case 1 or 13 enables it again, so each cleared slot
        // needs a fresh server reply before confirming.
        selectedItem = null;
        slotItem.reset();
        UiComponent button = findCtrl(confirmBtnId);
        button.setFocusable(false);
    }

    /** 根据目标类型更新材料标签文字 (显示所需材料名称) */
    private void topFocusCtrl() {
        // In style 2 the last digit of the target's slotY picks the card name, e.g. 12 → "进神卡".
        // Styles other than 1 or 2 leave the label untouched while a target exists.
        UiComponent label = findCtrl(costId);
        if (selectedRecipe != null) {
            if (getStyle() == 1) {
                if (selectedRecipe.isSpecial()) {
                    label.setText("玄冥丹");
                } else {
                    label.setText("乾坤石");
                }
            } else if (getStyle() == 2) {
                int slot = selectedRecipe.slotY % 10;
                label.setText(slot == 0 ? "进灵卡" : (slot == 1 ? "进仙卡" : ((slot == 2 || slot == 3) ? "进神卡" : "材料")));
            }
        } else {
            label.setText("材料");
        }
    }

    @Override
    public final void onInputPopupShown() {
        // Styles other than 1 and 2 show no help text.
        if (getStyle() == 1) {
            UiManager.getInstance().setStatusText("*5\u3010\u5347\u9636\u8bf4\u660e\u3011_*5\u2460.*3\u5750\u9a91*9\u5347\u9636\u9700\u8981\u5347\u9636\u9053\u5177\uff1a*3\u7384\u51a5\u4e39*9\u3002_*5\u2461.*3\u98de\u5929*9\u5347\u9636\u9700\u8981\u5347\u9636\u9053\u5177\uff1a*3\u4e7e\u5764\u77f3*9\u3002_*5\u2462.*9\u58f0\u671b\u8fbe*31100*9\u6bcf\u5929\u53ef\u5728\u9f99\u864e\u5c71*3\u65ab\u7130\u7ae5\u5b50*9\u5904\u9886\u53d61\u4e2a\u5347\u9636\u9053\u5177\uff1b_*9\u51fb\u8d25BOSS\u3001\u4ed9\u7075\u5854\u602a\u7269\u4e5f\u6709\u51e0\u7387\u6389\u843d\u5347\u9636\u9053\u5177\uff1b_*9\u5546\u57ce\u5904\u4e5f\u53ef\u8d2d\u5f97\u5347\u9636\u9053\u5177\u3002_*5\u2463.*9\u4f7f\u7528\u9ad8\u4e8e\u6216\u7b49\u4e8e\u9a91\u4e58\u54c1\u9636\u7684\u5347\u9636\u9053\u5177\uff0c\u5347\u9636\u7684\u6210\u529f\u7387\u4e3a\uff1a*3100%*9\u3002_*5\u2464.*9\u4f7f\u7528\u4f4e\u4e8e\u9a91\u4e581\u9636\u7684\u5347\u9636\u9053\u5177\uff0c\u5347\u9636\u7684\u6210\u529f\u7387\u4e3a\uff1a*350%*9\u3002_*5\u2465.*9\u4f7f\u7528\u4f4e\u4e8e\u9a91\u4e582\u9636\u7684\u5347\u9636\u9053\u5177\uff0c\u5347\u9636\u7684\u6210\u529f\u7387\u4e3a\uff1a*325%*9\u3002_*5\u2466.*9\u53ef\u628a*3\u4f4e\u9636*9\u7384\u51a5\u4e39/\u4e7e\u5764\u77f3*3\u5408\u6210*9\u4e3a*3\u9ad8\u4e00\u9636*9\u7684\u3002");
        } else if (getStyle() == 2) {
            UiManager.getInstance().setStatusText("*5\u3010\u8fdb\u5316\u8bf4\u660e\u3011_*5\u2460.*3\u666e\u901a*9\u9a91\u4e58\u53ef\u8fdb\u5316\u4e3a*3\u7075\u517d/\u5668*9\u9a91\u4e58\uff0c\u9700\u8981\u8fdb\u5316\u9053\u5177\uff1a\u5bf9\u5e94\u7c7b\u578b\u7684*3\u8fdb\u7075\u5361*9\u3002_*5\u2461.*3\u7075\u517d/\u5668*9\u9a91\u4e58\u53ef\u8fdb\u5316\u4e3a*3\u4ed9\u517d/\u5668*9\u9a91\u4e58\uff0c\u9700\u8981\u8fdb\u5316\u9053\u5177\uff1a\u5bf9\u5e94\u7c7b\u578b\u7684*3\u8fdb\u4ed9\u5361*9\u3002_*5\u2462.*3\u4ed9\u517d/\u5668*9\u9a91\u4e58\u53ef\u8fdb\u5316\u4e3a*3\u795e\u517d/\u5668*9\u9a91\u4e58\uff0c\u9700\u8981\u8fdb\u5316\u9053\u5177\uff1a\u5bf9\u5e94\u7c7b\u578b\u7684*3\u8fdb\u795e\u5361*9\u3002_*5\u2463.*9\u58f0\u671b\u8fbe*36000*9\u53ef\u5728\u9f99\u864e\u5c71*3\u529f\u66f9\u4f7f\u8005*9\u5904\u8d2d\u5f97\u8fdb\u5316\u9053\u5177\uff1b\u5546\u57ce\u5904\u4e5f\u53ef\u8d2d\u5f97\u3002_*5\u2464.*9\u9700\u8981\u7b26\u5408\u6761\u4ef6\u7684\u8fdb\u5316\u9053\u5177\u624d\u80fd\u6210\u529f\u8fdb\u5316\uff1b_*9\u4f8b\u5982\uff1a*39\u9636\u666e\u901a\u7384\u9ec4*9\u8981\u8fdb\u5316\u4e3a*3\u7075\u517d\u7384\u9ec4*9\uff0c\u5c31\u9700\u8981*39\u9636\u7384\u9ec4\u8fdb\u7075\u5361*9\uff1b_*315\u9636\u4ed9\u517d\u7384\u9ec4*9\u8981\u8fdb\u5316\u4e3a*3\u795e\u517d\u7384\u9ec4*9\uff0c\u5c31\u9700\u8981*315\u9636\u7384\u9ec4\u8fdb\u795e\u5361*9\u2026\u2026");
        }
    }

    // 处理服务器回包
    @Override
    public final void onPacket(PacketHelper message) {
        // Byte 0 of the reply picks the case, and unknown codes are ignored. Cases 0, 3, 10 and 11
        // reselect the target from the int at offset 1 and store a new lastMessage; cases 2, 4 and
        // 12 only clear the material and restore lastMessage.
        switch (message.getByteAt(0)) {
            case 1:
                // Bytes 1 and 2 are the shown level and the success chance; the case enables
                // confirm and shows its own text without changing lastMessage.
                showRecipeResult(selectedRecipe, message.getByteAt(1), message.getByteAt(2));
                UiComponent button = findCtrl(confirmBtnId);
                button.setFocusable(true);
                descText.reset();
                descText.addIfFits(message.getStringAt(3));
                break;
            case 0:
                visibleBottom();

                Entity target = handleKeyEvent(message.getIntAt(1));
                // Level 0 makes visibleTop give the right button the same icon as the left.
                setSelection(target, 0);
                showRecipeResult(selectedRecipe, 0, 0);

                visibleTop();
                descText.reset();
                lastMessage = message.getStringAt(2);
                descText.addIfFits(lastMessage);
                topFocusCtrl();
                break;
            case 2:
            case 4:
                visibleBottom();
                // Level and chance 0 show the target row plus a 0% chance row.
                showRecipeResult(selectedRecipe, 0, 0);
                descText.reset();
                descText.addIfFits(lastMessage);
                break;
            case 5:
                // Fills the material by item id. In mode 1 it immediately requests a preview with
                // sub-op 1, as canUseItem does.
                Item item = ItemBook.findItem(message.getIntAt(1));
                if (item != null) {
                    selectedItem = item;
                    slotItem.setItem(item);
                    if (menuCount == 1) {
                        PacketHelper.sendPacket(1024, (byte) 1, selectedRecipe.slotX, item.slotX);
                    }
                }
                break;
            case 3:
                visibleBottom();

                Entity target2 = handleKeyEvent(message.getIntAt(1));
                setSelection(target2, 0);
                showRecipeResult(selectedRecipe, 0, 0);

                visibleTop();
                descText.reset();
                lastMessage = message.getStringAt(2);
                descText.addIfFits(lastMessage);

                // Does the same as case 0 except the cost label update, then asks the panel
                // registered under code 352 to replaceMount the new target and refreshes it only
                // when that returns true.
                MountPanel panel = (MountPanel) UiManager.getInstance().findByCode(352);
                if (panel != null && target2 != null) {
                    if (panel.replaceMount(target2)) panel.refreshView();
                }
                break;
            case 13:
                // Works like case 1 but leaves infoText untouched; the text is at offset 1.
                button = findCtrl(confirmBtnId);
                button.setFocusable(true);
                descText.reset();
                descText.addIfFits(message.getStringAt(1));
                break;
            case 10:
                visibleBottom();
                // Offset 3 is the icon code for the right button, offset 2 is the level passed to
                // showRecipeInfo, and the text is at offset 4.
                setSelection(handleKeyEvent(message.getIntAt(1)), message.getIntAt(3));
                showRecipeInfo(selectedRecipe, message.getIntAt(2));
                visibleTop();
                descText.reset();
                lastMessage = message.getStringAt(4);
                descText.addIfFits(lastMessage);
                topFocusCtrl();
                break;
            case 11:
                visibleBottom();

                // Same as case 10 without the cost label update, plus the same panel-352 refresh
                // as case 3.
                Entity target3 = handleKeyEvent(message.getIntAt(1));
                setSelection(target3, message.getIntAt(3));
                showRecipeInfo(selectedRecipe, message.getIntAt(2));
                visibleTop();
                descText.reset();
                lastMessage = message.getStringAt(4);
                descText.addIfFits(lastMessage);

                MountPanel panel2 = (MountPanel) UiManager.getInstance().findByCode(352);
                if (panel2 != null && target3 != null) {
                    if (panel2.replaceMount(target3)) panel2.refreshView();
                }

                break;
            case 12:
                visibleBottom();

                descText.reset();
                descText.addIfFits(lastMessage);
                break;
        }
    }

    @Override
    public final boolean canUseItem(Item item) {
        // The slot is filled only while it has focus, but a request goes out regardless: sub-op 13
        // in mode 2 and 1 in mode 1, each carrying the target's and the item's slotX. Returns true
        // in every case.
        if (slotId == getFocusId()) {
            selectedItem = item;
            slotItem.setItem(item);
        }

        if (menuCount == 2) {
            PacketHelper.sendPacket(1024, (byte) 13, selectedRecipe.slotX, item.slotX);
        } else if (menuCount == 1) {
            PacketHelper.sendPacket(1024, (byte) 1, selectedRecipe.slotX, item.slotX);
        }
        return true;
    }

    @Override
    protected final void onEvent(UiComponent comp) {
        switch (comp.groupId) {
            case slotId:
                // An empty slot (value 0) opens the picker directly; a filled one offers change,
                // view and unload through onMenuSelect.
                if (slotItem.getValue() == 0) {
                    openMaterialPicker((byte) menuCount);
                } else {
                    String[] options = new String[]{"更换", "查看", "卸下"};
                    UiManager.getInstance().showTipPanelDefault(options, this);
                }
                break;
            case confirmBtnId:
                if (selectedRecipe != null && selectedItem != null) {
                    // The dialog id equals the mode, and onDialogResult sends only when the result
                    // matches it.
                    if (1 == menuCount) {
                        UiManager.getInstance().createWindow("确认升阶？", 1, this);
                    } else if (2 == menuCount) {
                        UiManager.getInstance().createWindow("确认进化？", 2, this);
                    }
                }
                break;
        }
    }

    @Override
    public final boolean onMenuSelect(String text) {
        // Menu text is acted on only while the slot has focus; true is returned either way.
        if (getFocusId() == slotId) {
            if (text.equals("更换")) {
                if (menuCount == 1) {
                    openMaterialPicker(modeUpgrade);
                } else if (menuCount == 2) {
                    openMaterialPicker(modeEvolve);
                }
            } else if (text.equals("查看")) {
                if (slotItem.getValue() != 0) {
                    ServerPacketHandler.sendSelectUnit(slotItem.getValue());
                }
            } else if (text.equals("卸下")) {
                // Unload clears the slot and restores the last server message; only mode 1 also
                // resets the info rows to the base view.
                visibleBottom();

                descText.reset();
                descText.addIfFits(lastMessage);

                if (menuCount == 1) {
                    showRecipeResult(selectedRecipe, 0, 0);
                }
            }
        }
        return true;
    }

    @Override
    protected final void onInit() {
        // Every control field is bound here from the fixed IDs, and the other handlers dereference
        // them without null checks.
        leftButton = (UiLabel) findCtrl(leftBtnId);
        rightButton = (UiLabel) findCtrl(rightBtnId);
        slotItem = (UiLabel) findCtrl(slotId);
        slotItem.setIcon(new Sprite(250000));
        leftButton.addStyle(2);
        rightButton.addStyle(2);

        infoText = (ItemList) findCtrl(infoTextId);
        infoText.addStyle(2);
        descText = (ItemList) findCtrl(descTextId);
        descText.initTimers();

        showInputPopup();
    }

    @Override
    public final void onDialogResult(int result) {
        // Sends the final request only when both target and material are set: sub-op 3 when mode 1
        // gets result 1, and sub-op 11 when mode 2 gets result 2.
        if (selectedRecipe != null) {
            if (selectedItem != null) {
                if (1 == menuCount) {
                    if (result == 1) {
                        PacketHelper.sendPacket(1024, (byte) 3, selectedRecipe.slotX, selectedItem.slotX);
                    }
                } else if (2 == menuCount) {
                    if (result == 2) {
                        PacketHelper.sendPacket(1024, (byte) 11, selectedRecipe.slotX, selectedItem.slotX);
                    }
                }
            }
        }
    }

    @Override
    public final void setScrollIndex(int scrollIndex) {
        // Each mode switch disables confirm until a reply enables it.
        super.setScrollIndex(scrollIndex);
        UiComponent confirm = findCtrl(confirmBtnId);
        confirm.setFocusable(false);

        if (scrollIndex == 1) {
            // Mode 1 lays out a single row. On a 240-wide screen the left button sits at x 60 and
            // the slot at 140, and a 40-wide slot with a 30-wide cost label puts the centred label
            // at 145.
            leftButton.posX = (short) (GameScreen.screenWidth / 4);

            UiComponent label = findCtrl(beforeBoxId);
            label.posX = (short) leftButton.posX;
            slotItem.posX = (short) (leftButton.posX + 80);

            label = (UiLabel) findCtrl(costId);
            label.posX = (short) (slotItem.posX + ((slotItem.width - label.width) / 2));

            // Mode 1 has no result column and no cancel button.
            rightButton.setVisible(false);
            findCtrl(afterBoxId).setVisible(false);
            findCtrl(cancelBtnId).setVisible(false);

            findCtrl(confirmBtnId).setText("升阶");
            setTitle("升阶");
        } else if (scrollIndex == 2) {
            // Mode 2 only relabels the before and after boxes and the confirm button, then sets
            // the title.
            findCtrl(beforeBoxId).addStyle(8388608);
            findCtrl(beforeBoxId).setText("进化前");
            findCtrl(afterBoxId).addStyle(8388608);
            findCtrl(afterBoxId).setText("进化后");
            findCtrl(confirmBtnId).setText("进化");
            setTitle("进化");
        }
    }
}
