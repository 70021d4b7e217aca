/*
 * Shows a request as a three-column table of name, level and sect, and answers it with an approve
 * or decline packet. onInit must run first: it looks up the grid, title and info bar and creates
 * rows. onPacket stores the header record and the member records in rows, lays out the controls
 * and fills the grid; when SavedSettings.showWhisperMessages is false it declines at once and
 * closes instead. onEvent later reads the header record at rows index 0 to build the reply.
 */
package pmsj.work.ui2;

import java.util.Vector;
import app.net.CommonUtil;
import app.net.Value;
import game.work.main.PacketHelper;
import game.work.main.SavedSettings;
import game.work.skill.Hero;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;

public final class BattleInfoPanel extends CtrlContainer
{
    private GridWidget rowGrid;

    private ListBox infoBar;

    /**
     * Holds Value[] records: index 0 is the header record from the packet, and later indices are
     * member triples of name, level and sect code.
     */
    private Vector rows;

    private ItemList titleLabel;

    private final int INFO_BAR_ID = 128001;

    private final int CONFIRM_BUTTON_ID = 128004;

    private final int CANCEL_BUTTON_ID = 128005;

    private final int ROW_GRID_ID = 128002;

    private final int TITLE_LABEL_ID = 128003;

    public BattleInfoPanel()
    {

    }

    /* (non-Javadoc)
     * @see pmsj.work.ui.CtrlContainer#onPacket(game.work.main.PacketHelper)
     */
    @Override
    public final void onPacket(PacketHelper pack)
    {
        // Three values read from position 1: the first two are echoed back in every reply packet,
        // and the third is the number of member rows to display.
        Value[] settings = CommonUtil.getItemRange(3, 1, pack);

        if (!SavedSettings.showWhisperMessages)
        {
            // Sends the same decline packet as the cancel button, without ever showing the table.
            PacketHelper.sendPacket(1157, (byte) 4, settings[0].intValue(),
                                    settings[1].intValue());

            closeCurrent();

        }
        else
        {
            rows.addElement(settings);
            // Members start at position 4 with three values each, so member i covers positions
            // 3i+4 to 3i+6; member 1, for example, starts at 7.
            int member_count = pack.getByteAt(3);

            for (int i = 0; i < member_count; i++)
            {
                Value[] member = CommonUtil.getItemRange(3, i * 3 + 4, pack);
                rows.addElement(member);
            }

            // Title: Name, Level, Martial ID
            int cellcount = ((Value[]) rows.elementAt(0))[2].intValue();
            // The count comes from the header record, not from member_count, so the loops below
            // read rows 1 to cellcount and need at least that many member records, or elementAt
            // throws.
            String[] names = new String[cellcount];
            String[] techniques = new String[cellcount];
            short[] level = new short[cellcount];
            short[] code = new short[cellcount];

            // Set cell count
            rowGrid.setItemCount((cellcount + 1) * 3);

            // Stacks the layout from the grid's bottom: the title sits right under the grid and
            // both buttons share one line under the title, while the info bar's height takes the
            // title's y value.
            titleLabel.posY = (short) (rowGrid.posY + rowGrid.height);
            final UiComponent button1 = findCtrl(CANCEL_BUTTON_ID);
            final UiComponent button2 = findCtrl(CONFIRM_BUTTON_ID);
            final short buttonY = (short) (titleLabel.posY + titleLabel.height);
            button1.posY = buttonY;
            button2.posY = buttonY;
            infoBar.height = titleLabel.posY;

            for (int i = 0; i < cellcount; i++)
            {
                Value[] member = (Value[]) rows.elementAt(i + 1);

                names[i] = member[0].toString();
                level[i] = (short) member[1].intValue();
                code[i] = (short) member[2].intValue();
            }

            for (int i = 0; i < cellcount; i++)
            {
                techniques[i] = Hero.sectNameOf(code[i]);
            }

            // Cells are filled in order. to % 3 picks the column, and each column keeps its own
            // counter, where 0 means the header label and n means member n-1. With 9 cells, cells
            // 0-2 are the headers, 3-5 are member 0 and 6-8 are member 1.
            final int rc = this.rowGrid.getCellCount();
            int cellX = 0;
            int cellY = 0;
            int cellZ = 0;
            int to = 0;

            for (int i = 0; i < rc; i++)
            {
                switch (to % 3)
                {
                case 0:
                    UiLabel name_label = (cellX == 0)
                                         ?
                                         new UiLabel("名称",
                            GameConstants.PALETTE[9])
                                         : new UiLabel(names[cellX - 1],
                            GameConstants.PALETTE[9]);
                    this.rowGrid.setCell(name_label, to);
                    cellX++;
                    break;
                case 1:
                    UiLabel level_label = (cellY == 0)
                                          ?
                                          new UiLabel("等级",
                            GameConstants.PALETTE[9])
                                          : new UiLabel("" + level[cellY - 1],
                            GameConstants.PALETTE[9]);
                    this.rowGrid.setCell(level_label, to);
                    cellY++;
                    break;
                case 2:
                    UiLabel sect_label = (cellZ == 0)
                                         ? new UiLabel("门派",
                            GameConstants.PALETTE[9])
                                         : new UiLabel(techniques[cellZ - 1],
                            GameConstants.PALETTE[9]);
                    this.rowGrid.setCell(sect_label, to);
                    cellZ++;
                }

                to++;
            }
        }
    }

    @Override
    protected final void onEvent(UiComponent obj)
    {
        // Both buttons reply with the two header values at rows index 0, so they need an earlier
        // onPacket. Approve sends type 5 after beginRequest, decline sends type 4 without it, and
        // both close the panel.
        switch (obj.groupId)
        {
        case CONFIRM_BUTTON_ID: // Approve
        {
            Value[] cell = (Value[]) rows.elementAt(0);
            PacketHelper.beginRequest();
            PacketHelper.sendPacket(1157, (byte) 5,
                cell[0].intValue(), cell[1].intValue());
            closeCurrent();
        }
        break;
        case CANCEL_BUTTON_ID: // Decline
        {
            Value[] cell = (Value[]) rows.elementAt(0);
            PacketHelper.sendPacket(1157, (byte) 4, cell[0].intValue(),
                                    cell[1].intValue());
            closeCurrent();
        }
        break;

        default:
            return;
        }
    }

    @Override
    protected final void onInit()
    {
        // Must run before any packet arrives, because onPacket and onEvent depend on these lookups
        // and on rows existing.
        titleLabel = (ItemList) findCtrl(TITLE_LABEL_ID);
        titleLabel.addStyle(8388608);
        rowGrid = (GridWidget) findCtrl(ROW_GRID_ID);
        infoBar = (ListBox) findCtrl(INFO_BAR_ID);
        infoBar.addStyle(512);

        rows = new Vector();

        this.rowGrid.addStyle(68);
        addStyle2(8);
    }
}
