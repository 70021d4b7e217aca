/*
 * Shows a pet's basic information in two two-column grids and offers one button that sends a
 * request about the pet to the server. onInit fills the header column of both grids and marks the
 * value cells of detailList through selectedFlags. refreshView then takes the pet from the parent
 * TabbedPartyMenu and fills the value columns. fillList writes one column of a grid and recreates
 * selectedFlags on each call, so the flags must be handed to detailList right after that list's
 * header fill. After visibleTop is called, the button only shows a notice.
 */
package pmsj.work.ui2;

import javax.microedition.lcdui.Graphics;
import game.work.main.GameController;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.Station;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class PetInfoPage extends CtrlContainer
{
    private ItemList portraitView;
    private ItemList nameView;
    private UiLabel statusText;
    private UiLabel fuseButton;
    private GridWidget infoList;
    private GridWidget detailList;
    private Station pet;
    /**
     * Per-cell flags for detailList, rebuilt on every fillList call.
     */
    private int[] selectedFlags;
    private final int portraitId = 141001;
    private final int nameId = 141002;
    private final int statusId = 141003;
    private final int infoListId = 141004;
    private final int detailListId = 141005;
    private final int fuseButtonId = 141007;
    private final int detailRowBaseId = 141008;
    /**
     * Cleared only by visibleTop; while false, the button shows a notice instead of sending.
     */
    private boolean editable = true;

    /**
     * Writes values[i / 2] into every cell whose column, i % 2, equals startIndex: 0 for headers
     * and 1 for values. With autoLabel it builds a UiLabel with the given align and style;
     * otherwise the grid builds its own label, with a leading space.
     */
    private void fillList(GridWidget list, String[] values, int startIndex, boolean enableSelection, int align, int style, boolean autoLabel)
    {
        // A fresh array on every call, so flags from an earlier fill are dropped.
        this.selectedFlags = new int[12];

        for (int i = 0; i < list.getCellCount(); ++i)
        {
            if (i % 2 == startIndex)
            {
                if (autoLabel)
                {
                    UiLabel label = new UiLabel("", 0, 0);
                    label.setLabel(values[i / 2], align, style);
                    list.setCell(label, i);

                    if (enableSelection)
                    {
                        // Marks the cell after each header, so header cell 2 sets flags[3]; with
                        // 12 entries, a grid filled this way may hold at most 11 cells.
                        this.selectedFlags[i + 1] = 1;
                    }
                }
                else
                {
                    // align and style are not used on this path.
                    list.createLabel(i, " " + values[i / 2]);
                }
            }
        }
    }

    /**
     * The parent must be a TabbedPartyMenu or the cast throws; with no parent the result is null,
     * and refreshView then does nothing.
     */
    private Station currentPet()
    {
        TabbedPartyMenu panel = (TabbedPartyMenu)this.parent;
        return panel == null ? null : panel.visibleTop();
    }

    @Override
    public final void onInputPopupShown()
    {
        UiManager.getInstance().setStatusText("*4\u3010\u5ba0\u7269\u57fa\u7840\u4fe1\u606f\u3011_*5\u7c7b\u578b\uff1a_*9\u5ba0\u7269\u7c7b\u578b\uff0c\u51712\u79cd\uff0c\u5206\u4e3a\u201c\u5b9d\u5b9d\u201d\u5ba0\u548c\u201c\u91ce\u751f\u201d\u5ba0\uff0c\u5b9d\u5b9d\u5ba0\u7684\u8d44\u8d28\u4e00\u822c\u90fd\u660e\u663e\u4f18\u4e8e\u91ce\u751f\u5ba0\u3002_*5\u54c1\u9636\uff1a_*9\u5ba0\u7269\u7684\u54c1\u9636\u4ee5\u8be5\u5ba0\u7269\u6240\u6709\u8d44\u8d28\u4e2d\u6700\u9ad8\u7684\u4e00\u9879\u4f5c\u4e3a\u8861\u91cf\u6807\u51c6\u3002_*9\u4f8b\u5982\uff1a\u67d0\u5ba0\u7269\u4f53\u8d44\u8d28\u6700\u9ad8\uff0c\u6570\u503c\u4e3a70\uff0c\u90a3\u4e48\u8be5\u5ba0\u7269\u54c1\u9636\u5c31\u662f7\u3002_*5\u987f\u609f\u70b9\uff1a_*9\u5ba0\u7269\u8fdb\u884c\u8d44\u8d28\u5408\u6210\uff0c\u7b49\u7ea7\u4f1a\u964d\u4e3a1\u7ea7\uff0c\u53ef\u901a\u8fc7\u987f\u609f\u4f7f\u5ba0\u7269\u7b49\u7ea7\u548c\u7ecf\u9a8c\u6062\u590d\u5230\u70bc\u5316\u524d\uff0c\u6bcf\u6b21\u987f\u609f\u6d88\u80171\u987f\u609f\u70b9\uff0c\u5ba0\u7269\u6bcf\u5347\u4e00\u7ea7\u53ef\u83b7\u5f971\u987f\u609f\u70b9\u3002_*5\u3010\u5ba0\u7269\u795e\u901a\u3011_*9\u5ba0\u7269\u795e\u901a\u7531\u5ba0\u7269\u7b49\u7ea7\u3001 \u5ba0\u7269\u54c1\u9636\u3001\u5ba0\u7269\u6392\u884c\u3001\u4eba\u7269\u52a0\u6210\u7ec4\u6210\u3002");
    }

    @Override
    public final void drawSoftKeys(Graphics g, int x, int y)
    {
    }

    @Override
    public final void refreshView()
    {
        this.pet = this.currentPet();

        if (this.pet != null)
        {
            this.nameView.toggleCenteredText(this.pet.getSlotText((byte)79));
            this.statusText.setBadgeRenderer(this.pet.getImage());
            // Slot 6 is scaled by 15/100 and rounded to nearest, so 70 gives (1050 + 50) / 100 =
            // 11 out of 15; zero or less shows a fixed text instead.
            String rankText = this.pet.getSlotWidth((byte)6) > 0 ? GameController.buildTiledString(5650513, (this.pet.getSlotWidth((byte)6) * 15 + 50) / 100, 15, 3, true) : "\u65e0";
            int kind = this.pet.getSlotWidth((byte)60);
            // Only slot values 1 and 0 have a text; any other value leaves the cell empty.
            String kindText = kind == 1 ? "\u5b9d\u5b9d" : (kind == 0 ? "\u91ce\u751f" : "");
            String[] infoLines = new String[] {this.pet.getSlotText((byte)3), this.pet.getSlotText((byte)79), kindText, "" + this.pet.getSlotWidth((byte)7), rankText, "" + this.pet.getSlotWidth((byte)78)};
            this.fillList(this.infoList, infoLines, 1, false, 0, 0, false);
            // Both are widened to long so exp * 100 cannot overflow an int.
            long exp = this.pet.getSlotWidth((byte)30);
            long expMax = this.pet.getSlotWidth((byte)31);
            // exp 250 of 1000 gives 25%; a maximum of zero or less shows 0% rather than dividing
            // by zero.
            String expPercent = (expMax > 0L ? (int)(exp * 100L / expMax) : 0) + "%";
            String valueText = this.pet.getSlotWidth((byte)76) + "/" + this.pet.getSlotWidth((byte)77);
            String[] detailLines = new String[] {"" + this.pet.getSlotWidth((byte)59), "" + this.pet.getSlotWidth((byte)73), expPercent, valueText};
            // This call also replaces selectedFlags with an empty array.
            this.fillList(this.detailList, detailLines, 1, false, 7, 1, true);
        }
    }

    @Override
    protected final void onEvent(UiComponent ctrl)
    {
        // Only the button with group 141007 acts.
        if (ctrl.groupId == 141007)
        {
            if (!this.editable)
            {
                UiManager.getInstance().createTextPanel("\u5f53\u524d\u6a21\u5f0f\u4e0b\uff0c\u65e0\u6cd5\u64cd\u4f5c\uff01");
            }
            else
            {
                // Sends the pet's type id with the constant 16, then starts the loading screen.
                PacketHelper.sendPacket(1130, (byte)16, this.currentPet().getTypeId());
                GameScreen.beginLoading(true, false);
            }
        }
    }

    /**
     * Binds widgets by id and fills the header columns; refreshView relies on infoList and
     * detailList being set here.
     */
    @Override
    protected final void onInit()
    {
        this.fuseButton = (UiLabel)this.findCtrl(141007);
        Sprite lightSprite = new Sprite(2341229);
        Sprite darkSprite = new Sprite(2341029);

        UiLabel label;

        // The three row labels, ids 141008 to 141010, share one pair of sprites.
        for (int index = 0; index < 3; ++index)
        {
            label = (UiLabel)this.findCtrl(141008 + index);
            label.setSprites(lightSprite, darkSprite);
            label.addStyle(4096);
        }

        this.fuseButton.setSprites(new Sprite(1936034, 0), new Sprite(1932034, 0));
        this.fuseButton.setLabel("\u987f\u609f", 1, 3);
        this.addStyle2(8);
        this.addStyle2(16);
        this.portraitView = (ItemList)this.findCtrl(141001);
        this.portraitView.setDefaultColors();
        this.portraitView.addStyle(2);
        this.nameView = (ItemList)this.findCtrl(141002);
        this.nameView.addStyle(2);
        this.statusText = (UiLabel)this.findCtrl(141003);
        this.statusText.setCenterIcon(new Sprite(1170000));
        this.statusText.shiftY(-5);
        String[] headers = new String[] {"_1*\u540d_0*\u79f0_1*", "_0*\u79cd_1*\u7c7b", "\u7c7b\u578b", "_0*\u7b49_1*\u7ea7", "\u54c1\u9636", "\u795e\u901a"};
        this.infoList = (GridWidget)this.findCtrl(141004);
        this.infoList.addStyle(512);
        // Headers go to column 0 with selection off, so no flags are set.
        this.fillList(this.infoList, headers, 0, false, 1, 2, true);
        String[] detailHeaders = new String[] {"\u5bff\u547d", "\u987f\u609f\u70b9", "\u7ecf\u9a8c", "\u609f\u4fee"};
        this.detailList = (GridWidget)this.findCtrl(141005);
        // Only this fill enables selection, which marks value cells 1, 3, 5 and 7.
        this.fillList(this.detailList, detailHeaders, 0, true, 0, 3, true);
        // Must follow the detailList fill directly, since any later fillList call replaces
        // selectedFlags.
        this.detailList.setBarImages((Sprite)null, (Sprite)null, this.selectedFlags);
        this.detailList.addStyle(65536);
    }

    /**
     * Makes the page read-only; nothing in this class sets editable back to true.
     */
    public final void visibleTop()
    {
        this.editable = false;
    }
}
