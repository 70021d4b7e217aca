/*
 * Shows the server list delivered in a packet and, once the player picks a server, sends a login
 * request for it. setLoginInfo has to run first, because onEvent sends the name and password it
 * stores. visibleTop fills the grid with one placeholder row until data arrives. onPacket then
 * appends one Record per server to serverEntries and rebuilds the grid, and re-selects the server
 * that matches the saved settings. onEvent either logs in at once or, for a record whose element 3
 * is above 1, offers a list of up to nine choices.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.PacketWriter;
import app.net.Record;
import game.work.main.GameController;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.MyMidlet;
import game.work.main.PacketHelper;
import game.work.main.SavedSettings;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class ServerSelectScreen extends CtrlContainer
{
    /**
     * When true, the password is saved along with the account and the stored flag is 1; otherwise
     * an empty password and flag 0 are saved.
     */
    private boolean showExtra;
    private GridWidget serverList;
    private String nickName;
    private String password;
    private boolean rememberMe;
    /**
     * Must equal the groupId tested in onEvent, which is 10016.
     */
    private final int serverListId;
    /**
     * Holds one Record per server in packet order, so index i is grid row i, whose cells are 2i
     * and 2i+1. onPacket only appends, so a second list packet adds rows after the existing ones.
     */
    private Vector serverEntries;
    /**
     * Indexed by element 2 of a server record (0 to 3), in step with the statusColor table in
     * onPacket.
     */
    private String[] statusLabels;
    
    public ServerSelectScreen()
    {
        serverListId = 10016;
        serverEntries = new Vector<>();
        statusLabels = new String[] { "( \u7ef4\u62a4 )", "( \u826f\u597d )", "( \u7e41\u5fd9 )", "( \u7206\u6ee1 )" };
    }
    
    public final void setLoginInfo(final String user, final String secret, final boolean rememberMe, final boolean showExtra)
    {
        nickName = user;
        password = secret;
        this.rememberMe = rememberMe;
        this.showExtra = showExtra;
    }
    
    @Override
    public final void onPacket(final PacketHelper packet)
    {
        // Byte 2 is the server count; it is a signed byte, so a zero or negative count leaves the
        // grid as it is.
        final byte serverCount = packet.getByteAt(2);
        if (serverCount > 0)
        {
            // The values after the three header entries are split evenly between the servers. For
            // example, 27 entries and 3 servers give (27 - 3) / 3 = 8 values each, and the second
            // server starts at 1 * 8 + 3 = 11.
            final int entrySize = (packet.entries.size() - 3) / serverCount;
            for (int idx = 0; idx < serverCount; ++idx)
            {
                final Record entry = packet.getItemArray(entrySize, idx * entrySize + 3);
                serverEntries.addElement(entry);
            }
            serverList.clearCells();
            final int total = serverEntries.size();
            // Two cells per server: the name in cell 2*idx and the status in cell 2*idx + 1.
            serverList.setItemCount(total * 2);
            final byte[] statusColor = { 10, 3, 6, 2 };
            for (int idx = 0; idx < total; ++idx)
            {
                final Record entry = (Record)serverEntries.elementAt(idx);
                UiLabel nameLabel = new UiLabel(entry.getString(0), serverList.safeColumnWidth(0), serverList.safeRowHeight(0));
                nameLabel.removeStyle(8388608);
                nameLabel.textColor = GameConstants.PALETTE[9];
                serverList.setCellLowered(nameLabel, idx * 2);
                // Element 2 picks both the text and the colour. Status 1, for example, gives
                // statusLabels[1] drawn in PALETTE[3].
                nameLabel = new UiLabel(statusLabels[entry.getInt(2)], GameConstants.PALETTE[statusColor[entry.getInt(2)]]);
                serverList.setCell(nameLabel, idx * 2 + 1);
                // Re-selects the last used server. With one saved part, that part is compared with
                // element 1; with four parts, part 1 is. Any other length selects nothing.
                if (SavedSettings.loginServerParts != null)
                {
                    if (SavedSettings.loginServerParts.length == 1)
                    {
                        if (entry.getString(1).equals(SavedSettings.loginServerParts[0]))
                        {
                            serverList.setRow(idx);
                        }
                    }
                    else if (SavedSettings.loginServerParts.length == 4 && entry.getString(1).equals(SavedSettings.loginServerParts[1]))
                    {
                        serverList.setRow(idx);
                    }
                }
            }
        }
    }
    
    @Override
    protected final void onEvent(final UiComponent sender)
    {
        if (10016 == sender.groupId)
        {
            final int row = serverList.getRow();
            // Guards against rows beyond the loaded list, such as the placeholder row that
            // visibleTop adds before any packet arrives.
            if (row < serverEntries.size())
            {
                final Record entry = (Record)serverEntries.elementAt(row);
                // An element 3 of 0 or 1 logs in directly; a larger value opens the choice list in
                // the else branch.
                if (entry.getInt(3) <= 1)
                {
                    // Nothing is sent unless setLoginInfo supplied a non-empty name.
                    if (nickName != null && nickName.length() > 0)
                    {
                    	int lineRowIdx = serverList.getRow();
                    	Record rec = (Record)serverEntries.elementAt(lineRowIdx);
                        if (rec != null)
                        {
                            // Request 1051 carries the name, the password, the server's element 1
                            // string, the int 1 and a byte that is 1 when GameCore.plain is set
                            // and 0 otherwise.
                            GameCore.state = 0;
                            final PacketWriter request = new PacketWriter();
                            request.startPacket(1051);
                            request.writeString(nickName);
                            request.writeString(password);
                            request.writeString(rec.getString(1));
                            request.writeIntValue(1);
                            if (GameCore.plain)
                            {
                                request.writeByteValue(1);
                            }
                            else
                            {
                                request.writeByteValue(0);
                            }
                            // The name is saved only when rememberMe is set, and the same value
                            // becomes SavedSettings.accountKey.
                            String savedAccount;
                            if (rememberMe)
                            {
                                savedAccount = nickName;
                            }
                            else
                            {
                                savedAccount = "";
                            }
                            SavedSettings.saveAccount(savedAccount, showExtra ? password : "", rememberMe ? 1 : 0, showExtra ? 1 : 0);
                            SavedSettings.accountKey = savedAccount;
                            GameController.getInstance();
                            // The chosen record is handed to the controller before the request
                            // goes out through sendPrimary.
                            GameController.setServerAddress(rec);
                            GameCore.getInstance().sendPrimary(request.toBytes());
                            GameScreen.resetPointer();
                            GameScreen.beginLoading(false, true);
                        }
                    }
                }
                else
                {
                    // The label table holds nine entries, so this path expects element 3 to be
                    // between 2 and 9.
                    final String[] options = new String[entry.getInt(3)];
                    final String[] chineseNumbers = { "\u4e00\u7ebf", "\u4e8c\u7ebf", "\u4e09\u7ebf", "\u56db\u7ebf", "\u4e94\u7ebf", "\u516d\u7ebf", "\u4e03\u7ebf", "\u516b\u7ebf", "\u4e5d\u7ebf" };
                    for (int idx = 0; idx < entry.getInt(3); ++idx)
                    {
                        options[idx] = chineseNumbers[idx];
                    }
                    UiManager.getInstance().showTipPanelDefault(options, this);
                }
            }
        }
    }
    
    @Override
    protected final void onInit()
    {
        this.setTitle("\u9009\u62e9\u670d\u52a1\u5668");
        serverList = (GridWidget)findCtrl(serverListId);
        serverList.addStyle(131072);
        serverList.addStyle(32772);
        markDirty();
    }
    
    @Override
    public final void onDialogResult(final int buttonId)
    {
        // Only button 0 acts; it exits through MyMidlet.
        if (buttonId == 0)
        {
            MyMidlet.instance.exitWithUrl();
        }
    }
    
    @Override
    protected final void onBack()
    {
        // Sets the bit128 flag and returns to login before the base class handles the back action.
        GameCore.setFlag(GameCore.bit128);
        GameCore.returnToLogin("");
        super.onBack();
    }
    
    public final void visibleTop()
    {
        serverList.clearCells();
        // Setting the item count to the column count leaves exactly one row, and its first cell
        // holds the waiting text.
        serverList.setItemCount(serverList.getColumnCount());
        final UiLabel statusLabel = new UiLabel("\u6b63\u5728\u8fde\u63a5\u670d\u52a1\u5668...", GameConstants.PALETTE[9]);
        serverList.setCell(statusLabel, 0);
    }
}
