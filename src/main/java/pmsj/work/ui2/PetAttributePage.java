/*
 * Lets the player spread a pet's unspent attribute points over its attributes and send the result
 * to the server. onInit binds the widgets and must run first. Each refreshView takes the pet from
 * the parent TabbedPartyMenu and fills the stat grid and attrList. attrList gives each attribute
 * four cells: name, decrement, total and increment. Pending points sit in pointPool with one
 * counter per attribute. Selecting a decrement or increment cell changes pointPool, then
 * prepareScroll redraws the totals and refreshPointRows redraws the icons and the remaining count.
 * Saving sends five counters and clears them.
 */
package pmsj.work.ui2;

import app.net.IntValue;
import app.net.ShortParam;
import javax.microedition.lcdui.Graphics;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.Station;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class PetAttributePage extends CtrlContainer
{
    private ItemList portraitView;
    private ItemList nameView;
    private UiLabel statusText;
    private UiLabel saveButton;
    private GridWidget statGrid;
    private GridWidget attrList;
    private GridWidget pointsList;
    /**
     * Pet read from the parent on the last refreshView; prepareScroll takes base stat values from
     * it, so it must be non-null before any redraw.
     */
    private Station pet;
    /**
     * Cell count of attrList, taken in onInit; each attribute uses four consecutive cells, so cell
     * i belongs to attribute i / 4.
     */
    private int attrCount;
    private final int portraitId = 137001;
    private final int nameId = 137002;
    private final int statusId = 137003;
    private final int infoListId = 137004;
    private final int attrListId = 137005;
    private final int pointsListId = 137006;
    private final int attrRowBaseId = 137011;
    private final int footerRowId = 137016;
    private final int saveButtonId = 137009;
    /**
     * Pending, unsaved points per attribute: values[k] holds the points added to attribute k, and
     * the pool is cleared after a save.
     */
    private CounterArray pointPool = new CounterArray();
    /**
     * Starts true; only visibleTop clears it, and nothing in this class sets it back.
     */
    private boolean editable = true;
    /**
     * Frames 0 and 1 mark the increment cells by whether points remain; frames 2 and 3 mark the
     * decrement cells by whether an attribute holds pending points.
     */
    private Sprite availableIcon = new Sprite(1242020, 0);
    private Sprite unavailableIcon = new Sprite(1242020, 1);
    private Sprite positiveIcon = new Sprite(1242020, 2);
    private Sprite negativeIcon = new Sprite(1242020, 3);

    /**
     * Rebuilds the remaining-points row and the icons of the increment and decrement cells from
     * pointPool; it reads the top pet through topFocusCtrl, so the parent must hold a pet.
     */
    private void refreshPointRows()
    {
        short[] allocated = this.pointPool.values;
        // pointPool works out the points still free from the pet's slot 37 value; this one figure
        // drives every increment icon below.
        int remaining = this.pointPool.getRemaining(this.topFocusCtrl().getSlotWidth((byte)37));
        UiLabel title = new UiLabel("", 0, 0);
        title.setLabel("\u5269\u4f59\u70b9\u6570:", 0, 2);
        this.pointsList.setCell(title, 0);
        UiLabel value = new UiLabel("", 0, 0);
        value.setLabel("" + remaining, 7, 1);
        this.pointsList.setCell(value, 1);
        this.pointsList.setBarImages((Sprite)null, (Sprite)null, new int[] {0, 1});
        this.pointsList.addStyle(65536);

        // Only cells 1 and 3 of each group change here; the name and total cells are left to
        // refreshView and prepareScroll.
        for (int index = 0; index < this.attrCount; ++index)
        {
            if (index % 4 == 1)
            {
                UiLabel label = new UiLabel("", 17, 17);

                // For cell 5, which is attribute 1, the positive icon shows when values[1] is
                // above zero, so a decrement cell looks active only when there is something to
                // take back.
                if (allocated[index / 4] > 0)
                {
                    label.setCenterIcon(this.positiveIcon);
                }
                else
                {
                    label.setCenterIcon(this.negativeIcon);
                }

                label.addStyle(262144);
                this.attrList.setCell(label, index);
            }
            else if (index % 4 == 3)
            {
                UiLabel label = new UiLabel("", 17, 17);

                if (remaining > 0)
                {
                    label.setCenterIcon(this.availableIcon);
                }
                else
                {
                    label.setCenterIcon(this.unavailableIcon);
                }

                label.addStyle(262144);
                this.attrList.setCell(label, index);
            }
        }
    }

    /**
     * The parent must be a TabbedPartyMenu or the cast throws; with no parent the result is null.
     */
    private Station topFocusCtrl()
    {
        TabbedPartyMenu panel = (TabbedPartyMenu)this.parent;
        return panel == null ? null : panel.visibleTop();
    }

    /**
     * Rewrites the total cell of each attribute, then calls refreshPointRows so totals and icons
     * always change together.
     */
    private void prepareScroll()
    {
        short[] allocated = this.pointPool.values;
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < this.attrCount; ++i)
        {
            if (i % 4 == 2)
            {
                // Cell 2 of group k maps to stat code k + 32, so cell 6 is attribute 1 and code
                // 33.
                byte statCode = (byte)(i / 4 + 32);
                int total = this.pet.getSlotWidth(statCode) + allocated[i / 4];
                UiLabel label = new UiLabel("", 0, 0);

                // The prefix marks a total raised by pending points: base 20 with 3 pending gives
                // "_9*23", and with none gives "20".
                if (total > this.pet.getSlotWidth(statCode))
                {
                    buffer.append("_9*");
                }

                buffer.append(total);
                label.setLabel(buffer.toString(), 7, 1);
                this.attrList.setCell(label, i);
                // Clearing the buffer keeps one row's text out of the next.
                buffer.setLength(0);
            }
        }

        this.refreshPointRows();
    }

    /**
     * Puts a fixed help text in the status bar when the popup opens.
     */
    @Override
    public final void onInputPopupShown()
    {
        UiManager.getInstance().setStatusText("*4\u3010\u5ba0\u7269\u5c5e\u6027\u3011_*5\u529b\u91cf\uff1a_*9\u5f71\u54cd\u7269\u653b\uff0c\u7269\u9632\uff0c\u901f\u5ea6\u3002_*5\u8010\u529b\uff1a_*9\u5f71\u54cd\u751f\u547d\u4e0a\u9650\uff0c\u901f\u5ea6\uff0c\u7269\u9632\uff0c\u6cd5\u9632\u3002_*5\u667a\u529b\uff1a_*9\u5f71\u54cd\u6cd5\u529b\u4e0a\u9650\uff0c\u6cd5\u653b\uff0c\u6cd5\u9632\u3002_*5\u7cbe\u795e\uff1a_*9\u5f71\u54cd\u6cd5\u529b\u4e0a\u9650\uff0c\u6cd5\u653b\uff0c\u6cd5\u9632\uff0c\u901f\u5ea6\u3002_*5\u654f\u6377\uff1a_*9\u5f71\u54cd\u7269\u653b\uff0c\u7269\u9632\uff0c\u901f\u5ea6\u3002_*5\u5269\u4f59\u70b9\u6570\uff1a_*9\u5ba0\u7269\u6bcf\u6b21\u5347\u7ea7\u90fd\u4f1a\u83b7\u5f97\u4e94\u70b9\u5269\u4f59\u70b9\u6570\uff0c\u53ef\u81ea\u7531\u5206\u914d\u5230\u529b\u91cf\u3001\u8010\u529b\u3001\u667a\u529b\u3001\u7cbe\u795e\u3001\u654f\u6377\u3002");
    }

    /**
     * Left empty so this page draws no soft keys.
     */
    @Override
    public final void drawSoftKeys(Graphics g, int x, int y)
    {
    }

    /**
     * Only selections in attrList, group 137005, act; the cursor's place in its four-cell group
     * picks increment or decrement.
     */
    @Override
    protected final void onCtrlSelected(UiComponent ctrl)
    {
        switch (ctrl.groupId)
        {
            case 137005:
                if (!this.editable)
                {
                    UiManager.getInstance().createTextPanel("\u5f53\u524d\u6a21\u5f0f\u4e0b\uff0c\u65e0\u6cd5\u64cd\u4f5c\uff01");
                }
                else
                {
                    int cursor = this.attrList.getCursor();

                    // Increment cell: adds a point only if the pet has unspent points and
                    // pointPool still reports some free, so cursor 7 adds to attribute 1.
                    if (cursor % 4 == 3)
                    {
                        int points = this.topFocusCtrl().getSlotWidth((byte)37);
                        int attr;

                        if (points > 0 && this.pointPool.getRemaining(points) > 0)
                        {
                            attr = this.attrList.getCursor() / 4;
                            this.pointPool.increment(attr);
                            this.prepareScroll();
                        }
                    }
                    else if (cursor % 4 == 1)
                    {
                        // Decrement cell: cursor 5 takes a point back from attribute 1, but only
                        // when that attribute holds pending points, so no counter goes below zero.
                        int attr = this.attrList.getCursor() / 4;

                        if (this.pointPool.getCount(attr) > 0)
                        {
                            this.pointPool.decrement(attr);
                            this.prepareScroll();
                        }
                    }
                }

            default:
        }
    }

    /**
     * Reloads the pet from the parent and redraws every cell; with no pet the widgets keep their
     * old content.
     */
    @Override
    public final void refreshView()
    {
        this.pet = this.topFocusCtrl();

        if (this.pet != null)
        {
            this.nameView.toggleCenteredText(this.pet.getSlotText((byte)79));
            this.statusText.setBadgeRenderer(this.pet.getImage());
            String[] labels = new String[] {"\u751f\u547d", "\u6cd5\u529b", "\u7269\u653b", "\u6cd5\u653b", "\u7269\u9632", "\u6cd5\u9632", "\u901f\u5ea6"};
            // Each entry pairs with the label at the same index; the first two are current/maximum
            // pairs.
            String[] values = new String[] {this.pet.getSlotWidth((byte)38) + "/" + this.pet.getSlotWidth((byte)39), this.pet.getSlotWidth((byte)40) + "/" + this.pet.getSlotWidth((byte)41), "" + this.pet.getSlotWidth((byte)42), "" + this.pet.getSlotWidth((byte)43), "" + this.pet.getSlotWidth((byte)44), "" + this.pet.getSlotWidth((byte)45), "" + this.pet.getSlotWidth((byte)46)};
            this.statGrid.addStyle(512);
            int i;
            UiLabel label;
            // Even cells get a label and odd cells its value, so cells 2 and 3 show labels[1] and
            // values[1]; with seven entries per array, the grid may hold at most 14 cells.
            for (i = 0; i < this.statGrid.getCellCount(); ++i)
            {
                label = new UiLabel("", 0, 0);

                if (i % 2 == 0)
                {
                    label.setLabel(labels[i / 2], 0, 3);
                }
                else
                {
                    label.setLabel(values[i / 2], 7, 1);
                }

                this.statGrid.setCell(label, i);
            }

            for (i = 0; i < this.attrCount; ++i)
            {
                if (i % 4 == 0)
                {
                    label = new UiLabel("", 0, 0);
                    // Names start at ATTR_NAMES index 1, so attribute 0 shows the second entry.
                    label.setLabel(GameConstants.ATTR_NAMES[i / 4 + 1], 0, 3);
                    this.attrList.setCell(label, i);
                }
            }

            // Totals and icons depend on both pointPool and the new pet, so they are drawn last.
            this.prepareScroll();
        }
    }

    /**
     * Handles the save button, group 137009.
     */
    @Override
    protected final void onEvent(UiComponent item)
    {
        switch (item.groupId)
        {
            case 137009:
                if (!this.editable)
                {
                    UiManager.getInstance().createTextPanel("\u5f53\u524d\u6a21\u5f0f\u4e0b\uff0c\u65e0\u6cd5\u64cd\u4f5c\uff01");
                }
                else if (!this.pointPool.hasPositive())
                {
                    // Reached when no attribute holds pending points, so nothing is sent.
                    UiManager.getInstance().createTextPanel("\u5f53\u524d\u5e76\u672a\u5206\u914d\u5269\u4f59\u70b9\u6570\uff01");
                }
                else
                {
                    short[] allocated = this.pointPool.values;
                    // Sends the pet's type id, the constant 2, then the pending points of
                    // attributes 0 to 4 in order; pointPool.values must hold at least five
                    // entries.
                    PacketHelper.sendPacket(1128, new IntValue(this.topFocusCtrl().getTypeId()), new ShortParam((short)2), new ShortParam(allocated[0]), new ShortParam(allocated[1]), new ShortParam(allocated[2]), new ShortParam(allocated[3]), new ShortParam(allocated[4]));
                    GameScreen.beginLoading(true, false);
                    // Pending points are cleared right after sending, so a second save sends
                    // nothing until new points are added.
                    this.pointPool.reset();
                }

            default:
        }
    }

    /**
     * Binds every widget by id; refreshView and the selection handlers use these fields, so this
     * must run first.
     */
    @Override
    protected final void onInit()
    {
        this.addStyle2(8);
        this.addStyle2(16);
        this.saveButton = (UiLabel)this.findCtrl(137009);
        Sprite lightSprite = new Sprite(2341229);
        Sprite darkSprite = new Sprite(2341029);

        UiLabel label;

        UiLabel footer;

        // The five row labels, ids 137011 to 137015, share one pair of sprites.
        for (int index = 0; index < 5; ++index)
        {
            label = (UiLabel)this.findCtrl(137011 + index);
            label.setSprites(lightSprite, darkSprite);
            label.addStyle(4096);
        }

        footer = (UiLabel)this.findCtrl(137016);
        footer.setSprites(new Sprite(1910000), new Sprite(1920000));
        footer.addStyle(4096);
        this.saveButton.setSprites(new Sprite(1341328, 0), new Sprite(1341028, 0));
        this.saveButton.setLabel("\u4fdd\u5b58", 1, 3);
        this.statGrid = (GridWidget)this.findCtrl(137004);
        this.attrList = (GridWidget)this.findCtrl(137005);
        this.attrList.addStyle(1051648);
        // attrCount follows the layout's cell count rather than a fixed number.
        this.attrCount = this.attrList.getCellCount();
        this.pointsList = (GridWidget)this.findCtrl(137006);
        this.portraitView = (ItemList)this.findCtrl(137001);
        this.portraitView.setDefaultColors();
        this.portraitView.addStyle(2);
        this.nameView = (ItemList)this.findCtrl(137002);
        this.nameView.addStyle(2);
        this.statusText = (UiLabel)this.findCtrl(137003);
        this.statusText.setCenterIcon(new Sprite(1170000));
        this.statusText.shiftY(-5);
    }

    /**
     * Makes the page read-only: later selections and saves only show a notice.
     */
    public final void visibleTop()
    {
        this.editable = false;
    }
}
