/*
 * Shows a paged list of applicants sent by the server and lets the player act on one of them.
 * onInit builds the header row and asks for the first page through topFocusCtrl. onPacket type 1
 * appends new records, skipping ids already held, and type 2 removes one record and rebuilds every
 * row. The rows of applicantList stay in the same order as the applicants vector, because
 * selection indexes are used directly as vector indexes. Selecting a row opens an option menu, and
 * onMenuSelect turns the choice into a packet or a chat action. refreshTimer delays the tip that
 * onTick builds from the selected record.
 */
package pmsj.work.ui2;

import app.net.Record;
import app.net.Timeout;
import java.util.Vector;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Hero;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class ApplicantListWindow extends CtrlContainer {
    private ItemList nameLabel;
    private ItemList applicantList;
    private ScrollModel pager;
    private final int idNameField;
    private final int idApplicantList;
    /**
     * Records in row order; row i of applicantList shows element i, which onEvent, onMenuSelect
     * and onTick rely on when they index by the selection.
     */
    private Vector applicants;
    /**
     * Restarted with 200 whenever rows change or the list gains focus; onTick refreshes the tip
     * once it expires.
     */
    private Timeout refreshTimer;
    private final short refreshDelay;
    private final byte modeView;
    private final byte modeAccept;
    private final byte modeReject;
    private final byte modeFriend;
    private final byte modeWhisper;
    private final byte modeExtra;
    private final byte modeNone;

    public ApplicantListWindow() {
        idNameField = 301003;
        idApplicantList = 301002;
        applicants = new Vector(5);
        refreshTimer = new Timeout();
        refreshDelay = 200;
        modeView = 0;
        modeAccept = 1;
        modeReject = 2;
        modeFriend = 3;
        modeWhisper = 4;
        modeExtra = 5;
        modeNone = 0;
    }

    /**
     * Linear scan comparing each record's field 0 with id; returns the position, or -1 when
     * absent. Example: ids [7, 9] give 1 for id 9 and -1 for id 4.
     */
    private short findIndexById(int id) {
        short index = 0;
        int size = applicants.size();

        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }

            if (id == ((Record) applicants.elementAt(index)).getInt(0)) {
                break;
            }

            ++index;
        }

        return index;
    }

    /**
     * Redraws every record into an already cleared list. Each row gets field 1, the race name of
     * field 2 mod 10, and field 3, all prefixed "*1" when field 4 is 0 and "*0" otherwise.
     * Example: field 2 = 23 looks up raceNameOf(3).
     */
    private void visibleTop() {
        int size = applicants.size();

        for (int i = 0; i < size; ++i) {
            Record record = (Record) applicants.elementAt(i);
            String color = "*0";
            if (record.getInt(4) == 0) {
                color = "*1";
            }

            applicantList.addTextRow(color + record.getString(1));
            // The race column starts at half the header width; multiplying before dividing keeps
            // integer precision, e.g. width 120 gives 360 / 6 = 60.
            applicantList.appendLabel(color + Hero.raceNameOf(record.getInt(2) % 10), nameLabel.width * 3 / 6);
            applicantList.appendToLast(color + record.getString(3));
        }

        applicantList.normalizeSelection();
        // Restarting the timer makes onTick redraw the tip for whatever row is selected after the
        // rebuild.
        refreshTimer.start(200);
    }

    /**
     * Its result decides whether another page is requested after a removal or a control removal.
     */
    private boolean visibleBottom() {
        return pager.isVisible(applicants.size());
    }

    /**
     * Requests a page with code 1140, subtype 1, and the pager's page count and step, each
     * narrowed to a byte. The loading overlay it starts is closed at the end of onPacket.
     */
    private void topFocusCtrl() {
        PacketHelper.sendPacket(1140, (byte) 1, (byte) pager.getPageCount(), (byte) pager.getStep());
        GameScreen.beginLoading(true, false);
    }

    @Override
    public final void onPacket(PacketHelper packet) {
        // Byte 0 selects the message type; other types only close the loading overlay below.
        switch (packet.getByteAt(0)) {
            case 1:
                // Layout for type 1: short total at 1, byte count at 2, then count records from
                // entry 3, each stride entries long. Example: 23 entries and count 4 give stride
                // (23 - 3) / 4 = 5, so record i starts at 3 + 5i.
                short total = packet.getShortAt(1);
                byte count = packet.getByteAt(2);
                int stride = 0;
                // A count of 0 leaves stride at 0 and skips the division.
                if (count > 0) {
                    stride = (packet.entries.size() - 3) / count;
                }

                for (int i = 0; i < count; ++i) {
                    Record record = packet.getItemArray(stride, i * stride + 3);
                    int id = record.getInt(0);
                    // Records already held are not added again, so receiving an overlapping page
                    // creates no duplicate rows.
                    if (-1 == findIndexById(id)) {
                        applicants.addElement(record);
                        String color = "*0";
                        if (record.getInt(4) == 0) {
                            color = "*1";
                        }

                        applicantList.addTextRow(color + record.getString(1));
                        applicantList.appendLabel(color + Hero.raceNameOf(record.getInt(2) % 10), nameLabel.width * 3 / 6);
                        applicantList.appendToLast(color + record.getString(3));
                    }
                }

                // The server's total becomes the pager's upper bound.
                pager.setUpper(total);
                refreshTimer.start(200);
                break;
            // Type 2 removes an applicant: int at 2 is its id, short at 1 the new total.
            case 2:
                if (applicants.size() != 0) {
                    int removedId = packet.getIntAt(2);
                    short index = findIndexById(removedId);
                    if (-1 != index) {
                        applicants.removeElementAt(index);
                        // All rows are rebuilt instead of one removed, which keeps row positions
                        // equal to vector positions.
                        applicantList.clear();
                        visibleTop();
                        pager.setUpper(packet.getShortAt(1));
                        // After the list shrinks, the pager check may ask the server for more
                        // rows.
                        if (visibleBottom()) {
                            topFocusCtrl();
                        }
                    }
                }
                break;
        }

        // Runs for every message type, closing the overlay opened by topFocusCtrl or other
        // requests.
        GameScreen.beginLoading(false, false);
    }

    @Override
    protected final void onEvent(UiComponent component) {
        // Only the applicant list opens the menu, and only when the selection points at a real
        // record, since it can sit past the last one.
        if (component.groupId == 301002 && applicantList.getSelected() < applicants.size()) {
            Vector options = new Vector(3);
            options.addElement("查看");
            // Accept and reject options appear only for group type 1000.
            if (PlayerActor.getInstance().getGroupType() == 1000) {
                options.addElement("接收");
                options.addElement("拒收");
            }

            // The add-friend option is offered only when field 0 is not already a friend.
            if (!PetRegistry.isFriend(((Record) applicants.elementAt(applicantList.getSelected())).getInt(0))) {
                options.addElement("加友");
            }

            options.addElement("私聊");
            UiManager.getInstance().openTextPanel(options, this);
        }

    }

    @Override
    public final boolean onMenuSelect(String choice) {
        // Expects the selection to still index a record, as onEvent checked when it opened this
        // menu.
        Record record = (Record) applicants.elementAt(applicantList.getSelected());
        // Accept and reject both send code 1107 with the applicant's id, differing only in subcode
        // 28 or 26.
        if (choice.equals("接收")) {
            PacketHelper.sendPacket(1107, (short) 28, record.getInt(0));
        } else if (choice.equals("拒收")) {
            PacketHelper.sendPacket(1107, (short) 26, record.getInt(0));
        } else if (choice.equals("查看")) {
            ServerPacketHandler.sendOnlineStatus(record.getInt(0));
        } else if (choice.equals("加友")) {
            GameCore.addFriend(record.getInt(0), "");
        } else if (choice.equals("私聊")) {
            // Panel 21 is cast to ChatWindow; the chat is opened and targeted with the applicant's
            // name from field 1.
            ChatWindow chat = (ChatWindow) UiManager.getInstance().getPanel(21);
            chat.openPrivateChat(record.getString(1));
            chat.setPrivateTarget(record.getString(1));
        }

        // Returns true for every choice, including unmatched ones.
        return true;
    }

    @Override
    protected final void onInit() {
        setTitle("申  请  人");
        // The header row's three titles define the columns; its width later places the race column
        // in each data row.
        nameLabel = (ItemList) findCtrl(301003);
        nameLabel.addTextRow("名称");
        nameLabel.setCentered("种族");
        nameLabel.appendToLast("等级");
        applicantList = (ItemList) findCtrl(301002);
        applicantList.addStyle(3);
        // The pager must be taken from the list before topFocusCtrl reads its page count and step.
        pager = applicantList.getScroller();
        topFocusCtrl();
    }

    @Override
    protected final void onCtrlFocus(UiComponent component) {
        if (applicantList == component) {
            setTips((String[]) null);
            // Gaining focus restarts the delay so the tip follows the selection.
            refreshTimer.start(200);
        }

    }

    @Override
    public final void onTick() {
        // Stopping the timer makes the tip update happen once per start; it is drawn only while
        // the list has focus.
        if (refreshTimer.isExpired()) {
            refreshTimer.stop();
            if (301002 == getFocusId()) {
                int selected = applicantList.getSelected();
                // A selection past the last record clears the tip instead of indexing out of
                // range.
                if (selected >= applicants.size()) {
                    setTips((String[]) null);
                } else {
                    String[] lines = new String[1];
                    Record record = (Record) applicants.elementAt(selected);
                    // Field 5 is passed to formatDate as a packed date.
                    StringBuffer buffer = (new StringBuffer("申请时间：")).append(formatDate(record.getInt(5)));
                    lines[0] = buffer.toString();
                    setTips(lines);
                }
            }

        }
    }

    // Formats a date packed as year * 10000 + month * 100 + day; null when zero.
    private static String formatDate(int date) {
        StringBuffer result = null;
        if (date != 0) {
            StringBuffer formatted = new StringBuffer();
            // Each of the three parts is padded to at least two digits. Example: 123456 gives 12,
            // 3456 / 100 = 34 and 56, so "12-34-56"; a first part of 100 or more prints in full.
            if (date / 10000 < 10) {
                formatted.append("0");
            }

            formatted.append(date / 10000);
            formatted.append("-");
            if (date % 10000 / 100 < 10) {
                formatted.append("0");
            }

            formatted.append(date % 10000 / 100);
            formatted.append("-");
            if (date % 100 < 10) {
                formatted.append("0");
            }

            formatted.append(date % 100);
            result = formatted;
        }

        // A zero input leaves result null, so null is returned.
        return result == null ? null : result.toString();
    }

    @Override
    protected final void onCtrlRemoved(UiComponent component) {
        // A removal of the list control can also trigger a page request when the pager check
        // holds.
        if (applicantList == component && visibleBottom()) {
            topFocusCtrl();
        }

    }
}
