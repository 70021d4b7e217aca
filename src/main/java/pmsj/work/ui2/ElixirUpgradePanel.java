/*
 * Lists up to three elixir upgrade targets in a grid and, once the player confirms one, sends the
 * upgrade request for the pet shown on the party menu. Callers fill the table through getValues
 * and then call refreshView. Clicking a row stores it in selected and opens a confirm window,
 * whose answer arrives in onDialogResult.
 */
package pmsj.work.ui2;

import app.net.Value;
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

public final class ElixirUpgradePanel
        extends CtrlContainer
{

    private final int TABLE_ID = 140001;

    /**
     * Has one row per target: [0] is the elixir id, where 0 means empty, and [1] is the name. Six
     * min/max pairs follow at [2j+2] and [2j+3] for attribute j, displayed divided by 100.
     * refreshView reads ATTR_NAMES.length pairs, so that length must stay at most six.
     */
    Value[][] values = new Value[3][14];

    final byte defaultIndex = (byte) 0;

    /**
     * Holds the grid row chosen in onEvent, which onDialogResult sends.
     */
    byte selected;

    public ElixirUpgradePanel()
    {

    }

    /* (non-Javadoc)
     * @see pmsj.work.ui.CtrlContainer#rebuildRows()
     */
    @Override
    public final void refreshView()
    {
        GridWidget table = (GridWidget) findCtrl(TABLE_ID);

        for (int i = 0; i < this.values.length; i++)
        {
            UiLabel icon = new UiLabel("", 0);
            int elixir_id = this.values[i][0].intValue();

            // Empty rows are skipped, and their cells are left as they were.
            if (elixir_id != 0)
            {
                // Sprite frames are zero-based, so elixir id 5 shows frame 4.
                icon.setIcon(new Sprite(903232, elixir_id - 1));
                // Puts the icon in the row's first column and the text in the next one: with 2
                // columns, row 1 uses cells 2 and 3.
                int index = i * table.getColumnCount();
                table.setCell(icon, index);
                ItemList text = new ItemList(table.safeColumnWidth(1),
                                             table.safeRowHeight(1));
                StringBuffer buffer = new StringBuffer();
                buffer.append("名称：");
                buffer.append(this.values[i][1].toString());
                text.addTextRow(buffer.toString());
                buffer.setLength(0);

                for (int j = 0; j < GameConstants.ATTR_NAMES.length; j++)
                {
                    int value1 = this.values[i][j * 2 + 2].intValue();
                    int value2 = this.values[i][j * 2 + 2 + 1].intValue();

                    // Gives a line only to attributes with a nonzero bound; values 150 and 250,
                    // for example, display as 1.5 and 2.5, each after its formatSign text.
                    if ((value1 != 0) || (value2 != 0))
                    {
                        buffer.append(" *0");
                        buffer.append(GameConstants.ATTR_NAMES[j]);
                        buffer.append(GameConstants.formatSign(value1));
                        buffer.append(value1 / 100.0F);
                        buffer.append("*0~");
                        buffer.append(GameConstants.formatSign(value2));
                        buffer.append(value2 / 100.0F);
                        text.addTextRow(buffer.toString());
                        buffer.setLength(0);
                    }
                }

                if (buffer.length() > 0)
                {
                    text.addTextRow(buffer.toString());
                }

                index++;
                table.setCell(text, index);
            }
        }
    }

    @Override
    protected final void onEvent(UiComponent event)
    {
        final int groupId = event.groupId;

        if (this.TABLE_ID == groupId)
        {
            // Opens nothing for rows at or past the table length, or for rows with no elixir.
            selected = (byte) ((GridWidget) event).getRow();

            if ((selected < this.values.length) &&
                    (this.values[selected][0].intValue() > 0))
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append("您确定要把当前内丹升级为");
                buffer.append("*9").append(this.values[selected][1].toString());
                UiManager.getInstance()
                        .createWindow(buffer.toString(), 0, this);
            }
        }
    }

    @Override
    protected final void onInit()
    {
        setTitle("内丹升级选择");

        findCtrl(TABLE_ID).addStyle(4);
    }

    @Override
    public final void onDialogResult(int confirm)
    {
        // Only the first button goes on. The request also needs the party menu found by code 32
        // and a visible pet; otherwise nothing is sent and the panel stays open.
        if (confirm == 0)
        {
            TabbedPartyMenu menu = ((TabbedPartyMenu) UiManager.getInstance().
                                    findByCode(32));
            if (menu != null)
            {
                Station selected_member = menu.visibleTop();
                if (selected_member != null)
                {
                    PacketHelper.beginRequest();
                    PacketHelper.sendPacket(1130, (byte) 11,
                                            selected_member.getTypeId(), selected);

                    closeCurrent();
                }
            }
        }
    }

    public final Value[][] getValues()
    {
        // Returns the array itself, so callers fill it in place before calling refreshView.
        return this.values;
    }

}
