/*
 * Fills the character info page from the player singleton: a label–colon–value summary grid, an
 * attribute grid, a grid of pet registry icons and a menu of four buttons. onInit builds the fixed
 * labels, sprites and styles once and then calls fillAttributes, fillSummary and fillRanks;
 * refreshView calls the three fill methods again. The shared rankShift and rankCells fields keep
 * the rank grid centred across repeated fills. onEvent sends the menu button ids to other panels,
 * and onCtrlFocus shows an entry's tip text while the rank grid has focus.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import app.net.Timeout;
import app.net.Value;

import javax.microedition.lcdui.Graphics;

import pmsj.work.tables.Sprite;
import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class RoleInfoScreen extends CtrlContainer {

    // Page section component ID groups
    final private int summaryId = 8018, rankId = 8019;

    final private int attrId = 8002;

    final private int menuId = 8004;

    final private int helpId = 8014, titleId = 8015, rankTitleId = 8023;

    final private int levelId = 8016;

    final private int tabBaseId = 8047, footerBaseId = 8024, auxIdA = 8025, auxIdB = 8026,
            auxIdC = 8027;

    //~ Instance fields ------------------------------------------------------------------------------------------------

    final private int categoryId = 8001;

    /**
     * Taken once, when the screen is constructed, and used by every fill method.
     */
    final private game.work.skill.PlayerActor player = game.work.skill.PlayerActor.getInstance();

    /**
     * Scratch label reused by loops that create one label per cell.
     */
    private UiLabel tempItem;

    private GridWidget summaryList, rankList, attrList;

    private ItemList helpPanel;

    private UiLabel titleItem, levelItem, rankTitleItem;

    private GridWidget categoryList;

    private UiLabel menuItem;

    /**
     * Started for 3000 ms whenever a rank entry's tips are shown.
     */
    private Timeout timer = new Timeout();

    /**
     * Shared by onInit and fillSummary; each user clears it with setLength(0) so the next one
     * starts empty.
     */
    private StringBuffer textBuffer = new StringBuffer();

    /**
     * One flag per attribute cell, set to 1 on the value cells and passed to setBarImages.
     */
    private int[] attrFlags;

    /**
     * Horizontal offset last added to rankList.posX; it is subtracted before a new offset is
     * applied, so repeated fills do not drift.
     */
    private int rankShift;

    /**
     * Rank grid cell count captured in onInit, before onCtrlFocus resizes the grid to the registry
     * size.
     */
    private int rankCells;

    /**
     * Each registry entry is a Value array: [0] picks the icon frame, [1] is the number shown on
     * label control 8047+i, and [2] is the tip text used in onCtrlFocus.
     */
    private void fillRanks() {
        Sprite valueSprite = new Sprite(1412626);

        for (int i = 0; i < game.work.skill.PetRegistry.entries.size(); i++) {
            // entry 3 is not shown; entry 4 takes its cell
            if (i == 3)
                continue;
            Value[] entryData = (Value[]) game.work.skill.PetRegistry.entries
                    .elementAt(i);

            ((UiLabel) findCtrl(8047 + i))
                    .setLabel(String.valueOf(entryData[1].intValue()), 12, 1);
            UiLabel valueLabel = new UiLabel("", 0,0);
            valueLabel.setIcon(valueSprite);

            // Entries whose value is above zero get the first sprite, and zero or negative values
            // get the second.
            int itemIcon = entryData[1].intValue() > 0 ? 3713030 : 3723030;

            valueLabel.setIcon(
                    new Sprite(itemIcon, entryData[0].intValue()));

            // Entry 3 is skipped, so entry 4 moves back one cell; entries past 4 keep cell i,
            // which leaves cell 4 empty.
            if (i == 4) {
                rankList.setCell(valueLabel, i - 1);
            } else {
                rankList.setCell(valueLabel, i);
            }
        }

        // Integer division drops odd halves: with 7 cells and 4 entries, (7-4)/2 = 1, giving a
        // shift of 20; with 4 entries in 4 cells the shift is 0.
        final int shift = (rankCells
                - game.work.skill.PetRegistry.entries.size()) / 2 * 20;
        rankList.posX = (short)(rankList.posX - rankShift + shift);
        rankShift = shift;
    }

    /**
     * Fills the value column of the category grid and cell 2 of the summary grid from player
     * slots.
     */
    private void fillSummary() {
        String albumId = player.getSlotText((byte) 10);

        // An empty slot 10 text is shown as "无".
        if (albumId.equals("")) {
            albumId = "无";
        }

        StringBuffer rankBuffer = new StringBuffer();
        int rankPosition = player.getSlotWidth((byte) 84);

        // A slot 84 value of 0 means no position, and the not-ranked text is shown.
        if (rankPosition == 0) {
            rankBuffer.append("*0未上榜");
        } else {
            rankBuffer.append("*0第");
            rankBuffer.append(rankPosition + "名");
        }

        String[] summaryLabels = {
                player.getSectName(), "" + player.getSlotWidth((byte) 11),
                rankBuffer.toString(), player.getSlotText((byte) 79),
                player.getSlotText((byte) 54), "" + player.getPower(),
                albumId
        };

        // Cells come in threes (label, colon, value), and only value cells are filled here: cell 2
        // gets entry 0 and cell 5 gets entry 1 (slot 11). Each value index stays within the seven
        // entries only while the grid has at most 23 cells.
        for (int i = 0; i < categoryList.getCellCount(); i++) {
            if (i % 3 == 2) {
                categoryList.createLabel(i, summaryLabels[(i - 2) / 3]);
            }
        }

        // Slots 77 and 78 are shown as "a/b" in summary cell 2, after the label and colon set up
        // in onInit.
        textBuffer.append(player.getSlotWidth((byte) 77));
        textBuffer.append("/");
        textBuffer.append(player.getSlotWidth((byte) 78));

        summaryList.createLabel(2, textBuffer.toString());

        textBuffer.setLength(0);
    }

    /**
     * Looks the attribute grid up again and reallocates attrFlags on every call, so the flags
     * always match the current cell count.
     */
    private void fillAttributes() {
        int[] primaryValues = {
                player.getSlotWidth((byte) 55), player.getSlotWidth((byte) 52),
                player.getSlotWidth((byte) 57), player.getSlotWidth((byte) 49),
                player.getSlotWidth((byte) 82), player.getSlotWidth((byte) 81)
        };

        int[] secondaryValues = {
                player.getSlotWidth((byte) 56), player.getSlotWidth((byte) 58),
                player.getSlotWidth((byte) 83)
        };

        String[] attrNames = {
                "体力值","仙晶", "活力值","仙石","神炼值",
      "斗胜值"
        };
        attrList = (GridWidget) findCtrl(attrId);
        attrFlags = new int[attrList.getCellCount()];
        int sepIndex = 0;

        // Even cells hold the name attrNames[i/2] and odd cells the value primaryValues[i/2]; both
        // arrays have six entries, so the grid may have at most 12 cells.
        for (int i = 0; i < attrList.getCellCount(); i++) {
            if ((i % 2) == 0) {
                tempItem = new UiLabel("", 0);
                tempItem.setLabel(attrNames[i / 2], 0, 2);
            } else if ((i % 2) == 1) {
                attrFlags[i] = 1;
                tempItem = new UiLabel("", 0);

                // Cells 1, 5 and 9 show a pair and use secondaryValues in order: cell 5 shows slot
                // 57, a "/", then slot 58. Cells 3, 7 and 11 show a single value.
                if ( (i % 4) == 1 ) {
                    tempItem.setLabel(
                            primaryValues[i / 2] + "/" + secondaryValues[sepIndex],
                            7, 0);
                    sepIndex++;
                } else {
                    tempItem.setLabel("" + primaryValues[i / 2], 7, 0);
                }
            }
            attrList.setCell(tempItem, i);
            attrList.setBarImages(null, null, attrFlags);
            attrList.addStyle(65536);
        }
    }

    @Override
    public final void onInputPopupShown() {
        // The underscores and *n markers are passed through unchanged for the status bar.
        UiManager.getInstance().setStatusText("*5善恶值：_*91、主动PK其他玩家会降低10点善恶值，杀死其他玩家会降低10点善恶值_*92、善恶值低于900会触发*5天罚*9，会遭遇天兵天将追捕_*93、死于天罚者会提高丢失*5金钱*9和*5经验*9，甚至降低*5技能等级_*94、因天罚死亡（死亡时善恶值低于900），会被关进监狱_*95、通过劫狱或者交赎金可离开监狱，劫狱死亡按*5正常死亡*9计算，被关押的玩家每分钟恢复5点善恶值_*5人气值_*91、每在线1小时可增加1点人气，每次死亡减少1点人气_*5活力值_*91、炼药、酿酒会消耗活力值_*92、每在线10分钟自动增长2点活力值_*5体力值_*91、体力值可以用来采集草药和矿石_*92、人物1级初始体力上限值为10，每升1级增加10点总共可以升99级，升级可达到体力值上限值为1000_*93、每小时增加1点体力值_*5神炼值：_*91.一创建角色就能获得300点神炼值，拥有神炼值就可以做神炼值任务，只要消耗一些神炼值就可以领取神炼值任务。_*92.玩家每天零点时可获得100点神炼值，神炼值上限为300点。_*93.神炼值任务奖励丰富经验_*5悟修_*91、吃人物经验丹会增加1点悟修值_*92、上限值为5，当玩家的悟修值为5时就处于悟修状态，将无法进行会增加悟修值事件的操作，比如吃人物经验丹_*93、隔天后悟修清零 _  _  _");
    }

    /**
     * Left empty, so this screen draws nothing for the soft keys.
     */
    @Override
    public final void drawSoftKeys(Graphics g, int offsetX, int offsetY) {
    }

    @Override
    public final void refreshView() {
        // Refresh runs in a different order from onInit and does not clear the rank grid before
        // fillRanks.
        fillSummary();
        fillAttributes();
        fillRanks();
    }

    @Override
    protected final void onEvent(UiComponent comp) {
        // The cases match the four menu labels created in onInit (ids 8004 to 8007); any other
        // group id is ignored.
        switch (comp.groupId) {
            case 8004:
                UiManager.getInstance().getPanel(322).setScrollIndex(1);

                return;

            case 8005:
                UiManager.getInstance().getPanel(358);

                // This case opens panel 358 and also sends packet 1039 with byte 1.
                PacketHelper.sendPacket(1039, (byte) 1);

                return;

            case 8006:
                UiManager.getInstance().getPanel(334);

                return;

            case 8007:
                UiManager.getInstance().getPanel(321);

                return;
        }
    }

    @Override
    protected final void onInit() {

        rankList = (GridWidget) findCtrl(rankId);
        // rankCells must be read here, before onCtrlFocus changes the count, because fillRanks
        // centres against it.
        rankList.setCellCount(rankList.getCellCount());
        rankCells = rankList.getCellCount();

        this.addStyle2(8);
        this.addStyle2(16);
        this.addStyle2(512);
        helpPanel = (ItemList) findCtrl(helpId);
        helpPanel.setDefaultColors();
        helpPanel.addStyle(2);

        titleItem = (UiLabel) findCtrl(titleId);
        titleItem.setSprites(new Sprite(1130000), new Sprite(1140000));
        titleItem.addStyle(4096);

        // The title takes the player's text through the shared buffer, which is then emptied for
        // fillSummary.
        textBuffer.append(player.getText());
        titleItem.setText(textBuffer.toString());
        textBuffer.setLength(0);

        rankTitleItem = (UiLabel) findCtrl(rankTitleId);
        rankTitleItem.setIcon(new Sprite(1170000));
        rankTitleItem.setIcon(player.getIcon());
        rankTitleItem.setAnchor(16);

        levelItem = (UiLabel) findCtrl(levelId);
        levelItem.setIcon(new Sprite(1370000+player.getSlotWidth( (byte) 39)));

        String[] categoryLabels = {
                "门派", "等级", "斗法", "师傅",
                "配偶", "善恶", "帮派","悟修"
        };

        categoryList = (GridWidget) findCtrl(categoryId);

        // This sets the label and colon of each group of three; fillSummary fills the third cell.
        // categoryLabels[i/3] needs at most 24 cells.
        for (int i = 0; i < categoryList.getCellCount(); i++) {
            if ((i % 3) == 0) {
                tempItem = new UiLabel("", 0);
                tempItem.setLabel(categoryLabels[i / 3], 0, 3);
                categoryList.setCell(tempItem, i);
            } else if ((i % 3) == 1) {
                tempItem = new UiLabel("", 0);
                tempItem.setLabel("：", 1, 0);
                categoryList.setCell(tempItem, i);
            }
        }

        // The summary grid reuses categoryLabels[7] as its label, and fillSummary writes its value
        // into cell 2.
        summaryList = (GridWidget) findCtrl(summaryId);
        tempItem = new UiLabel("", 0);
        tempItem.setLabel(categoryLabels[7], 0, 3);
        summaryList.setCell(tempItem, 0);
        tempItem = new UiLabel("", 0);
        tempItem.setLabel("：", 8, 0);
        summaryList.setCell(tempItem, 1);

        // Attributes and summary are filled before the rank grid is cleared, and fillRanks runs
        // last.
        fillAttributes();
        fillSummary();
        rankList.clearCells();
        fillRanks();
        categoryList.addStyle(512);

        String[] menuLabels = { "声望系统", "人物神通", "成就系统", "人物状态" };
        Sprite iconLeft = new Sprite(1936034, 0);
        Sprite iconRight = new Sprite(1932034, 0);
        Sprite footerSprite = new Sprite(2341229);
        Sprite tabSprite = new Sprite(2341029);

        // Footer controls 8024 to 8026 share one sprite pair.
        for (int i = 0; i < 3; i++) {
            UiLabel footerLabel = (UiLabel) findCtrl(footerBaseId + i);
            footerLabel.setSprites(footerSprite, tabSprite);
            footerLabel.addStyle(4096);
        }

        // Menu controls are menuId+0 to menuId+3, the same ids handled in onEvent.
        for (int i = 0; i < 4; i++) {
            menuItem = (UiLabel) findCtrl(menuId + i);
            menuItem.setSprites(iconLeft, iconRight);
            menuItem.setLabel(menuLabels[i], 0, 3);
            menuItem.addStyle(4096);
        }
    }

    /**
     * Tips are cleared on every focus change, so they stay visible only while a valid rank cell is
     * focused.
     */
    @Override
    protected final void onCtrlFocus(UiComponent comp) {
        setTips(null);
        // This shrinks the rank grid to the registry size; onInit had saved the original count in
        // rankCells beforehand.
        rankList.setCellCount(game.work.skill.PetRegistry.entries.size());

        // The cursor must be between 0 and size-1 before it is used as an index.
        if ((comp.groupId == rankId) && (rankList.getCursor() >= 0)
                && (rankList.getCursor() <= (game.work.skill.PetRegistry.entries.size() - 1))) {
            Value[] currentEntry;

            // cell 3 shows entry 4
            if ((rankList.getCursor() == 3)) {
                currentEntry = (Value[]) game.work.skill.PetRegistry.entries
                        .elementAt(rankList.getCursor() + 1);
            } else {
                currentEntry = (Value[]) game.work.skill.PetRegistry.entries
                        .elementAt(rankList.getCursor());
            }

            // Tips show for values of 0 or more, while fillRanks treats only values above 0 as the
            // first icon.
            if (currentEntry[1].intValue() >= 0) {
                timer.start(3000);
                // Tip text is split on "_" into separate lines.
                setTips(CommonUtil.split(currentEntry[2].toString(), "_"));
            }
        }
    }

}
