/*
 * Keeps the client's chat state: a newest-first history of up to 200 records, up to 10 recent
 * whisper partners, quick-chat phrases and a timed centered message bubble. Server pushes enter
 * through dispatchCode. Chat codes go through postMessage, which filters muted channels and
 * blacklisted senders, formats a header with buildHeader and stores the result with addRecord.
 * Outgoing text goes through sendChat, which handles slash commands, target and rate rules, and
 * then calls buildMessage to strip color codes, expand links, record and send. The bubble is
 * filled by showBubble and drawn by paint until its 4000 ms timer expires.
 */
package game.work.main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.map.Animation;
import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.IntValue;
import app.net.PrefsHelper;
import app.net.StringParam;
import app.net.Timeout;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.Station;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.BattleScreen;
import pmsj.work.ui2.ChatWindow;
import pmsj.work.ui2.TradeWindow;

public final class ChatManager {
    private static ChatManager instance;
    /**
     * Indexed by chat type in buildHeader to pick the leading color code; any type at or past the
     * array's end gets code 0 instead.
     */
    public static byte[] codes = {
            GameConstants.StringValue, GameConstants.whisperCode, GameConstants.systemCode,
            GameConstants.hornCode, GameConstants.shoutCode, GameConstants.guildCode,
            GameConstants.friendCode, GameConstants.shoutCode, GameConstants.guildCode,
            GameConstants.IntValue
    };
    /**
     * Position n holds the outgoing packet code for chat type n. buildMessage sends
     * notifyCodes[type], and sendCode uses the same table. Positions 0 to 5 match the incoming
     * mapping in postMessage, for example type 2 and code 2000.
     */
    private static short[] notifyCodes = {
            2021, 2001, 2000, 2004, 2003, 2009, 2029
    };
    /**
     * Set to true by postMessage whenever a code 2001 message passes the filters; this class never
     * resets it.
     */
    public boolean privateChatPending;
    /**
     * Time in milliseconds of the last rate-limited send, compared in sendChat against the 10000
     * ms gap.
     */
    private long lastSpeakTime;
    /**
     * addRecord compares against this same value 7: records of this type stay in history and the
     * chat window but skip the world and battle logs.
     */
    public final byte systemType = 7;
    /**
     * Holds TextRecord entries with the newest at index 0. The index-based getters read it in that
     * order.
     */
    private Vector history = new Vector(5);
    /**
     * Whisper partners with the newest first, free of duplicates, trimmed to 10 by
     * addRecentTarget.
     */
    public Vector recentTargets = new Vector(5);
    public Vector quickChats = new Vector();
    private Timeout displayTimer = new Timeout();
    /**
     * Selects the outgoing channel in sendChat. Mode 1 needs a target, modes 1 and 6 set a
     * partner, modes 0 and 3 are rate-limited, and mode 6 skips the local history record in
     * buildMessage.
     */
    public byte chatMode = 2;
    public String privateTarget = "";
    public String lastTarget = "";
    private ItemList bubbleView;

    /**
     * The bubble list is 30 pixels narrower than the screen and centered horizontally. With
     * screenWidth 240 and a resulting width of 210, posX is (240 - 210) / 2 = 15.
     */
    private ChatManager() {
        bubbleView = new ItemList(GameScreen.screenWidth - 30, 30);
        bubbleView.posX = (short) ((GameScreen.screenWidth - bubbleView.width) / 2);
        bubbleView.addStyle(8388864);
        loadDefaults();
    }

    /**
     * Builds the prefix "*<code>#(<channel>.<subIndex>)" and then, except for types 8 and 9, the
     * sender, an optional addressee part and a fixed suffix. The addressee part is added only when
     * other is non-empty and the name differs from the fixed literal.
     */
    private static StringBuffer buildHeader(int type, int subIndex, String name, String other) {
        StringBuffer buffer = new StringBuffer();
        byte code = (byte) (type < codes.length ? codes[type] : 0);
        buffer.append("*").append(code).append("#(");
        // Clamps the type to the last channel name, so an out-of-range type reuses the final entry
        // instead of throwing.
        int typeIdx = Math.min(type, GameConstants.channelNames.length - 1);
        buffer.append(GameConstants.channelNames[typeIdx]).append(".").append(subIndex).append(")");
        if (8 != type && 9 != type) {
            buffer.append(name);
            if (!name.equals("\u7cfb\u7edf") && other.length() > 0) {
                buffer.append("\u5bf9").append(other);
            }
            buffer.append("\u8bf4\uff1a");
        }
        return buffer;
    }

    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * Inserts at index 0 and drops the last element once the size passes 200, so the oldest record
     * is lost first. It then mirrors the line to any open chat window (panel code 21).
     */
    private void addRecord(byte type, String sender, String text, StringBuffer buffer) {
        TextRecord record = new TextRecord();
        record.type = type;
        record.name = sender;
        record.text = text;
        record.buffer = buffer;
        history.insertElementAt(record, 0);
        if (history.size() > 200) {
            history.removeElementAt(history.size() - 1);
        }
        ChatWindow chatScreen = (ChatWindow) UiManager.getInstance().findByCode(21);
        if (chatScreen != null) {
            chatScreen.appendLine(buffer);
        }
        // Type 7 records are kept out of the world chat and battle log (panel code 20). They still
        // reach history and the chat window.
        if (type != 7) {
            WorldScreen.getInstance().appendChat(buffer);
            BattleScreen battleScreen = (BattleScreen) UiManager.getInstance().findByCode(20);
            if (battleScreen != null) {
                battleScreen.appendLog(buffer);
            }
        }
    }

    /**
     * Sends packet 1010 with sub-type 51, the table code and a value that is 0 when flag is true
     * and 1 otherwise. For example, sendCode(1, false) sends code 2001 with value 1. Out-of-range
     * indexes send nothing.
     */
    public static void sendCode(int code, boolean flag) {
        if (code >= 0 && code < notifyCodes.length) {
            int value = flag ? 0 : 1;
            PacketHelper.sendPacket(1010, (short) 51, notifyCodes[code], value);
        }
    }

    /**
     * Maps the server code to a chat type, then drops the message if the player has the status bit
     * for that type or the sender is blacklisted. Otherwise it formats, records and tracks the
     * sender as a recent target.
     */
    private void postMessage(String sender, int subIndex, String text, int code, String partner) {
        int type;
        switch (code) {
            case 2000: type = 2; break;
            case 2001: privateChatPending = true; type = 1; break;
            case 2003: type = 4; break;
            case 2004: type = 3; break;
            case 2009: type = 5; break;
            case 2014: type = 8; break;
            // Plain world messages and those from senders ending in [GM] or [PM] both become type
            // 0. The tagged ones are also queued as tip messages.
            case 2021:
                if (!sender.endsWith("[GM]") && !sender.endsWith("[PM]")) {
                    type = 0;
                } else {
                    TextLayout layout = new TextLayout();
                    layout.measureText(text, 9999, 0, 0, 0);
                    PetRegistry.tipMessages.addElement(layout);
                    type = 0;
                }
                break;
            case 2028: type = 9; break;
            case 2029: type = 7; break;
            default: type = 0; break;
        }

        // Each chat type owns one status bit starting at bit 2. Type 3, for example, tests 1 << 5
        // = 32.
        int val = 1 << (2 + type);
        if (!PlayerActor.getInstance().hasStatus(val) && !PetRegistry.isBlacklisted(sender)) {
            StringBuffer buffer;
            // When the partner is the local player's own name, a fixed literal replaces it in the
            // header.
            if (partner.length() > 0 && partner.equals(PlayerActor.getInstance().getText())) {
                buffer = buildHeader(type, subIndex, sender, "\u4f60");
            } else {
                buffer = buildHeader(type, subIndex, sender, partner);
            }
            buffer.append(text);
            addRecord((byte) type, sender, text, buffer);
            // Whispers are also copied into an open trade window (panel code 16), but only when
            // its visibleTop equals the sender.
            if (1 == type) {
                TradeWindow tradeWindow = (TradeWindow) UiManager.getInstance().findByCode(16);
                if (tradeWindow != null && sender.equals(tradeWindow.visibleTop())) {
                    tradeWindow.appendChat(buffer);
                }
            }
            if (sender.length() > 0) {
                addRecentTarget(sender);
            }
        }
    }

    /**
     * Runs one of four fixed action literals against a player name. The first sends a query packet
     * 1303 with byte 2, int 0 and the name. The second calls addFriend. The third and fourth add
     * the name to the blacklist or remove it, and show a status text that depends on whether the
     * change succeeded. Any other action does nothing.
     */
    public static void handleAction(String name, String action) {
        if (action.equals("\u67e5\u770b")) {
            PacketHelper.sendPacket(
                    1303, new ByteValue((byte) 2), new IntValue(0), new StringParam(name)
            );
        } else if (action.equals("\u52a0\u53cb")) {
            GameCore.getInstance().addFriend(0, name);
        } else if (action.equals("\u62c9\u9ed1")) {
            if (PetRegistry.addToBlacklist(name)) {
                UiManager.getInstance().setStatusText("\u5df2\u5c06\u5bf9\u65b9\u62c9\u5165\u9ed1\u540d\u5355");
            } else {
                UiManager.getInstance().setStatusText("\u6dfb\u52a0\u5931\u8d25\uff01\u5bf9\u65b9\u5df2\u5728\u9ed1\u540d\u5355\u4e2d\uff0c\u9ed1\u540d\u5355\u6570\u91cf\u4e0d\u8d85\u8fc7\u4e8c\u5341\u4e2a");
            }
        } else if (action.equals("\u53bb\u9ed1")) {
            if (PetRegistry.removeBlacklist(name)) {
                UiManager.getInstance().setStatusText("\u5df2\u5c06\u5bf9\u65b9\u4ece\u9ed1\u540d\u5355\u4e2d\u89e3\u9664");
            } else {
                UiManager.getInstance().setStatusText("\u5bf9\u65b9\u4e0d\u5728\u60a8\u7684\u9ed1\u540d\u5355\u4e2d");
            }
        }
    }

    /**
     * Routes server codes. Chat codes go to postMessage with subIndex 1. Codes 2014, 2028 and 2029
     * use subIndex 0 after beginLoading. Others fill message queues, open panels or return to
     * login. Codes not listed are ignored.
     */
    public static void dispatchCode(short code, String text, String sender, String partner) {
        switch (code) {
            case 2000:
            case 2001:
            case 2003:
            case 2004:
            // postMessage has no case for 2007, so it falls to its default and is shown as type 0.
            case 2007:
            case 2009:
            case 2021:
                getInstance().postMessage(sender, 1, text, code, partner);
                break;
            case 2005:
            case 2018:
                GameScreen.beginLoading(false, false);
                UiManager.getInstance().createTextPanelWithLimit(text, 20000);
                break;
            case 2014:
            case 2028:
                GameScreen.beginLoading(false, false);
                getInstance().postMessage(sender, 0, text, code, partner);
                break;
            case 2019:
                TextLayout layout = new TextLayout();
                layout.measureText(text, 9999, 0, 0, 0);
                PetRegistry.topMessages.addElement(layout);
                break;
            case 2020:
                GameScreen.beginLoading(false, false);
                UiManager.getInstance().closePanel(9);
                UiManager.getInstance().setStatusText(text);
                break;
            case 2026:
                TextLayout layout2 = new TextLayout();
                layout2.measureText(text, 9999, 0, 0, 0);
                PetRegistry.tipMessages.addElement(layout2);
                break;
            // Queues a scrolling line with the sender in color 4 and the text in color 3.
            // postMessage then also records the message as type 7.
            case 2029:
                TextLayout layout3 = new TextLayout();
                layout3.measureText(new StringBuffer("*4").append(sender).append("\uff1a").append("*3").append(text).toString(), 9999, 0, 0, 0);
                PetRegistry.scrollMessages.addElement(layout3);
                GameScreen.beginLoading(false, false);
                getInstance().postMessage(sender, 0, text, code, partner);
                break;
            case 2101:
                GameScreen.beginLoading(false, false);
                // Only a message from SYSTEM with text NEW_ROLE reopens panel 354. Any other 2101
                // sender or text sends the client back to login with text as the reason.
                if (sender.compareTo("SYSTEM") == 0 && text.compareTo("NEW_ROLE") == 0) {
                    UiManager.getInstance().closePanel(354);
                    UiManager.getInstance().getPanel(354);
                } else {
                    GameCore.returnToLogin(text);
                    System.gc();
                }
                break;
        }
    }

    /**
     * Drops the singleton, so the next getInstance builds a fresh one with empty history and
     * reloaded quick chats.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * A name already present is left where it is, not moved to the front. A new name goes to index
     * 0, and the list is cut back to 10 entries.
     */
    private void addRecentTarget(String target) {
        int i = 0;
        int size = recentTargets.size();
        while (i < size) {
            if (((String) recentTargets.elementAt(i)).equals(target)) {
                return;
            }
            i++;
        }
        recentTargets.insertElementAt(target, 0);
        if (recentTargets.size() > 10) {
            recentTargets.removeElementAt(recentTargets.size() - 1);
        }
    }

    /**
     * Reads the saved "|"-separated list under KEY_LOADCHAT and falls back to
     * GameConstants.defaultChats when the key is absent.
     */
    private void loadDefaults() {
        quickChats.removeAllElements();
        String[] parts;
        try {
            String value = PrefsHelper.readValue("KEY_LOADCHAT");
            if (value != null) {
                parts = CommonUtil.split(value, "|");
            } else {
                parts = GameConstants.defaultChats;
            }
            for (byte i = 0; i < parts.length; i = (byte) (i + 1)) {
                quickChats.addElement(parts[i]);
            }
        } catch (Exception e) {
            for (byte j = 0; j < GameConstants.defaultChats.length; j = (byte) (j + 1)) {
                quickChats.addElement(GameConstants.defaultChats[j]);
            }
        }
    }

    /**
     * Index 0 is the newest record. An index at or past the size returns null.
     */
    public final String getMessageText(int index) {
        return index < history.size() ? ((TextRecord) history.elementAt(index)).text : null;
    }

    /**
     * Strips color codes for non-GM and non-PM players, expands {I<id>} and {P<id>} links in place
     * and records the line unless the type is 6. It sends only when the role text is non-null. It
     * returns the formatted header line, or null for type 6.
     */
    public final StringBuffer buildMessage(StringBuffer buffer, byte type, String partner) {
        // Ordinary players may not use "*<digit>" color codes
        boolean filtered = !PlayerActor.getInstance().isGmName() && !PlayerActor.getInstance().hasPmTag();
        if (filtered) {
            boolean changed;
            // Repeats until a pass deletes nothing, because a deletion can join a new pair. For
            // example, "**12" loses "*1" on the first pass to become "*2", and that goes on the
            // second pass, leaving "".
            do {
                changed = false;
                int i = 0;
                while (i < buffer.length()) {
                    if ('*' == buffer.charAt(i) && i + 1 < buffer.length()) {
                        char next = buffer.charAt(i + 1);
                        if ('0' <= next && next <= '9') {
                            buffer.delete(i, i + 2);
                            changed = true;
                            // After a deletion i stays put, so the character that slid into
                            // position i is checked next.
                            continue;
                        }
                    }
                    i++;
                }
            } while (changed);
        }

        // Expand "{I<id>}" item links and "{P<id>}" links into formatted tags
        StringBuffer senderHeader = null;
        int i = 0;
        while (i < buffer.length()) {
            if ('{' == buffer.charAt(i) && i + 1 < buffer.length()) {
                char markerChar = buffer.charAt(i + 1);
                if ('I' == markerChar || 'P' == markerChar) {
                    int j = i + 2;
                    boolean closed = false;
                    StringBuffer refBuf = new StringBuffer();
                    while (j < buffer.length()) {
                        char c = buffer.charAt(j);
                        if ('}' == c) { closed = true; break; }
                        if ('0' > c || c > '9') break;
                        refBuf.append(c);
                        j++;
                    }
                    if (closed) {
                        int refId;
                        try {
                            refId = Integer.parseInt(refBuf.toString());
                        } catch (NumberFormatException e) {
                            i++;
                            continue;
                        }
                        refBuf.delete(0, refBuf.length());
                        if ('I' == markerChar) {
                            Item item = ItemBook.findItem(refId);
                            if (item != null) {
                                buffer.delete(i, j + 1);
                                refBuf.append(TextLayout.buildFontTag(item.slotX, item.attack, item.getMaxStack(), PetRegistry.ItemText.getTypeId()));
                                if (item.isConsumable()) refBuf.append(TextLayout.buildColorTag(570909, 0));
                                if (item.hasExtraFlag(32)) refBuf.append(TextLayout.buildColorTag(580000, 0));
                                buffer.insert(i, refBuf);
                                // Advancing past the inserted tags keeps their own characters from
                                // being rescanned as links. An id with no matching item or pet
                                // stays as literal text.
                                i += refBuf.length();
                                continue;
                            }
                        } else {
                            Station station = PetRegistry.findPet(refId);
                            if (station != null) {
                                buffer.delete(i, j + 1);
                                String fontTag = TextLayout.buildFontTag(station.getImageId(), station.getSlotWidth((byte) 8), 0, 0);
                                buffer.insert(i, fontTag);
                                i += fontTag.length();
                                continue;
                            }
                        }
                    }
                }
            }
            i++;
        }

        // Type 6 builds no local header and no record, so the method returns null for it.
        if (6 != type) {
            senderHeader = buildHeader(type, PetRegistry.ItemText.getTypeId(), "\u6211", partner);
            senderHeader.append(buffer);
            addRecord(type, partner, buffer.toString(), senderHeader);
        }

        if (PetRegistry.ItemText.getText() != null) {
            ServerPacketHandler.sendChatRequest(notifyCodes[type], buffer, partner, PetRegistry.ItemText.getText());
        }
        return senderHeader;
    }

    /**
     * Recomputes the list height and centers it vertically, then shows it for 4000 ms. With
     * screenHeight 320 and content height 60, posY is 130.
     */
    public final void showBubble(String text) {
        bubbleView.addIfFits(text);
        bubbleView.resetContentHeight();
        int posY = (GameScreen.screenHeight - bubbleView.getContentHeight()) / 2;
        bubbleView.posY = (short) posY;
        displayTimer.start(4000);
    }

    /**
     * Must be called every frame while the bubble is active. An empty list stops the timer without
     * drawing, and expiry clears the list through hideBubble.
     */
    public final void paint(Graphics graphics) {
        if (displayTimer.isRunning()) {
            if (bubbleView.getContentHeight() == 0) {
                displayTimer.stop();
            } else {
                bubbleView.paint(graphics, -1, -1);
                if (displayTimer.isExpired()) {
                    hideBubble();
                }
            }
        }
    }

    /**
     * For PM-tagged players, a message starting with '/' is split on spaces and run as a command.
     * The message is still sent afterwards, and command only exempts it from the rate limit.
     * Returns false when a private chat lacks a target or the rate limit rejects the message.
     */
    public final boolean sendChat(String target, StringBuffer message) {
        boolean command = false;
        if (PlayerActor.getInstance().hasPmTag() && message.length() > 0 && '/' == message.charAt(0)) {
            String[] tokens = CommonUtil.split(message.toString().substring(1), " ");
            String cmd = tokens[0];
            if (cmd.equalsIgnoreCase("setMount")) {
                if (tokens.length > 1) {
                    int val = Integer.parseInt(tokens[1]);
                    PlayerActor.getInstance().setRankCode(val);
                }
            } else if (cmd.equalsIgnoreCase("testText")) {
                UiManager.getInstance().createTaggedWindow("1#~12342222222222222222222222222222222256#~2223#~12345635#~", 0, null, "OK1", "OK2");
            } else if (cmd.equalsIgnoreCase("setArmet")) {
                if (tokens.length > 1) {
                    int val = Integer.parseInt(tokens[1]);
                    PlayerActor.getInstance().setTopIcon(val);
                }
            } else if (cmd.equalsIgnoreCase("ShowCell")) {
                if (tokens.length > 1) {
                    int val = Integer.parseInt(tokens[1]);
                    // ShowCell without an argument turns the grid on, while ShowSurface below
                    // without an argument turns the background off.
                    TileMap.getInstance().showGrid = (0 != val);
                } else {
                    TileMap.getInstance().showGrid = true;
                }
            } else if (cmd.equalsIgnoreCase("ShowSurface")) {
                if (tokens.length > 1) {
                    int val = Integer.parseInt(tokens[1]);
                    TileMap.getInstance().drawBackground = (0 != val);
                } else {
                    TileMap.getInstance().drawBackground = false;
                }
            } else if (cmd.equalsIgnoreCase("open")) {
                if (tokens.length > 1) {
                    int panelId = Integer.parseInt(tokens[1]);
                    UiManager.getInstance().getPanel(panelId);
                    if (tokens.length > 2) {
                        int val = Integer.parseInt(tokens[2]);
                        UiManager.getInstance().setPanelValue(panelId, val);
                    }
                }
            } else if (cmd.equalsIgnoreCase("HornMsg")) {
                if (tokens.length > 1) {
                    TextLayout layout = new TextLayout();
                    layout.measureText(tokens[1], 9999, 0, 0, 0);
                    PetRegistry.scrollMessages.addElement(layout);
                }
            } else if (cmd.equalsIgnoreCase("UpMsg")) {
                if (tokens.length > 1) {
                    TextLayout layout2 = new TextLayout();
                    layout2.measureText(tokens[1], 9999, 0, 0, 0);
                    PetRegistry.topMessages.addElement(layout2);
                }
            } else if (cmd.equalsIgnoreCase("setLook")) {
                if (tokens.length > 1) {
                    int val = Integer.parseInt(tokens[1]);
                    PlayerActor.getInstance().image = Animation.create(val, true);
                }
            } else if (cmd.equalsIgnoreCase("setAction")) {
                if (tokens.length > 1) {
                    int val = Integer.parseInt(tokens[1]);
                    PlayerActor.getInstance().setState(val);
                }
            } else if (cmd.equalsIgnoreCase("addDatEffect")) {
                if (tokens.length > 1) {
                    int val = Integer.parseInt(tokens[1]);
                    int offset = 0;
                    PlayerActor.getInstance().loadAnimation(val, offset, true);
                }
            } else if (cmd.equalsIgnoreCase("addEffect")) {
                if (tokens.length > 1) {
                    int effectId = Integer.parseInt(tokens[1]);
                    // Any third token, whatever its value, makes the effect circular.
                    boolean circular = tokens.length > 2;
                    PlayerActor.getInstance().loadAnimation(effectId, circular);
                }
            } else if (cmd.equalsIgnoreCase("delEffect")) {
                if (tokens.length > 1) {
                    int effectId = Integer.parseInt(tokens[1]);
                    PlayerActor.getInstance().scrollBy(effectId);
                }
            } else if (cmd.equalsIgnoreCase("SetAttr")) {
                if (tokens.length > 2) {
                    byte index = Byte.parseByte(tokens[1]);
                    int val = Integer.parseInt(tokens[2]);
                    PetRegistry.ItemText.setAttr(index, val);
                }
            } else if (cmd.equalsIgnoreCase("setData")) {
                if (tokens.length > 1) {
                    int index = Integer.parseInt(tokens[1]);
                    // The argument indexes dataIndex, and that result picks the menu name passed
                    // to onMenuSelect.
                    WorldScreen.getInstance().onMenuSelect(GameConstants.mainMenuNames[GameConstants.dataIndex[index]]);
                }
            } else if (cmd.equalsIgnoreCase("systemMsg")) {
                if (tokens.length > 1) {
                    bubbleView.addIfFits(tokens[1]);
                    bubbleView.resetContentHeight();
                    int posY = (GameScreen.screenHeight - bubbleView.getContentHeight()) / 2;
                    bubbleView.posY = (short) posY;
                    displayTimer.start(4000);
                    UiManager.getInstance().createTextPanelWithLimit(tokens[1], 30000);
                }
            } else if (cmd.equalsIgnoreCase("ShowObj")) {
                if (tokens.length > 1) {
                    int val = Integer.parseInt(tokens[1]);
                    TileMap.getInstance().drawObjects = (val > 0);
                }
            } else if (cmd.equalsIgnoreCase("ShowFrame")) {
                // ShowFrame with no argument turns the counter on; an argument of 0 turns it off.
                GameScreen.getInstance().showFps = true;
                if (tokens.length > 1) {
                    int val = Integer.parseInt(tokens[1]);
                    GameScreen.getInstance().showFps = (0 != val);
                }
            }
            command = true;
        }

        String partner = "";
        // Mode 1 rejects an empty target and then falls into mode 6, so both remember the target
        // and use it as the partner. Other modes send with an empty partner.
        switch (chatMode) {
            case 1:
                if (target.length() == 0) {
                    UiManager.getInstance().setStatusText("\u8bf7\u8f93\u5165\u79c1\u804a\u73a9\u5bb6\u540d\u5b57\uff01");
                    return false;
                }
                privateTarget = target;
                // fall through
            case 6:
                lastTarget = target;
                addRecentTarget(target);
                partner = target;
                break;
        }
        // Non-command messages from ordinary players in modes 0 and 3 need more than 10000 ms
        // since the last accepted one. With the last at 1000 and now 9000, the gap of 8000 is
        // rejected and lastSpeakTime stays 1000.
        if ((0 == chatMode || 3 == chatMode) && !command
                && !PlayerActor.getInstance().hasPmTag() && !PlayerActor.getInstance().isGmName()) {
            long now = System.currentTimeMillis();
            if (now - lastSpeakTime <= 10000L) {
                UiManager.getInstance().createTextPanelWithLimit("\u60a8\u8bf4\u8bdd\u9891\u7387\u592a\u5feb\u4e86\u3002", 2000);
                return false;
            }
            lastSpeakTime = now;
        }
        buildMessage(message, chatMode, partner);
        return true;
    }

    /**
     * Returns the formatted header line of the record at that index, newest first, or null past
     * the end.
     */
    public final StringBuffer getMessageBuffer(int index) {
        return index < history.size() ? ((TextRecord) history.elementAt(index)).buffer : null;
    }

    /**
     * For incoming records this is the sender. For the player's own sends it is the partner, which
     * is empty outside modes 1 and 6.
     */
    public final String getTarget(int index) {
        return index < history.size() ? ((TextRecord) history.elementAt(index)).name : null;
    }

    public final int historySize() {
        return history.size();
    }

    /**
     * Clearing the list as well as the timer leaves paint nothing to draw until showBubble adds
     * text again.
     */
    public final void hideBubble() {
        displayTimer.stop();
        bubbleView.reset();
    }
}
