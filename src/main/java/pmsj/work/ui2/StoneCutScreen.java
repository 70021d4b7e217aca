/*
 * Runs a nine-cell grid of stones that the player can cut, with the result shown in a separate
 * grid. cutRecords holds one Value[] per cell at indexes 0 to 8, matching the grid cells, and
 * cutState records the cells cut through the menu. onInit finds the controls and fills nine
 * placeholder records. Sub-type 0 packets replace these with server data, and sub-type 1 packets
 * fill the result area. Picking a cell offers a cut unless it is already cut, and the cut action
 * marks it, redraws all nine cells and sends two 6000 requests.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.CommonUtil;
import app.net.IntValue;
import app.net.Value;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class StoneCutScreen extends CtrlContainer
{
    private ItemList messageBox;
    private GridWidget stoneGrid;
    private GridWidget resultGrid;
    private UiLabel topIcon;
    private UiLabel bottomIcon;
    private UiLabel stoneIcon;
    private ItemList nameLabel;
    private Vector cutRecords;
    private final int messageBoxId;
    private final int gridId;
    private final int resultGridId;
    private final int topIconId;
    private final int bottomIconId;
    private final int stoneIconId;
    private final int nameLabelId;
    /**
     * Nine flags indexed by grid cursor; 1 means the cell was cut through onMenuSelect.
     */
    private int[] cutState;
    
    public StoneCutScreen()
    {
        messageBoxId = 510001;
        gridId = 510002;
        resultGridId = 510003;
        topIconId = 510004;
        bottomIconId = 510005;
        stoneIconId = 510006;
        nameLabelId = 510007;
        cutState = new int[9];
    }
    
    /**
     * Builds one grid cell from a record; element 0, the cut flag, picks the sprite colour and,
     * when it is 1, makes the cell unfocusable.
     */
    private void fillCell(Value[] item, int cellIndex)
    {
        UiLabel lb = new UiLabel("", 0, 0);
        int color = 5813636;
        if (item[0].intValue() == 1)
        {
            color = 5823636;
        }
        if (item[0] != null)
        {
            Sprite stone = new Sprite(color, 0);
            if (item[0].intValue() == 1)
            {
                lb.setFocusable(false);
            }
            lb.addStyle(2);
            lb.setIcon(stone);
        }
        stoneGrid.setCell(lb, cellIndex);
    }
    
    private void fillInitialCells()
    {
        messageBox.addTextRow("\u6709\u4e00\u6b21\u514d\u8d39\u673a\u4f1a");
        messageBox.addStyle(8388608);
        for (int idx = 0; idx < 9; ++idx)
        {
            // Placeholder records hold a cut flag of 0, then 1, then twice the index.
            Value[] item = { new IntValue(0), new IntValue(1), new IntValue(idx + idx) };
            cutRecords.addElement(item);
            this.fillCell(item, idx);
        }
    }
    
    @Override
    public final void onPacket(final PacketHelper packet)
    {
        switch (packet.getByteAt(0))
        {
            case 0:
            {
                setTitle(packet.getStringAt(1));
                messageBox.setCentered(packet.getStringAt(2));
                // The values after four header entries are split into nine equal records. For
                // example, 31 entries give 3 values per cell, and cell 2 starts at 2 * 3 + 4 = 10.
                final int itemLen = (packet.entries.size() - 4) / 9;
                cutRecords.removeAllElements();
                for (int idx = 0; idx < 9; ++idx)
                {
                    Value[] item = CommonUtil.getItemRange(itemLen, idx * itemLen + 4, packet);
                    // The vector is cleared before the loop, so these records sit at indexes 0 to 8.
                    cutRecords.addElement(item);
                    this.fillCell(item, idx);
                }
                GameScreen.beginLoading(false, false);
                break;
            }
            case 1:
            {
                final UiLabel lb = new UiLabel("", 0, 0);
                final int cellValue = packet.getIntValueAt(1);
                // A value of 0 leaves the result area unchanged; any other value is decoded into
                // the result sprite, with the name taken from string 2.
                if (cellValue != 0)
                {
                    topIcon.setFocusable(true);
                    bottomIcon.setFocusable(true);
                    lb.setIcon(CommonUtil.decodeSprite(cellValue));
                    resultGrid.setCell(lb, 0);
                    resultGrid.setFocusable(true);
                    nameLabel.addTextRow(packet.getStringAt(2));
                    // The stone icon appears only when int 4 is 1.
                    if (packet.getIntValueAt(4) == 1)
                    {
                        stoneIcon.setVisible(true);
                    }
                }
                GameScreen.beginLoading(false, false);
                break;
            }
        }
    }
    
    @Override
    protected final void onEvent(final UiComponent sender)
    {
        switch (sender.groupId)
        {
            case 510002:
            {
                // The record at the cursor decides the reply: a cut cell gets a tip, and an uncut
                // cell gets the single action label handled in onMenuSelect.
                final Value[] item = (Value[]) cutRecords.elementAt(stoneGrid.getCursor());
                if (item[0].intValue() == 1)
                {
                    this.setTips(new String[] { "\u8be5\u79d8\u77f3\u5df2\u88ab\u5207\u5f00" });
                    break;
                }
                UiManager.getInstance().showTipPanelDefault(new String[] { "\u5207\u5f00" }, this);
                break;
            }
            case 510003:
            {
                UiManager.getInstance().showTipPanelDefault(new String[] { "\u67e5\u770b" }, this);
                break;
            }
            // The two icon controls send the same request, byte 1, while the stone icon sends byte
            // 0.
            case 510004:
            {
                PacketHelper.sendPacket(6000, (byte) 1);
                break;
            }
            case 510005:
            {
                PacketHelper.sendPacket(6000, (byte) 1);
                break;
            }
            case 510006:
            {
                PacketHelper.sendPacket(6000, (byte) 0);
                break;
            }
        }
    }
    
    @Override
    public final boolean onMenuSelect(String action)
    {
        if (action.equals("\u5207\u5f00"))
        {
            cutRecords.elementAt(stoneGrid.getCursor());
            nameLabel.reset();
            final UiLabel lb = new UiLabel("", 0, 0);
            // Fills the result area locally with sprite 301 and makes the icons focusable, as a
            // type-1 packet does.
            topIcon.setFocusable(true);
            bottomIcon.setFocusable(true);
            lb.setIcon(CommonUtil.decodeSprite(301));
            resultGrid.setCell(lb, 0);
            resultGrid.setFocusable(true);
            nameLabel.addTextRow("\u56fe\u6807");
            stoneIcon.setVisible(true);
            cutState[stoneGrid.getCursor()] = 1;
            final int[] cut = cutState;
            messageBox.reset();
            messageBox.appendLabel("\u6bcf\u6b21\u4f7f\u75282000", 30);
            // Rebuilds all nine records from cutState, so cells cut earlier stay marked. Records
            // loaded from a packet are replaced by three-value records.
            for (int idx = 0; idx < 9; ++idx)
            {
                final Value[] newItem = new Value[3];
                newItem[0] = new IntValue(0);
                if (cut[idx] == 1)
                {
                    newItem[0] = new IntValue(1);
                }
                newItem[1] = new IntValue(1);
                newItem[2] = new IntValue(idx + idx);
                // Each record replaces the one at the same index, so lookups at 0 to 8 see it.
                cutRecords.setElementAt(newItem, idx);
                this.fillCell(newItem, idx);
            }
            // Sends byte 1 and then byte 0, the same requests that the icons and the stone icon
            // send separately.
            PacketHelper.sendPacket(6000, (byte) 1);
            PacketHelper.sendPacket(6000, (byte) 0);
        }
        else if (action.equals("\u67e5\u770b"))
        {
            PacketHelper.sendPacket(6000, (byte) 1);
        }
        return true;
    }
    
    @Override
    protected final void onInit()
    {
        // Must be created before fillInitialCells, which appends to it.
        cutRecords = new Vector<>();
        messageBox = (ItemList)findCtrl(messageBoxId);
        stoneGrid = (GridWidget)findCtrl(gridId);
        stoneGrid.addStyle(2);
        resultGrid = (GridWidget)findCtrl(resultGridId);
        // The result grid and both icons stay unfocusable until a result arrives, and the stone
        // icon stays hidden until then.
        resultGrid.setFocusable(false);
        topIcon = (UiLabel)findCtrl(topIconId);
        topIcon.setFocusable(false);
        bottomIcon = (UiLabel)findCtrl(bottomIconId);
        bottomIcon.setFocusable(false);
        stoneIcon = (UiLabel)findCtrl(stoneIconId);
        stoneIcon.setVisible(false);
        nameLabel = (ItemList)findCtrl(nameLabelId);
        nameLabel.addStyle(2);
        setTitle("\u79d8\u77f3\u9601\u4e00\u5c42");
        this.fillInitialCells();
    }
    
    @Override
    protected final void onCtrlFocus(final UiComponent arg0)
    {
        // Clears any tip, such as the already-cut notice, whenever focus moves.
        setTips((String[]) null);
    }
}
