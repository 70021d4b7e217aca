/*
 * Displays a team bracket built from a packet. onPacket reads a count and, for each team, a side,
 * name, flag and match id into parallel arrays, then refreshView writes one row per matched team
 * into teamList. onInit must run first, since it sets teamList and the two column headers.
 */
package pmsj.work.ui2;

import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;

/**
 * 组队对阵面板
 */
public final class MatchupPanel
        extends CtrlContainer
{

    /**
     * Holds each team's match-slot id, which refreshView compares against its states table.
     */
    private int[] teamIds;

    private ItemList teamList;

    private byte[] sides;

    private String[] names;

    private byte[] flags;

    final int LIST_ID = 301002;

    final int HEADER_LIST_ID = 301003;

    /**
     * The value that refreshView compares with each team's flag.
     */
    private byte defaultSide = 1;

    public MatchupPanel()
    {

    }

    /* (non-Javadoc)
     * @see pmsj.work.ui.CtrlContainer#onPacket(game.work.main.PacketHelper)
     */
    @Override
    public final void onPacket(PacketHelper pack)
    {
        // The count byte sizes all four arrays, so an index i means the same team in each of them.
        int item_count = pack.getByteAt(0);
        sides = new byte[item_count];
        names = new String[item_count];
        flags = new byte[item_count];
        teamIds = new int[item_count];

        for (int i = 0; i < item_count; i++)
        {
            // Entry i is read at positions 3i to 3i+3, in the order side, name, flag, match id.
            sides[i] = pack.getByteAt(0 + i * 3);
            names[i] = pack.getStringAt(1 + i * 3);
            flags[i] = pack.getByteAt(2 + i * 3);
            teamIds[i] = pack.getIntAt(3 + i * 3);
        }

        refreshView();
    }

    @Override
    public final void refreshView()
    {
        // These are the match-slot ids. Slot 1 pairs name i with name 4, slot 2 with name 5, slot
        // 3 with 6, slot 4 with 7, slot 9 with 10, slot 10 with 11, and slot 13 with 13. A partner
        // not yet in the list (its match still to play) leaves the row alone.
        int[] states = new int[]{
                               1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15
        };

        // states[k] holds k+1, so the branches below match ids 1, 2, 3, 4, 9, 10, 13 and 15; any
        // other id adds no row.
        for (int i = 0; i < names.length; i++)
        {
            // 超过10个字显示为...
            if (names[i].length() > 10)
            {
                String shortName = names[i].substring(0, 6) + "...";
            }

            // Each matched team adds its own name row, then its partner's name centered when the
            // list is long enough to hold it. The length test keeps the index in range: id 2, for
            // example, needs more than 5 names to show names[5].
            if (teamIds[i] == states[0])
            {
                teamList.addTextRow(names[i]);
                if (names.length > 4) teamList.setCentered(names[4]);

                if (flags[i] == defaultSide)
                {

                }
            }
            else if (teamIds[i] == states[1])
            { // 1-5
                teamList.addTextRow(names[i]);
                if (names.length > 5) teamList.setCentered(names[5]);

                if (flags[i] == defaultSide)
                {

                }
            }
            else if (teamIds[i] == states[2])
            { // 2-6
                teamList.addTextRow(names[i]);
                if (names.length > 6) teamList.setCentered(names[6]);

                if (flags[i] == defaultSide)
                {

                }
            }
            else if (teamIds[i] == states[3])
            { // 3-7
                teamList.addTextRow(names[i]);
                if (names.length > 7) teamList.setCentered(names[7]);

                if (flags[i] == defaultSide)
                {

                }
            }
            else if (teamIds[i] == states[8])
            {
                teamList.addTextRow(names[i]);
                if (names.length > 10) teamList.setCentered(names[10]);

                if (flags[i] == defaultSide)
                {

                }
            }
            else if (teamIds[i] == states[9])
            { // 9-11
                teamList.addTextRow(names[i]);
                if (names.length > 11) teamList.setCentered(names[11]);

                if (flags[i] == defaultSide)
                {

                }
            }
            else if (teamIds[i] == states[12])
            {
                teamList.addTextRow(names[i]);
                if (names.length > 13) teamList.setCentered(names[13]);

                if (flags[i] == defaultSide)
                {

                }
            }
            else if (teamIds[i] == states[14])
            {
                // Id 15 marks the final winner: a fixed caption row, then that team's name
                // centered.
                teamList.addTextRow("最后的胜利队伍");
                teamList.setCentered(names[i]);
            }
        }
    }

    @Override
    protected final void onInit()
    {
        // Sets two centered column headers, one for side A and one for side B.
        final ItemList headList = (ItemList) findCtrl(HEADER_LIST_ID);
        headList.setCentered("对阵A方队伍");
        headList.setCentered("对阵B方队伍");
        teamList = (ItemList) findCtrl(LIST_ID);
        teamList.addStyle(2);
    }

}
