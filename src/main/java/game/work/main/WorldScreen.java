/*
 * Runs the in-world screen as a single shared container: getInstance builds it once and registers
 * it with UiManager under code 3, and onInit must then bind the layout's child controls before any
 * paint or tick. Each tick, onTick advances map actors, the player's walk and the chat fade, while
 * paint draws the player and pet gauges, the team list, the progress gauge and route status, then
 * the child controls. Direction keys and taps turn into routes or context menus. Picked menu names
 * come back through onMenuSelect as packets or panels. Dialog callbacks keyed by group id send the
 * confirm or cancel packets.
 */
package game.work.main;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import game.pathfinding.Point;
import app.map.TiledSprite;
import app.map.TileCache;
import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.IntValue;
import app.net.ShortParam;
import app.net.StringParam;
import app.net.Timeout;
import app.net.Value;
import game.work.skill.Actor;
import game.work.skill.Hero;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.MapView;
import game.work.skill.Pet;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.Structure;
import game.work.skill.TeamManager;
import game.work.skill.TileMap;
import game.work.skill.Turret;
import pmsj.work.tables.FocusFrame;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.NumberLabel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.StatusText;
import pmsj.work.ui2.AchievementPanel;
import pmsj.work.ui2.ChatWindow;
import pmsj.work.ui2.EnterGameScreen;
import pmsj.work.ui2.EquipPanel;
import pmsj.work.ui2.ForgeWindow;
import pmsj.work.ui2.OptionMenuScreen;
import pmsj.work.ui2.PartyPanel;
import pmsj.work.ui2.PetFusionPanel;
import pmsj.work.ui2.QuantityScreen;
import pmsj.work.ui2.StatPanel;
import pmsj.work.ui2.WorldMap;

public final class WorldScreen extends CtrlContainer
{
    /**
     * Read only by the group 2 dialog callbacks: element 0 is parsed as an int and element 1 is
     * sent as a name. It must hold at least two entries with a numeric first one before that
     * dialog closes, or parsing or indexing throws.
     */
    public static String[] pendingArgs;
    /**
     * Built lazily by getInstance and cleared by resetInstance. The next getInstance after a reset
     * builds a fresh screen and registers it again under code 3.
     */
    private static WorldScreen instance;
    /**
     * Shared blink clock for paint and drawSoftKeys. Indicators show only when more than 400 ms
     * have passed since this value, and it is reset once 800 ms have passed. So each cycle is
     * about 400 ms hidden, then about 400 ms shown.
     */
    public static long lastRedrawTime = System.currentTimeMillis();
    /**
     * Row cap that refreshChat gives the chat list. appendChat raises it to 2 for the moment a
     * line arrives while this is 1.
     */
    public static int chatMode = 1;
    public static int chatModeMax = 4;
    /**
     * Shared start point handed to the MapView built in the constructor.
     */
    private static final Point origin = new Point(0, 0);
    /**
     * Looked up by id 3008 in onInit and null until then. appendChat, refreshChat and onTick all
     * dereference it, so they must not run before onInit.
     */
    private ItemList chatPanel;
    private GridWidget actionBar;
    private GridWidget shortcutBar;
    private UiLabel statusLabel;
    private UiLabel posLabel;
    private UiLabel leftMenuButton;
    /**
     * Null means no progress gauge. startProgress creates and starts it, and paint calls
     * clearProgress once it expires.
     */
    private Timeout progressTimer;
    private int progressValue;
    private UiLabel rightMenuButton;
    /**
     * onTick keeps the countdown cell only while TileMap.getStartX() equals this value, and sets
     * it to 0 when the countdown stops.
     */
    private int expectedMapId;
    private Sprite avatarIcon;
    /**
     * onTick runs its countdown block only while this is non-null.
     */
    private NumberLabel pathIcon;
    /**
     * Starts at 0, so the first paint with the clock enabled refreshes the text at once. After
     * that, paint refreshes it at most once per 60000 ms.
     */
    private long lastClockTime;
    private UiLabel hashLabel;
    private StatPanel inventoryPanel;
    /**
     * Set by isKeyHandled and consumed by onTick. A tick that follows a key press skips its idle
     * movement pass once and clears the flag.
     */
    private boolean keyHandled;
    private FocusFrame hpBar;
    private FocusFrame mpBar;
    /**
     * Created on the first openDialog and reused afterwards. It carries kind and four ints that
     * the dialog callbacks for groups 99 and 100 send back in packet 1509, so openDialog must run
     * before those dialogs can close.
     */
    SlotState confirmState;
    private final int shortcutBarId;
    private final int chatPanelId;
    private final int statusLabelId;
    private final int reservedId3011;
    private final int leftMenuId;
    private final int rightMenuId;
    private final int hashLabelId;
    private final int reservedId3016;
    private final int reservedId3017;
    private final int posLabelId;
    /**
     * -1 means no slot. dispatchKeyAction and onCtrlSelected store the chosen slot here, paint
     * passes it to drawPageDots and then sets it back to -1, so the highlight lasts one frame.
     */
    private byte pendingKey;
    /**
     * Countdown read by onTick. It stops the timer and hides the action bar once it is no longer
     * running, has expired or the map no longer matches expectedMapId.
     */
    private Timeout pathTimer;
    private NumberLabel hpGauge;
    private NumberLabel mpGauge;
    private NumberLabel clockLabel;
    private Sprite clockBar;
    private NumberLabel levelLabel;
    private Timeout fadeTimer;
    private final short idleRefreshMs;
    /**
     * Action source for shortcut slots, taken as calendar 0. refreshShortcuts fetches the same
     * calendar again through getCalendar to build the icons.
     */
    private RewardCalendar menuFactory;
    /**
     * Actors found under the last tap. onMenuSelect matches names against it, and its element 0
     * decides whether a hero action applies. Each tap replaces it with the Vector returned by
     * pickAt.
     */
    private Vector pendingTargets;
    private Sprite hpNumber;
    private Sprite mpNumber;
    private final byte barWidth;
    private final byte barHeight;
    /**
     * Cleared and refilled on every currentTimeText call.
     */
    private StringBuffer timeBuffer;
    /**
     * Width of one "双" glyph in the default font. paint places the two flag markers at one and two
     * glyph widths from the right edge. GameConstants.defaultFont must be set before the screen is
     * built.
     */
    private final int pairTextWidth;
    private final short mapSize;
    private final short cellSpan;
    /**
     * Holds a 256 MapView built from origin with 64 by 64 spans. refreshChatBuffer centres its
     * camera, and reloadMap and rebuildMap forward to it.
     */
    private MapView chatBuffer;
    private Sprite gaugeBackImage;
    private Sprite gaugeFillImage;
    private StringBuffer posBuffer;
    Sprite emptyIcon;
    /**
     * Time of the last appended chat line or the last trimmed row. onTick measures its 3 s and 8 s
     * chat steps from it.
     */
    private long lastStatusTime;
    private final byte defaultMode;

    /**
     * Sets fixed ids and builds the HUD's own labels and sprites. No layout control is bound here,
     * so chatPanel, shortcutBar, the labels and inventoryPanel stay null until onInit looks them
     * up.
     */
    private WorldScreen() {
        this.shortcutBarId = 3005;
        this.chatPanelId = 3008;
        this.statusLabelId = 3009;
        this.reservedId3011 = 3011;
        this.leftMenuId = 3013;
        this.rightMenuId = 3014;
        this.hashLabelId = 3015;
        this.reservedId3016 = 3016;
        this.reservedId3017 = 3017;
        this.posLabelId = 3010;
        this.pendingKey = -1;
        this.pathTimer = new Timeout(900);
        this.hpGauge = new NumberLabel(30, 8, 5560507);
        this.mpGauge = new NumberLabel(30, 8, 5560507);
        this.clockLabel = new NumberLabel(30, 8, 5560507);
        this.clockBar = new Sprite(5870000);
        this.levelLabel = new NumberLabel(30, 8, 5560507);
        this.fadeTimer = new Timeout();
        this.idleRefreshMs = 3000;
        this.menuFactory = RewardCalendar.getCalendar((byte)0);
        this.pendingTargets = new Vector();
        this.hpNumber = new Sprite(5583105, 0);
        this.mpNumber = new Sprite(5583105, 1);
        this.barWidth = 32;
        this.barHeight = 18;
        this.timeBuffer = new StringBuffer();
        this.pairTextWidth = GameConstants.defaultFont.stringWidth("双");
        this.mapSize = 256;
        this.cellSpan = 64;
        this.chatBuffer = new MapView(256, WorldScreen.origin, (short)64, (short)64, false);
        this.gaugeBackImage = new Sprite(538005, 0);
        this.gaugeFillImage = new Sprite(538005, 1);
        this.posBuffer = new StringBuffer();
        this.emptyIcon = new Sprite(222828, 0);
        this.lastStatusTime = System.currentTimeMillis();
        this.defaultMode = 1;
    }

    /**
     * Drives walking for one key or, with 0, for an idle tick. Nothing happens while the player
     * follows a leader. During a walk, updateMovement advances it. If it returns true, the key
     * starts no new step and the player has stopped, the walk has arrived: the object recorded for
     * the route is entered. When standing, a direction key starts a one-tile step, and otherwise
     * updateMovement runs.
     */
    private static void handleKeyEvent(final int keyCode) {
        final PlayerActor player = PlayerActor.getInstance();
        if (player.isFollowing()) {
            return;
        }
        if (player.isMovingNow()) {
            if (player.updateMovement()) {
                if (!scrollDownBy(keyCode)) {
                    if (!player.isMovingNow()) {
                        player.setIdleFrames();
                        // pathStep takes precedence over routeSlot. pathStep is cleared even when
                        // its tile holds no object, while routeSlot is cleared only after its
                        // object is found and entered.
                        if (player.pathStep != 0) {
                            Turret targetTurret = TileMap.getInstance().getTileObject(player.pathStep);
                            if (targetTurret != null) {
                                TileMap.getInstance().setSelected(player.pathStep);
                                enterTarget(targetTurret);
                            }
                            player.pathStep = 0;
                        }
                        else if (player.routeSlot != 0) {
                            Turret targetTurret = TileMap.getInstance().getTileObject(player.routeSlot);
                            if (targetTurret != null) {
                                TileMap.getInstance().setSelected(player.routeSlot);
                                enterTarget(targetTurret);
                                player.routeSlot = 0;
                            }
                        }
                    }
                }
            }
        }
        else if (!scrollDownBy(keyCode)) {
            player.updateMovement();
        }
    }

    // Steps one tile diagonally (or along an axis if the diagonal is taken) for the pressed direction key.
    private static boolean scrollDownBy(final int key) {
        int tx;
        int ty;
        // Key 0 is the idle call from onTick, so it returns before reading the position.
        if (key == 0) {
            return false;
        }
        tx = PlayerActor.getInstance().tileX;
        ty = PlayerActor.getInstance().tileY;
        // Each direction tries its diagonal first, then its two axis neighbours, and takes the
        // first candidate for which isBlocked returns false. If no candidate qualifies, tx/ty are
        // set to -1 and no route starts.
        if (GameConstants.keyCodes[4] == key) {
            if (!TileMap.getInstance().isBlocked(tx - 1, ty - 1)) {
                --tx;
                --ty;
            }
            else if (!TileMap.getInstance().isBlocked(tx, ty - 1)) {
                --ty;
            }
            else if (!TileMap.getInstance().isBlocked(tx - 1, ty)) {
                --tx;
            }
            else {
                tx = -1;
                ty = -1;
            }
        }
        else if (GameConstants.keyCodes[5] == key) {
            if (!TileMap.getInstance().isBlocked(tx + 1, ty + 1)) {
                ++tx;
                ++ty;
            }
            else if (!TileMap.getInstance().isBlocked(tx + 1, ty)) {
                ++tx;
            }
            else if (!TileMap.getInstance().isBlocked(tx, ty + 1)) {
                ++ty;
            }
            else {
                tx = -1;
                ty = -1;
            }
        }
        else if (GameConstants.keyCodes[3] == key) {
            if (!TileMap.getInstance().isBlocked(tx + 1, ty - 1)) {
                ++tx;
                --ty;
            }
            else if (!TileMap.getInstance().isBlocked(tx, ty - 1)) {
                --ty;
            }
            else if (!TileMap.getInstance().isBlocked(tx + 1, ty)) {
                ++tx;
            }
            else {
                tx = -1;
                ty = -1;
            }
        }
        else if (GameConstants.keyCodes[2] == key) {
            if (!TileMap.getInstance().isBlocked(tx - 1, ty + 1)) {
                ++ty;
                --tx;
            }
            else if (!TileMap.getInstance().isBlocked(tx - 1, ty)) {
                --tx;
            }
            else if (!TileMap.getInstance().isBlocked(tx, ty + 1)) {
                ++ty;
            }
            else {
                tx = -1;
                ty = -1;
            }
        }
        else {
            tx = -1;
            ty = -1;
        }
        // -1 marks "no candidate". A free candidate in column -1 (the player at x 0 stepping left)
        // is therefore also treated as no move. The boolean from startRoute tells handleKeyEvent
        // whether a step began.
        if (-1 != tx) {
            return PlayerActor.getInstance().startRoute(tx, ty, false);
        }
        return false;
    }

    /**
     * Only the call that builds the screen registers it with UiManager. Later calls return the
     * same object until resetInstance.
     */
    public static WorldScreen getInstance() {
        if (WorldScreen.instance == null) {
            WorldScreen.instance = new WorldScreen();
            UiManager.getInstance().openPanel(3, WorldScreen.instance);
        }
        return WorldScreen.instance;
    }

    /**
     * Sends request 2031 with action 6, the actor's type id and its tile position narrowed to
     * short, then shows the loading screen. handleKeyEvent calls it when a walk ends on a recorded
     * object, and openTargetMenu sends the same request with action 0 for turrets.
     */
    public static void enterTarget(final Actor target) {
        ServerPacketHandler.sendRequest2031(6, target.getTypeId(), (short)target.tileX, (short)target.tileY);
        GameScreen.beginLoading(true, false);
    }

    public static void resetInstance() {
        WorldScreen.instance = null;
    }

    /**
     * Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE in the default zone. A single digit
     * gets a leading zero, so 9 h 5 min gives "09:05". Each call returns a new String built in the
     * shared buffer.
     */
    private String currentTimeText() {
        this.timeBuffer.setLength(0);
        final Calendar now = Calendar.getInstance(TimeZone.getDefault());
        int hour = now.get(11);
        if (String.valueOf(hour).length() < 2) {
            this.timeBuffer.append('0');
        }
        this.timeBuffer.append(now.get(11)).append(':');
        int minute = now.get(12);
        if (String.valueOf(minute).length() < 2) {
            this.timeBuffer.append('0');
        }
        this.timeBuffer.append(now.get(12));
        return this.timeBuffer.toString();
    }

    /**
     * Re-centres the MapView camera before its overlays are updated.
     */
    private void refreshChatBuffer() {
        this.chatBuffer.centerCamera();
        this.chatBuffer.updateOverlays();
    }

    /**
     * Builds the context menu for the focused actor, and does nothing when no actor has focus. A
     * turret gets no menu: it is entered at once with action 0. A hero becomes selectedHero and
     * gets a list shaped by map flags, stall flag 8, friendship, levels and team state. Structures
     * and pets get one entry each. The choice returns through onMenuSelect.
     */
    private void openTargetMenu() {
        final Actor target = TileMap.getInstance().getFocus();
        if (target != null) {
            final Vector options = new Vector(2);
            final int id = target.getTypeId();
            TileMap.getInstance().setSelected(id);
            if (target instanceof Turret) {
                ServerPacketHandler.sendRequest2031(0, target.getTypeId(), (short)target.tileX, (short)target.tileY);
                GameScreen.beginLoading(true, false);
            }
            else {
                // onMenuSelect's hero actions read this field, not the focus.
                if (target instanceof Hero) {
                    PetRegistry.selectedHero = (Hero)target;
                    // On maps with flag 524288, only the two-entry list at the end of this branch
                    // is offered.
                    if (!TileMap.getInstance().hasMapFlag(524288)) {
                        if (target.hasFlag(8)) {
                            options.addElement("摊位");
                        }
                        options.addElement("查看");
                        options.addElement("私聊");
                        options.addElement("交易");
                        options.addElement("赠送");
                        if (!PetRegistry.isFriend(id)) {
                            options.addElement("加友");
                        }
                        // Offered only when exactly one side is at level 30 or more. Example: own
                        // level 35 and target 20 gives "收徒", own 20 and target 35 gives "拜师", and
                        // both at 30 or more gives neither.
                        if (PetRegistry.ItemText.getLevel() >= 30 && PetRegistry.selectedHero.getLevel() < 30) {
                            options.addElement("收徒");
                        }
                        else if (PetRegistry.ItemText.getLevel() < 30 && PetRegistry.selectedHero.getLevel() >= 30) {
                            options.addElement("拜师");
                        }
                        // On maps with flag 4096, only a team leader gets "比武", and no fight or
                        // team entries are added. Maps with 4194304 or 2097152 skip that whole
                        // block.
                        if (TileMap.getInstance().hasMapFlag(4096)) {
                            if (PlayerActor.getInstance().isTeamLeader()) {
                                options.addElement("比武");
                            }
                        }
                        else if (!TileMap.getInstance().hasMapFlag(4194304) && !TileMap.getInstance().hasMapFlag(2097152)) {
                            // The two fight entries are hidden for a player who is already in
                            // one's own team.
                            if (!TeamManager.hasMember(id)) {
                                options.addElement("切磋");
                                options.addElement("PK");
                            }
                            // A member sees only the leave or return toggle, and only for the
                            // leader. A leader sees hand-over for members or invite while the team
                            // is not full. A player in no team always sees invite.
                            if (PlayerActor.getInstance().isTeamMember()) {
                                if (TeamManager.getLeaderId() == id) {
                                    if (PlayerActor.getInstance().isFollowing()) {
                                        options.addElement("暂离");
                                    }
                                    else {
                                        options.addElement("归队");
                                    }
                                }
                            }
                            else if (PlayerActor.getInstance().isTeamLeader()) {
                                if (TeamManager.hasMember(id)) {
                                    options.addElement("交队");
                                }
                                else if (!TeamManager.isFull()) {
                                    options.addElement("组队");
                                }
                            }
                            else {
                                options.addElement("组队");
                            }
                        }
                        // Flag 131072 on the target adds the spectate entry, whatever the map
                        // flags.
                        if (target.hasFlag(131072)) {
                            options.addElement("观战");
                        }
                        // Group 2 with false, and the return keeps this list away from the generic
                        // open below.
                        UiManager.getInstance().openTextPanelWithOptions(options, this, 2, false);
                        return;
                    }
                    options.addElement("查看");
                    options.addElement("战斗");
                    UiManager.getInstance().openTextPanelWithOptions(options, this, 1, false);
                }
                else if (target instanceof Structure) {
                    options.addElement("战斗");
                }
                else if (target instanceof Pet) {
                    options.addElement(((Pet)target).getSlotText((byte)9));
                }
                // Only hero, structure and pet actors add entries. For any other type the list
                // stays empty and no panel opens.
                if (options.size() == 0) {
                    return;
                }
                UiManager.getInstance().openTextPanelWithOptions(options, this, 1, true);
            }
        }
    }

    /**
     * Formats the own tile position from PetRegistry.ItemText, for example "[12, 40]", into the
     * position label.
     */
    private void updatePosText() {
        this.posBuffer.setLength(0);
        this.posBuffer.append("[");
        this.posBuffer.append(PetRegistry.ItemText.tileX);
        this.posBuffer.append(", ");
        this.posBuffer.append(PetRegistry.ItemText.tileY);
        this.posBuffer.append("]");
        this.posLabel.setText(this.posBuffer.toString());
    }

    /**
     * Recomputes the list height, then anchors its bottom 55 px above the screen bottom: the 35 px
     * soft-key strip used by drawSoftKeys plus 20. Example: screen 320 and height 40 give posY
     * 225.
     */
    private void layoutChatPanel() {
        this.chatPanel.resetContentHeight();
        this.chatPanel.posY = (short)(GameScreen.screenHeight - this.chatPanel.height - 35 - 20);
    }

    // Parents the given panel to the option menu and hides that menu.
    private static void openPanel(final CtrlContainer ctrl) {
        final OptionMenuScreen menu = (OptionMenuScreen)UiManager.getInstance().findByCode(381);
        ctrl.setOwner(menu);
        if (menu != null) {
            menu.setVisible(false);
        }
    }

    /**
     * Sends packet 1003, sets GameCore.state to 0 and blocks the calling thread for about one
     * second. An interrupt only ends the wait early. It then returns to login with an empty
     * string.
     */
    public static void reconnect() {
        PacketHelper.sendPacket(1003, 0);
        GameCore.state = 0;
        try {
            Thread.sleep(1000L);
        }
        catch (InterruptedException ex) {}
        GameCore.returnToLogin("");
    }

    /**
     * Stores kind and a to d for the later packet 1509. Empty button texts fall back to "确定" and
     * "返回", and both texts must be non-null, since their length is read. Types 1 and 0 open
     * confirm windows tagged 99 through two different UiManager calls. Type 2 opens a quantity
     * input tagged 100. Any other type stores the values but opens nothing.
     */
    public final void openDialog(final byte kind, final int type, final int a, final int b, final int c, final int d, final String text, final String okText, final String cancelText) {
        if (this.confirmState == null) {
            this.confirmState = new SlotState(this);
        }
        this.confirmState.kind = kind;
        this.confirmState.values[0] = a;
        this.confirmState.values[1] = b;
        this.confirmState.values[2] = c;
        this.confirmState.values[3] = d;
        String ok = okText;
        if (ok.length() <= 0) {
            ok = "确定";
        }
        String del = cancelText;
        if (del.length() <= 0) {
            del = "返回";
        }
        switch (type) {
            case 1: {
                UiManager.getInstance().createTaggedWindow(text, 99, getInstance(), ok, del);
                break;
            }
            case 0: {
                UiManager.getInstance().createWindowTagged(text, 99, getInstance(), ok, del);
                break;
            }
            case 2: {
                final QuantityScreen quantityWindow = (QuantityScreen)UiManager.getInstance().addWindow(text, 100, getInstance(), 20, "请输入数据", 0, "");
                if (quantityWindow != null) {
                    quantityWindow.setButtonTexts(ok, del);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Runs only while the player has no auto target. A tap on one actor focuses it and opens its
     * menu. A tap on several lists their names under group 1, and onMenuSelect later resolves the
     * picked name against pendingTargets. A tap on empty ground converts the point to a tile and
     * walks there.
     */
    @Override
    protected final void onPointerFallback(final int tapX, final int tapY) {
        if (PlayerActor.getInstance().target == null) {
            this.pendingTargets = TileMap.getInstance().pickAt(tapX, tapY);
            if (this.pendingTargets.size() == 1) {
                TileMap.getInstance().setFocus((Actor)this.pendingTargets.elementAt(0));
                this.openTargetMenu();
            }
            else if (this.pendingTargets.size() > 1) {
                final Vector options = new Vector();
                for (int i = 0; i < this.pendingTargets.size(); ++i) {
                    final Actor t = (Actor)this.pendingTargets.elementAt(i);
                    options.addElement(t.getText());
                }
                UiManager.getInstance().openTextPanelWithOptions(options, this, 1, true);
            }
            else {
                final Point pt = TileMap.getInstance().screenToTileLocal(tapX, tapY);
                GameController.moveToTarget(pt.x, pt.y, false);
            }
        }
    }

    /**
     * Both soft-key labels use the same two style arguments.
     */
    public final void setSoftKeyLabels(final String left, final String right) {
        this.leftMenuButton.setLabel(left, 1, 2);
        this.rightMenuButton.setLabel(right, 1, 2);
    }

    /**
     * With chatMode 1, the cap is raised to 2 before the line is added. refreshChat, which onTick
     * calls between 3 s and 8 s after the last line, sets it back. Resetting lastStatusTime
     * restarts both chat timers.
     */
    public final void appendChat(final StringBuffer node) {
        if (WorldScreen.chatMode == 1) {
            this.chatPanel.setMaxItems(WorldScreen.chatMode + 1);
        }
        this.chatPanel.addTextRow(node.toString());
        this.lastStatusTime = System.currentTimeMillis();
        this.layoutChatPanel();
    }

    @Override
    protected final void drawTitleBar(final Graphics g) {
    }

    /**
     * While a restart or exit is pending, draws a blinking "操作" frame over the right soft key. Its
     * width comes from the inherited RETURN_KEY_CODE: x = screenWidth - RETURN_KEY_CODE - 7, and
     * the frame is 10 px wider with 5 px on each side.
     */
    @Override
    public final void drawSoftKeys(final Graphics g, final int x, final int y) {
        super.drawSoftKeys(g, x, y);
        if (GameScreen.restarting || GameScreen.exitRequested) {
            final int y_ = GameScreen.screenHeight - 35;
            if (System.currentTimeMillis() - WorldScreen.lastRedrawTime > 400L) {
                final int x_ = GameScreen.screenWidth - RETURN_KEY_CODE - 8 + 1;
                CommonUtil.drawFrameBar(g, x_ - 5, y_, RETURN_KEY_CODE + 10, (byte)1);
                CommonUtil.drawShadowText(g, "操作", x_, y_ + (35 - GameConstants.fontHeight) / 2, 16316576);
            }
            if (System.currentTimeMillis() - WorldScreen.lastRedrawTime > 800L) {
                WorldScreen.lastRedrawTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Only the shortcut grid, group 3005, is handled. Its cursor index becomes the action slot,
     * and paint highlights that slot once.
     */
    @Override
    protected final void onCtrlSelected(final UiComponent source) {
        switch (source.groupId) {
            case 3005: {
                this.pendingKey = (byte)((GridWidget)source).getCursor();
                this.menuFactory.applyAction(this.pendingKey);
                break;
            }
        }
    }

    /**
     * Fills the hidden panel built in onInit and makes it visible. onTick then keeps raising it to
     * the top while it stays visible.
     */
    public final void showUpgradeResult(final Value[] result, final byte param) {
        this.inventoryPanel.showUpgradeResult(result, param);
        this.inventoryPanel.setVisible(true);
    }

    /**
     * Group 1 is the message window from the "联系GM" entry, and an empty text sends nothing. Group
     * 100 is the quantity window from openDialog type 2: its typed text goes out in packet 1509
     * with confirm byte 1 and the stored values. It always returns true.
     */
    @Override
    public final boolean onDialogInput(final int groupId, final String text) {
        if (groupId == 1) {
            if (text.length() > 0) {
                ServerPacketHandler.sendChatRequest((short)2011, new StringBuffer(text), "", PetRegistry.ItemText.getText());
                UiManager.getInstance().createTextPanel("*2您的建议已经提交到GM,如果您的建议被采纳您将会得到丰厚的奖励。");
            }
        }
        else if (groupId == 100) {
            PacketHelper.sendPacket(1509, new ByteValue(this.confirmState.kind), new ByteValue((byte)1), new IntValue(this.confirmState.values[0]), new IntValue(this.confirmState.values[1]), new IntValue(this.confirmState.values[2]), new IntValue(this.confirmState.values[3]), new StringParam(text));
        }
        return true;
    }

    /**
     * Sends packet 1009 with sub code 81, the item's slotX and selectedHero's type id, and then
     * returns false. selectedHero must be set by an earlier hero menu.
     */
    @Override
    public final boolean canUseItem(final Item item) {
        PacketHelper.sendPacket(1009, (short)81, item.slotX, PetRegistry.selectedHero.getTypeId());
        return false;
    }

    /**
     * Restarts an existing timer rather than making a new one. The duration is seconds times 1000
     * ms, so 5 gives 5000 ms. paint draws the gauge until it expires and then clears it.
     */
    public final void startProgress(final int seconds, final int value) {
        if (this.progressTimer == null) {
            this.progressTimer = new Timeout();
        }
        this.progressTimer.start(seconds * 1000);
        this.progressValue = value;
    }

    /**
     * Maps keys 10 and above to slots key - 10, so 10 gives 0 and 15 gives 5. Keys 7, 9 and 8 map
     * to slots 9, 10 and 11, and any other key below 10 does nothing and returns false. The slot
     * stays in pendingKey so the next paint highlights its page dot.
     */
    @Override
    public final boolean dispatchKeyAction(final int key) {
        this.pendingKey = -1;
        if (key >= 10) {
            this.pendingKey = (byte)(key - 10);
        }
        else if (7 == key) {
            this.pendingKey = 9;
        }
        else if (9 == key) {
            this.pendingKey = 10;
        }
        else if (8 == key) {
            this.pendingKey = 11;
        }
        if (-1 != this.pendingKey) {
            return this.menuFactory.applyAction(this.pendingKey);
        }
        return false;
    }

    @Override
    protected final void drawScrollbar(final Graphics g) {
    }

    /**
     * Draws back to front: flag markers, player frame and bars, pet bars, clock, restart icon,
     * progress gauge, team list and route status. Child controls come next through super.paint,
     * and the experience bar and page dots go on top. Any exception is caught and printed, so the
     * rest of that frame is skipped and the error does not reach the caller.
     */
    @Override
    public final void paint(final Graphics g, final int x, final int y) {
        try {
            // The indicators blink in step with the soft key in drawSoftKeys, using the shared
            // lastRedrawTime. Their row starts at 55, or at 65 when the clock is shown, and moves
            // down 14 px under the private-chat icon.
            if (PetRegistry.ItemText != null && System.currentTimeMillis() - WorldScreen.lastRedrawTime > 400L) {
                int y_ = 55;
                if (SavedSettings.showEffectMessages) {
                    y_ = 65;
                }
                if (ChatManager.getInstance().privateChatPending) {
                    final TiledSprite ts = TileCache.getTile(5850000);
                    if (ts != null) {
                        ts.draw(g, GameScreen.screenWidth - 20, y_);
                    }
                    y_ += 14;
                    y_ = (short)y_;
                }
                if (System.currentTimeMillis() - WorldScreen.lastRedrawTime > 800L) {
                    WorldScreen.lastRedrawTime = System.currentTimeMillis();
                }
                // The two flags draw markers in different colours at two and one glyph widths from
                // the right, so both can show side by side.
                if (PetRegistry.ItemText.hasFlag(67108864)) {
                    CommonUtil.drawTextWithFont(g, "双", GameScreen.screenWidth - (this.pairTextWidth << 1), y_, GameConstants.defaultFont, GameConstants.colorShadow, GameConstants.PINK_ACCENT);
                }
                if (PetRegistry.ItemText.hasFlag(134217728)) {
                    CommonUtil.drawTextWithFont(g, "双", GameScreen.screenWidth - this.pairTextWidth, y_, GameConstants.defaultFont, GameConstants.colorShadow, GameConstants.CYAN_HEADER);
                }
            }
            // The frame tile 6270000 anchors every player and pet bar relative to its own width
            // and height.
            final PlayerActor player = PetRegistry.ItemText;
            if (player != null) {
                // The number shows player attribute 11. The two bars below are scaled to 32 px:
                // attribute 41 over getPriority(), and attribute 43 over getMaxMp().
                this.hpGauge.setValue(player.getSlotWidth((byte)11));
                final TiledSprite to = TileCache.getTile(6270000);
                to.drawTransformed(g, 0, 0, 0);
                int fw = to.getWidth() - 40;
                this.hpNumber.drawBar(fw, to.getHeight() - 38, CommonUtil.scaleProportion(32, player.getSlotWidth((byte)41), player.getPriority()), g);
                this.mpNumber.drawBar(fw, to.getHeight() - 32, CommonUtil.scaleProportion(32, player.getSlotWidth((byte)43), player.getMaxMp()), g);
                if (this.avatarIcon != null) {
                    this.avatarIcon.draw(g, to.getWidth() - 68, to.getHeight() - 37, 0);
                }
                this.hpGauge.paint(g, -1, -1);
                // The frame is drawn only while attribute 38 is positive. It is created once and
                // kept.
                if (player.getSlotWidth((byte)38) > 0) {
                    if (this.hpBar == null) {
                        this.hpBar = new FocusFrame(5860606);
                    }
                    this.hpBar.draw(g, to.getWidth() - 70, this.avatarIcon.getHeight());
                }
                // Pet bars are 18 px wide on three rows, at 23, 19 and 15 px above the frame
                // bottom. The first two are attribute 39 over 38 and 41 over 40.
                if (PetRegistry.activePet != null) {
                    fw = to.getWidth() - 25;
                    Hero.bronzeIcon.drawBar(fw, to.getHeight() - 23, CommonUtil.scaleProportion(18, PetRegistry.activePet.getSlotWidth((byte)39), PetRegistry.activePet.getSlotWidth((byte)38)), g);
                    Hero.silverIcon.drawBar(fw, to.getHeight() - 19, CommonUtil.scaleProportion(18, PetRegistry.activePet.getSlotWidth((byte)41), PetRegistry.activePet.getSlotWidth((byte)40)), g);
                    final int i38 = PetRegistry.activePet.getSlotWidth((byte)30);
                    final int i39 = PetRegistry.activePet.getSlotWidth((byte)31);
                    // This bar is full when attr 30 is at least attr 31. Otherwise it is scaled to
                    // 18 px as attr 30 out of attr 31, as the two bars above.
                    final int i40 = (i38 >= i39) ? 18 : CommonUtil.scaleProportion(18, i39, i38);
                    Hero.goldIcon.drawBar(fw, to.getHeight() - 15, i40, g);
                    // Pet attribute 7 goes into the second number, and attribute 37 being positive
                    // adds a frame at a fixed (46, 25).
                    this.mpGauge.setValue(PetRegistry.activePet.getSlotWidth((byte)7));
                    this.mpGauge.paint(g, -1, -1);
                    if (PetRegistry.activePet.getSlotWidth((byte)37) > 0) {
                        if (this.mpBar == null) {
                            this.mpBar = new FocusFrame(5860606);
                        }
                        this.mpBar.draw(g, 46, 25);
                    }
                }
            }
            // The clock text is refreshed once per minute, and the icon is placed to the left of
            // the label's x.
            if (SavedSettings.showEffectMessages) {
                if (System.currentTimeMillis() - this.lastClockTime > 60000L) {
                    this.clockLabel.setLabel(this.currentTimeText());
                    this.lastClockTime = System.currentTimeMillis();
                }
                this.clockBar.draw(g, this.clockLabel.posX - this.clockBar.getWidth(), 1, 0);
                this.clockLabel.paint(g, -1, -1);
            }
            // Same 400/800 ms blink as drawSoftKeys, with the icon at a fixed y of 55.
            if (GameScreen.restarting || GameScreen.exitRequested) {
                if (System.currentTimeMillis() - WorldScreen.lastRedrawTime > 400L) {
                    final TiledSprite to2 = TileCache.getTile(5850000);
                    if (to2 != null) {
                        to2.draw(g, GameScreen.screenWidth - 20, 55);
                    }
                }
                if (System.currentTimeMillis() - WorldScreen.lastRedrawTime > 800L) {
                    WorldScreen.lastRedrawTime = System.currentTimeMillis();
                }
            }
            // Expiry clears the timer, so the next frame skips this block. Otherwise a 100 by 20
            // gauge is centred 60 px above the bottom and fills with elapsed time over duration.
            if (this.progressTimer != null) {
                if (this.progressTimer.isExpired()) {
                    this.clearProgress();
                }
                else {
                    CommonUtil.drawGauge(g, GameScreen.screenWidth - 100 >> 1, GameScreen.screenHeight - 60, 100, 20, this.progressTimer.getElapsed(), this.progressTimer.getDuration(), 16056167, GameConstants.PALETTE[10]);
                }
            }
            // Drawn only for teams of more than one. The leader always takes the fixed top row,
            // and the other members stack below it by index, which counts non-leaders only.
            final int memberCount = TeamManager.members.size();
            if (memberCount > 1) {
                final Font fonts = GameConstants.defaultFont;
                final int basex = CommonUtil.digitSprite.getWidth() * 3 + 2;
                final int leaderY = fonts.e() + 60;
                // Gauge line height is half the digit sprite height, capped at 3. Example: digits
                // 8 px high give 3, and 4 px give 2. Each member row then takes e() plus two
                // lines.
                final int lineHeight = CommonUtil.digitSprite.getHeight() / 2 > 3 ? 3 : (CommonUtil.digitSprite.getHeight() / 2);
                final int nameY = leaderY + lineHeight * 2;
                final int rowY = fonts.e() + nameY;
                final int rowHeight = fonts.e() + lineHeight * 2;
                final int leaderId = TeamManager.getLeaderId();
                int index = 0;
                for (int j = 0; j < memberCount; ++j) {
                    // Member arrays are read at indexes 0 (name), 2 and 3 (max and current hp), 5
                    // (level), 6 and 7 (mp and its max).
                    final Value[] member = (Value[])TeamManager.members.elementAt(j);
                    final int memberId = TeamManager.getMemberId(member);
                    final String memberName = ((StringParam)member[0]).getValue();
                    int hp = member[3].intValue();
                    final int maxHp = member[2].intValue();
                    // Clamped so the gauge is not drawn past full.
                    if (hp > maxHp) {
                        hp = maxHp;
                    }
                    final short memberLevel = ((ShortParam)member[5]).value;
                    final int mp = member[6].intValue();
                    final int maxMp = member[7].intValue();
                    if (memberId == leaderId) {
                        g.a(GameConstants.PALETTE[3]);
                        g.drawString(CommonUtil.abbreviate(memberName), 2, 60, 20);
                        // A new label is built for each member on every frame.
                        final NumberLabel numText = new NumberLabel(30, 8, 5560507);
                        numText.setValue(memberLevel);
                        numText.setPosition(2, leaderY);
                        numText.paint(g, -1, -1);
                        CommonUtil.drawGauge(g, basex, leaderY, 25, lineHeight, hp, maxHp, GameConstants.PALETTE[2], 4079166);
                        CommonUtil.drawGauge(g, basex, leaderY + lineHeight, 25, lineHeight, mp, maxMp, GameConstants.PALETTE[8], 4079166);
                    }
                    else {
                        g.a(GameConstants.PALETTE[0]);
                        g.drawString(CommonUtil.abbreviate(memberName), 2, rowHeight * index + nameY, 20);
                        final NumberLabel numText = new NumberLabel(30, 8, 5560507);
                        numText.setValue(memberLevel);
                        numText.setPosition(2, rowHeight * index + rowY);
                        numText.paint(g, -1, -1);
                        CommonUtil.drawGauge(g, basex, rowY + rowHeight * index, 25, lineHeight, hp, maxHp, GameConstants.PALETTE[2], 4079166);
                        CommonUtil.drawGauge(g, basex, rowHeight * index + rowY + lineHeight, 25, lineHeight, mp, maxMp, GameConstants.PALETTE[8], 4079166);
                        ++index;
                    }
                }
            }
            // While routing, the text shows only during actual movement and not while following.
            // Without a route, an auto target shows the hunting text.
            if (PlayerActor.getInstance().routing) {
                if (PlayerActor.getInstance().isMovingNow() && !PlayerActor.getInstance().isFollowing()) {
                    StatusText.draw(g, "导航中...", PlayerActor.getInstance().getRouteSize(), PlayerActor.getInstance().getPathResult());
                }
            }
            else if (PlayerActor.getInstance().target != null) {
                StatusText.draw(g, "寻怪中...", 0, 0);
            }
            // Children are drawn after the HUD, so controls appear above the gauges and below the
            // experience bar.
            super.paint(g, x, y);
            if (SavedSettings.showObjectMessages && this.shortcutBar.isVisible()) {
                if (PetRegistry.ItemText != null) {
                    final int exp = PetRegistry.ItemText.getSlotWidth((byte)31);
                    final int maxExp = PetRegistry.ItemText.getSlotWidth((byte)32);
                    // Fill width is exp times bar width over maxExp, and full when exp reaches
                    // maxExp, which also covers a maxExp of 0. Example: exp 300, max 1200, width
                    // 160 gives 40 px.
                    final int l = (exp >= maxExp) ? this.shortcutBar.width : ((int)((long)(exp * this.shortcutBar.width) / maxExp));
                    this.gaugeBackImage.drawBar(this.shortcutBar.posX, this.shortcutBar.posY + 1 - this.gaugeBackImage.getHeight(), this.shortcutBar.width, g);
                    this.gaugeFillImage.drawBar(this.shortcutBar.posX, this.shortcutBar.posY + 1 - this.gaugeFillImage.getHeight(), l, g);
                }
                GameController.drawPageDots(g, this.shortcutBar, this.pendingKey);
            }
            // Ends the one-frame slot highlight.
            this.pendingKey = -1;
        }
        catch (Exception n5) {
            n5.printStackTrace();
        }
    }

    @Override
    public final boolean onKey(final int key) {
        return false;
    }

    /**
     * Handles every picked menu name in up to three stages. A pick from the multi-actor list
     * refocuses that actor. Hero actions use selectedHero. Then two separate chains of fixed names
     * run, and the second chain runs for every name not returned earlier, including names the
     * first chain already handled. It returns true only where a branch returns it explicitly.
     */
    @Override
    public final boolean onMenuSelect(final String name) {
        boolean handled = false;
        // The first actor whose text equals the name wins. Collapsing the list to that actor makes
        // the next pick from its menu use it as element 0.
        if (this.pendingTargets.size() > 1) {
            for (int i = 0; i < this.pendingTargets.size(); ++i) {
                final Actor t = (Actor)this.pendingTargets.elementAt(i);
                if (t.getText().equals(name)) {
                    TileMap.getInstance().setFocus(t);
                    this.openTargetMenu();
                    this.pendingTargets.removeAllElements();
                    this.pendingTargets.addElement(t);
                    return true;
                }
            }
        }
        // Element 0 only decides that the target is a hero. The packets use selectedHero, which
        // openTargetMenu set.
        if (this.pendingTargets != null && this.pendingTargets.size() != 0) {
            final Actor t = (Actor)this.pendingTargets.elementAt(0);
            if (PetRegistry.selectedHero != null && t instanceof Hero) {
                if (name.equals("交易")) {
                    ServerPacketHandler.sendRequest1056(PetRegistry.selectedHero.getTypeId());
                    handled = true;
                }
                else if (name.equals("加友")) {
                    GameCore.addFriend(PetRegistry.selectedHero.getTypeId(), PetRegistry.selectedHero.getText());
                    handled = true;
                }
                else if (name.equals("查看")) {
                    PacketHelper.sendPacket(1303, (byte)1, PetRegistry.selectedHero.getTypeId());
                    PacketHelper.sendPacket(1089, (byte)2, PetRegistry.selectedHero.getTypeId());
                    handled = true;
                }
                else if (name.equals("私聊")) {
                    ((ChatWindow)UiManager.getInstance().getPanel(21)).openPrivateChat(PetRegistry.selectedHero.getText());
                    handled = true;
                }
                else if (name.equals("PK")) {
                    PacketHelper.sendPacket(1158, (byte)2, PetRegistry.ItemText.getTypeId(), PetRegistry.selectedHero.getTypeId());
                    handled = true;
                }
                else if (name.equals("切磋")) {
                    PacketHelper.sendPacket(1157, (byte)2, PetRegistry.ItemText.getTypeId(), PetRegistry.selectedHero.getTypeId());
                    handled = true;
                }
                else if (name.equals("组队")) {
                    TeamManager.requestJoin(PetRegistry.selectedHero.getTypeId());
                    handled = true;
                }
                else if (name.equals("比武")) {
                    PacketHelper.sendPacket(1518, (byte)7, PetRegistry.selectedHero.getTypeId());
                    handled = true;
                }
                else if (name.equals("观战")) {
                    PacketHelper.sendPacket(1040, (byte)5, PetRegistry.selectedHero.getTypeId());
                    handled = true;
                }
                else if (name.equals("暂离")) {
                    PacketHelper.sendPacket(1023, (short)18);
                    handled = true;
                }
                else if (name.equals("归队")) {
                    PacketHelper.sendPacket(1023, (short)17);
                    handled = true;
                }
                else if (name.equals("交队")) {
                    final StringBuffer sb = CommonUtil.appendString((StringBuffer)null, "您确定提升    ");
                    CommonUtil.appendString(sb, PetRegistry.selectedHero.getText());
                    CommonUtil.appendString(sb, "    为新的队长吗？");
                    UiManager.getInstance().createWindow(sb.toString(), 44, this);
                    handled = true;
                }
                else if (name.equals("赠送")) {
                    UiManager.getInstance().openGiftMenu(ItemBook.getBag(), PetRegistry.selectedHero.getText(), this);
                    handled = true;
                }
                else if (name.equals("拜师")) {
                    PacketHelper.sendPacket(1082, (byte)4, PetRegistry.selectedHero.getTypeId());
                    handled = true;
                }
                else if (name.equals("收徒")) {
                    PacketHelper.sendPacket(1082, (byte)3, PetRegistry.selectedHero.getTypeId());
                    handled = true;
                }
                else if (name.equals("战斗")) {
                    PacketHelper.sendPacket(1095, (byte)3, PetRegistry.selectedHero.getTypeId());
                    handled = true;
                }
            }
            // Clearing focus after a hero action makes the next back press open the general list
            // rather than the target menu again.
            if (handled) {
                TileMap.getInstance().setFocus(null);
            }
        }
        if (handled) {
            return true;
        }
        // These entries appear only in the longer list onBack builds when isGmName is true. Each
        // sends its fixed slash command through buildMessage with type 2.
        if (name.equals("BattleTest")) {
            ChatManager.getInstance().buildMessage(new StringBuffer("/battle2 11400 10"), (byte)2, "");
        }
        else if (name.equals("awardEudemon")) {
            ChatManager.getInstance().buildMessage(new StringBuffer("/awardEudemon 10100"), (byte)2, "");
        }
        else if (name.equals("ReloadAction")) {
            ChatManager.getInstance().buildMessage(new StringBuffer("/reloadaction 0"), (byte)2, "");
        }
        else if (name.equals("ReloadScript")) {
            ChatManager.getInstance().buildMessage(new StringBuffer("/reloadscript"), (byte)2, "");
        }
        else if (name.equals("ReloadQuest")) {
            ChatManager.getInstance().buildMessage(new StringBuffer("/reloadquest"), (byte)2, "");
        }
        else if (name.equals("角色信息")) {
            UiManager.getInstance().openEquipPanel();
        }
        else if (name.equals("物品背包")) {
            UiManager.getInstance().getPanel(5);
        }
        else if (name.equals("邮箱") || name.equals("查看邮箱")) {
            GameScreen.restarting = false;
            UiManager.getInstance().getPanel(605);
        }
        else if (name.equals(GameConstants.gameMenuNames[0])) {
            UiManager.getInstance().openTabPanel();
        }
        else if (name.equals("排行")) {
            // Panels 340, 385 and 45 are opened at a given scroll index and then parented to
            // option menu 381, which openPanel hides.
            final CtrlContainer ctrl = UiManager.getInstance().getPanel(340);
            ctrl.setScrollIndex(1000);
            openPanel(ctrl);
        }
        else if (name.equals("队伍")) {
            // Leaders and members get panel 92, and anyone else gets 91.
            if (PlayerActor.getInstance().isTeamLeader() || PetRegistry.ItemText.isTeamMember()) {
                UiManager.getInstance().getPanel(92);
            }
            else if (!PetRegistry.ItemText.isTeamMember()) {
                UiManager.getInstance().getPanel(91);
            }
        }
        else if (name.equals("仙晶商店")) {
            UiManager.getInstance().getPanel(611);
        }
        else if (name.equals("聊天")) {
            UiManager.getInstance().getPanel(21);
        }
        else if (name.equals("系统设置")) {
            UiManager.getInstance().getPanel(95);
        }
        else if (name.equals("宠物列表")) {
            UiManager.getInstance().getPanel(520);
        }
        else if (name.equals("帮派")) {
            // Group type 0 opens panel 306. Otherwise packet 1107 with sub code 11 is sent and
            // panel 318 opens.
            if (PetRegistry.ItemText.getGroupType() == 0) {
                UiManager.getInstance().getPanel(306);
            }
            else {
                PacketHelper.sendPacket(1107, (short)11, 0);
                UiManager.getInstance().getPanel(318);
            }
        }
        else if (name.equals("社交关系")) {
            UiManager.getInstance().openFriendPanel();
        }
        else if (name.equals("查看摊位")) {
            UiManager.getInstance().getPanel(205);
        }
        else if (name.equals("关闭摊位")) {
            PacketHelper.sendPacket(1731, (byte)7);
        }
        else if (name.equals("摊位")) {
            UiManager.getInstance().getPanel(210);
        }
        else {
            // "操作返回" only closes the list. "久游" does nothing. Otherwise "战斗" is the structure
            // entry and sends 2029 for the selected id, and a name equal to the selected pet's
            // slot text 9 sends the waypoints and then 2027.
            if (name.equals("操作返回")) {
                return true;
            }
            if (!name.equals("久游")) {
                if (name.equals("战斗")) {
                    PacketHelper.sendPacket(2029, (byte)1, TileMap.getInstance().getSelectedId());
                }
                else {
                    final Pet pet = TileMap.getInstance().findSelectedPet();
                    if (pet != null && name.equals(pet.getSlotText((byte)9))) {
                        PlayerActor.getInstance().sendWaypoints();
                        PacketHelper.sendPacket(2027, (byte)1, TileMap.getInstance().getSelectedId());
                    }
                }
            }
        }
        // Second chain. It also sees names handled above, and most of its branches fall through to
        // return false.
        if (name.equals("任务")) {
            UiManager.getInstance().openTabPanel();
        }
        else if (name.equals("副本")) {
            UiManager.getInstance().getPanel(396);
        }
        else if (name.equals("神炼值")) {
            UiManager.getInstance().getPanel(408);
        }
        else if (name.equals("飘渺助手")) {
            ((PartyPanel)UiManager.getInstance().getPanel(501)).setScrollIndex(0);
        }
        else if (name.equals("活动")) {
            UiManager.getInstance().getPanel(322).setScrollIndex(4);
        }
        else if (name.equals("指引")) {
            UiManager.getInstance().getPanel(322).setScrollIndex(5);
        }
        else if (name.equals("成就")) {
            UiManager.getInstance().getPanel(334);
        }
        else if (name.equals("领成就奖")) {
            GameScreen.exitRequested = false;
            ((AchievementPanel)UiManager.getInstance().getPanel(334)).visibleTop();
        }
        else if (name.equals("人物装备")) {
            ((EquipPanel)UiManager.getInstance().getPanel(18)).setEquipData(PlayerActor.getInstance(), ItemBook.getEquipped());
        }
        else if (name.equals("修真")) {
            UiManager.getInstance().getPanel(331);
        }
        else if (name.equals("人物属性")) {
            UiManager.getInstance().openEquipPanel();
        }
        else if (name.equals("人物技能")) {
            UiManager.getInstance().getPanel(203);
        }
        else if (name.equals("坐骑")) {
            UiManager.getInstance().getPanel(352);
        }
        else if (name.equals("声望")) {
            UiManager.getInstance().getPanel(322).setScrollIndex(1);
        }
        else if (name.equals("福缘") || name.equals("福缘系统")) {
            UiManager.getInstance().getPanel(338);
        }
        else if (name.equals("周围玩家")) {
            UiManager.getInstance().setCounterValue(12);
        }
        else if (name.equals("打造装备")) {
            final CtrlContainer ctrl = UiManager.getInstance().getPanel(340);
            ctrl.setScrollIndex(2200);
            openPanel(ctrl);
        }
        else if (name.equals("4仓库")) {
            PacketHelper.sendPacket(1085, (byte)2);
        }
        else if (name.equals("公告")) {
            final CtrlContainer ctrl = UiManager.getInstance().getPanel(385);
            ctrl.setScrollIndex(2400);
            openPanel(ctrl);
        }
        else if (name.equals("宠物合成")) {
            ((PetFusionPanel)UiManager.getInstance().getPanel(105)).setScrollIndex(0);
        }
        else if (name.equals("宠物仓库")) {
            final CtrlContainer ctrl = UiManager.getInstance().getPanel(340);
            ctrl.setScrollIndex(2400);
            openPanel(ctrl);
        }
        else if (name.equals("随身修炼")) {
            PacketHelper.sendPacket(1085, (byte)1);
        }
        else if (name.equals("联系GM")) {
            UiManager.getInstance().addWindow("*3向GM留言（次日处理反馈）", 1, this, 255, "", 0, "");
        }
        else if (name.equals("宠物炼化")) {
            ((PetFusionPanel)UiManager.getInstance().getPanel(105)).setScrollIndex(1);
        }
        else if (name.equals("五行锻造")) {
            ((ForgeWindow)UiManager.getInstance().getPanel(103)).setScrollIndex(1);
        }
        else if (name.equals("游戏帮助")) {
            UiManager.getInstance().getPanel(12);
        }
        else if (name.equals("创建队伍")) {
            // Returns at once, so nothing later in this method runs.
            TeamManager.requestLeave();
            return true;
        }
        else if (name.equals("申请加入")) {
            if (!PetRegistry.ItemText.isInTeam()) {
                PacketHelper.sendPacket(1023, (short)50, PetRegistry.ItemText.getTypeId());
                UiManager.getInstance().getPanel(92);
            }
        }
        else if (name.equals("自动加入")) {
            // The toggle works only outside a team. Codes 15 and 16 tell the server, and while it
            // stays on, onTick calls refreshTeam whenever the player is not in a team.
            if (!PetRegistry.ItemText.isInTeam()) {
                TeamManager.autoFollow = !TeamManager.autoFollow;
                if (TeamManager.autoFollow) {
                    UiManager.getInstance().createTextPanelWithLimit("您已开启了队伍的自动加入功能！", 1000);
                    PacketHelper.sendPacket(1023, (short)15);
                }
                else {
                    UiManager.getInstance().createTextPanelWithLimit("您已关闭了队伍的自动加入功能！", 1000);
                    PacketHelper.sendPacket(1023, (short)16);
                }
            }
        }
        else if (name.equals("自动拒绝")) {
            // Flipped locally with only a notice, and no packet is sent.
            TeamManager.autoMode = TeamManager.autoMode == false;
            UiManager.getInstance().createTextPanelWithLimit(TeamManager.autoMode ? "您已开启了队伍的拒组功能" : "您已关闭了队伍的拒组功能", 1000);
        }
        else if (name.equals("申请列表")) {
            UiManager.getInstance().getPanel(81);
        }
        else if (name.equals("队伍信息")) {
            UiManager.getInstance().getPanel(305);
        }
        else if (name.equals("邀请加入")) {
            UiManager.getInstance().setCounterValue(1);
        }
        else if (name.equals("自动邀请")) {
            // While this is on, onTick calls refreshNearby for a leader with fewer than 5 members.
            TeamManager.busy = TeamManager.busy == false;
            UiManager.getInstance().createTextPanelWithLimit(TeamManager.busy ? "您已开启了队伍的自动邀请功能！" : "您已关闭了队伍的自动邀请功能！", 1000);
        }
        else if (name.equals("暂离队伍")) {
            PacketHelper.sendPacket(1023, (short)18);
            return true;
        }
        else if (name.equals("归队")) {
            PacketHelper.sendPacket(1023, (short)17);
            return true;
        }
        else if (name.equals("离开队伍")) {
            // A leader with other members must confirm through group 14, whose result also calls
            // requestTeamList. Anyone else leaves directly.
            if (PlayerActor.getInstance().isTeamLeader() && TeamManager.members.size() > 1) {
                UiManager.getInstance().createWindow("是否确认离开队伍？", 14, this);
            }
            else {
                TeamManager.requestTeamList();
            }
            return true;
        }
        else if (name.equals("仙石商店")) {
            final CtrlContainer ctrl = UiManager.getInstance().getPanel(340);
            ctrl.setScrollIndex(2100);
            openPanel(ctrl);
        }
        else if (name.equals("商店仙晶")) {
            final CtrlContainer ctrl = UiManager.getInstance().getPanel(340);
            ctrl.setScrollIndex(2000);
            openPanel(ctrl);
        }
        else if (name.equals("账号充值")) {
            MyMidlet.purchase();
        }
        else if (name.equals("领奖")) {
            PacketHelper.sendPacket(1534, (byte)0);
        }
        else if (name.equals("账号礼包")) {
            PacketHelper.sendPacket(1534, (byte)1);
        }
        else if (name.equals("领仙晶")) {
            PacketHelper.sendPacket(1534, (byte)2);
        }
        else if (name.equals("累计礼包")) {
            UiManager.getInstance().getPanel(375);
        }
        else if (name.equals("设置")) {
            UiManager.getInstance().getPanel(23);
        }
        else if (name.equals("退出游戏")) {
            // Parents panel 395 to the option menu and hides that menu, then sends 1054 with 8 and
            // shows loading with its second flag true.
            openPanel((EnterGameScreen)UiManager.getInstance().getPanel(395));
            PacketHelper.sendPacket(1054, (byte)8);
            GameScreen.beginLoading(true, true);
            return true;
        }
        else if (name.equals("自动寻路") || name.equals("周围NPC")) {
            UiManager.getInstance().getPanel(300);
        }
        else if (name.equals("当前地图")) {
            UiManager.getInstance().getPanel(46);
        }
        else if (name.equals("世界地图")) {
            final CtrlContainer ctrl = (WorldMap)UiManager.getInstance().getPanel(45);
            ctrl.setScrollIndex(1000);
            openPanel(ctrl);
        }
        else if (name.equals("师徒")) {
            UiManager.getInstance().getPanel(607);
        }
        else if (name.equals("玩家交易")) {
            UiManager.getInstance().setCounterValue(9);
        }
        else if (name.equals("添加好友")) {
            UiManager.getInstance().setCounterValue(11);
        }
        else if (name.equals("好友列表")) {
            GameController.getInstance();
            GameController.moveFirstActive(PetRegistry.friends);
            UiManager.getInstance().getPanel(610);
        }
        else if (name.equals("查询玩家")) {
            UiManager.getInstance().setCounterValue(10);
        }
        else if (name.equals("黑名单")) {
            UiManager.getInstance().getPanel(303);
        }
        else if (name.equals("仇人列表")) {
            UiManager.getInstance().getPanel(609);
            PacketHelper.sendPacket(1019, (byte)28);
        }
        else if (name.equals("排行榜")) {
            final CtrlContainer ctrl = UiManager.getInstance().getPanel(340);
            ctrl.setScrollIndex(1000);
            openPanel(ctrl);
        }
        else if (name.equals("自动补药")) {
            PacketHelper.sendPacket(1010, (short)62);
            return true;
        }
        else if (name.equals("自动挂机")) {
            PacketHelper.sendPacket(1010, (short)280);
            return true;
        }
        else if (name.equals("角色状态")) {
            UiManager.getInstance().getPanel(321);
            return true;
        }
        return false;
    }

    public final ItemList getChatPanel() {
        return this.chatPanel;
    }

    /**
     * Centres up to four digits at 5 px each over the hash label: the offset is (4 - length) * 5 /
     * 2. Example: "7" gives 7, "123" gives 2, and five digits give -2. The label is added as a
     * child on every call.
     */
    public final void showNumber(final int value) {
        final String numberStr = "" + value;
        final int fw = (4 - numberStr.length()) * 5 / 2;
        this.levelLabel.setLabel(numberStr);
        this.levelLabel.setPosition(fw + this.hashLabel.posX, this.hashLabel.getBottomBound() - 7);
        this.addChildCtrl(this.levelLabel);
    }

    @Override
    protected final void onInit() {
        // Finds the child controls by their layout ids and positions them for the current screen.
        // This must run after the layout is loaded and after PetRegistry.ItemText exists, because
        // the avatar sprite is derived from player attribute 6.
        this.chatPanel = (ItemList)this.findCtrl(3008);
        // Style 256 is applied to the chat list before refreshChat sizes and anchors it.
        this.chatPanel.addStyle(256);
        this.refreshChat();
        this.addStyle2(8200);
        final TiledSprite to = TileCache.getTile(6270000);
        final int num = PetRegistry.ItemText.getSlotWidth((byte)6);
        // The avatar sprite id is (attribute 6 + 400) * 10000, so attribute 3 gives 4030000.
        this.avatarIcon = new Sprite((num + 400) * 10000);
        // Without the frame tile, both numbers keep their default positions.
        if (to != null) {
            this.hpGauge.setPosition(to.getWidth() - 57, to.getHeight() - 8);
            this.mpGauge.setPosition(to.getWidth() - 40, to.getHeight() - 10);
        }
        this.leftMenuButton = (UiLabel)this.findCtrl(3013);
        final Sprite sp = new Sprite(2151635, 0);
        final Sprite pressSp = new Sprite(2151235, 0);
        this.leftMenuButton.setSprites(sp, pressSp);
        this.leftMenuButton.posX = 0;
        // Both soft-key buttons sit on the bottom edge, using the left sprite's height.
        this.leftMenuButton.posY = (short)(GameScreen.screenHeight - sp.getHeight());
        this.leftMenuButton.setState(0);
        this.rightMenuButton = (UiLabel)this.findCtrl(3014);
        this.rightMenuButton.setSprites(new Sprite(2151635, 0), new Sprite(2151235, 0));
        this.rightMenuButton.posX = (short)(GameScreen.screenWidth - this.rightMenuButton.width);
        this.rightMenuButton.posY = (short)(GameScreen.screenHeight - sp.getHeight());
        this.rightMenuButton.setState(0);
        this.setSoftKeyLabels("菜单", "操作");
        (this.shortcutBar = (GridWidget)this.findCtrl(3005)).addStyle(1572864);
        (this.statusLabel = (UiLabel)this.findCtrl(3010)).addStyle(8388608);
        this.statusLabel.textColor = GameConstants.colorTitleBar;
        (this.posLabel = (UiLabel)this.findCtrl(3009)).addStyle(8388608);
        // The title label is centred at y 15, and the position label is centred 18 px below it.
        this.statusLabel.setPosition(GameScreen.screenWidth - this.statusLabel.width >> 1, 15);
        this.posLabel.setPosition(GameScreen.screenWidth - this.posLabel.width >> 1, this.statusLabel.posY + 18);
        (this.hashLabel = (UiLabel)this.findCtrl(3015)).setBackground(new Sprite(2362828));
        this.hashLabel.setIcon(new Sprite(3982424, 12));
        this.hashLabel.setPosition(GameScreen.screenWidth - this.hashLabel.width - 3, 3);
        // A "#" label is laid over the hash label at the same origin.
        final UiLabel fieldLabel = new UiLabel("", 0, 0);
        fieldLabel.setLabel("#", 1, 1);
        fieldLabel.setPosition(this.hashLabel.posX, this.hashLabel.posY);
        this.addChildCtrl(fieldLabel);
        this.clockLabel.setPosition((GameScreen.screenWidth - 35 >> 1) + 10, 3);
        if (SavedSettings.showEffectMessages) {
            this.clockLabel.setLabel(this.currentTimeText());
        }
        // The panel is built from page 309 with no focus and kept hidden until showUpgradeResult.
        this.inventoryPanel = (StatPanel)UiManager.getInstance().createPanelById(309);
        this.inventoryPanel.loadPage(309);
        this.inventoryPanel.setFocusById(-1);
        this.inventoryPanel.addStyle2(1);
        this.addChildCtrl(this.inventoryPanel);
        this.inventoryPanel.setVisible(false);
        // This needs shortcutBar, which is bound above.
        this.refreshShortcuts();
    }

    /**
     * Every key first goes to movement. Direction keys also stop the gesture timer. The flag makes
     * the next tick skip its idle pass, and the key then goes through normal dispatch.
     */
    @Override
    protected final boolean isKeyHandled(final int key) {
        handleKeyEvent(key);
        if (GameConstants.keyCodes[4] == key || GameConstants.keyCodes[5] == key || GameConstants.keyCodes[2] == key || GameConstants.keyCodes[3] == key) {
            GameScreen.gestureTimer.stop();
        }
        this.keyHandled = true;
        return this.dispatchKey(key);
    }

    /**
     * Confirm actions by dialog group. onDialogCancel sends the same packet with a different sub
     * code: group 2 uses 11 or 20, 3 uses 2 or 3, 25 uses 30 or 25, 35 uses 1 or 0, 43 uses 3 or
     * 4, and 99 uses byte 1 or 0. Groups 31, 44 and 14 act only on confirm.
     */
    @Override
    public final void onDialogResult(final int groupId) {
        switch (groupId) {
            case 2: {
                final int select = Integer.parseInt(WorldScreen.pendingArgs[0]);
                final String name = WorldScreen.pendingArgs[1];
                PacketHelper.sendPacket(1019, new ByteValue((byte)11), new IntValue(select), new StringParam(name));
                break;
            }
            case 3: {
                PacketHelper.sendPacket(1056, (byte)2, PetRegistry.tradeRequesterId);
                break;
            }
            case 25: {
                PacketHelper.sendPacket(1107, (short)30, PetRegistry.guildRequestId);
                break;
            }
            case 35: {
                PacketHelper.sendPacket(1049, (byte)1, (byte)1);
                break;
            }
            case 31: {
                PacketHelper.sendPacket(1158, (byte)6, PetRegistry.ItemText.getTypeId(), ServerPacketHandler.challengerId);
                break;
            }
            case 43: {
                PacketHelper.sendPacket(1030, (byte)3);
                break;
            }
            case 44: {
                PacketHelper.sendPacket(1023, (short)20, PetRegistry.selectedHero.getTypeId());
                break;
            }
            case 14: {
                TeamManager.requestTeamList();
                break;
            }
            case 99: {
                PacketHelper.sendPacket(1509, new ByteValue(this.confirmState.kind), new ByteValue((byte)1), new IntValue(this.confirmState.values[0]), new IntValue(this.confirmState.values[1]), new IntValue(this.confirmState.values[2]), new IntValue(this.confirmState.values[3]));
                break;
            }
        }
    }

    /**
     * Per-frame logic. It updates the countdown cell, keeps the upgrade panel on top, advances
     * hunting, NPCs, structures and idle movement unless the map is paused, runs the team auto
     * actions, fades chat and moves the camera.
     */
    @Override
    protected final void onTick() {
        if (this.pathIcon != null) {
            if (this.pathTimer.isRunning() && !this.pathTimer.isExpired() && TileMap.getInstance().getStartX() == this.expectedMapId) {
                // A remaining time under one second leaves the current cell unchanged.
                final int secs = this.pathTimer.getRemaining() / 1000;
                if (secs > 0) {
                    this.actionBar.clearCells();
                    this.pathIcon.addStyle(4194304);
                    this.pathIcon.setValue(secs);
                    this.actionBar.setCell(this.pathIcon, 0);
                }
            }
            else {
                this.pathTimer.stop();
                this.actionBar.setVisible(false);
                this.expectedMapId = 0;
            }
        }
        if (this.inventoryPanel.isVisible()) {
            this.inventoryPanel.visibleTop();
        }
        final PlayerActor player = PlayerActor.getInstance();
        if (player != null && !TileMap.isPaused()) {
            if (player.target != null) {
                player.wanderRandomly();
            }
            TileMap.getInstance().updateNpcs();
            TileMap.getInstance().updateStructures();
            // Idle movement runs only on ticks with no key since the last tick, so a key press
            // does not advance the walk twice.
            if (!this.keyHandled) {
                handleKeyEvent(0);
            }
            else {
                this.keyHandled = false;
            }
            player.onMoveTimeout();
        }
        // PetRegistry.ItemText is dereferenced here without the null check used above.
        if (TeamManager.autoFollow && !PetRegistry.ItemText.isInTeam()) {
            TeamManager.refreshTeam();
        }
        if (PlayerActor.getInstance().isTeamLeader() && TeamManager.busy && TeamManager.members.size() < 5) {
            TeamManager.refreshNearby();
        }
        // From 3 s to 8 s after the last line, the row cap is reset on every tick. After 8 s the
        // oldest row is removed and the clock restarts. Example: a line at 0 s sees its cap reset
        // from just after 3 s, the first row dropped at 8 s and another at 16 s.
        final long elapsed = System.currentTimeMillis() - this.lastStatusTime;
        if (elapsed > 8000L) {
            this.lastStatusTime = System.currentTimeMillis();
            if (this.chatPanel.removeFirstItem()) {
                this.layoutChatPanel();
            }
        }
        else if (elapsed > 3000L) {
            this.refreshChat();
        }
        TileMap.getInstance().updateCamera();
    }

    @Override
    protected final boolean focusFirst() {
        return false;
    }

    /**
     * Handles back in priority order. It first cancels auto hunting, then stops one's own route,
     * then opens the general list when nothing has focus, and otherwise reopens the target menu.
     */
    @Override
    protected final void onBack() {
        if (PlayerActor.getInstance().target != null) {
            PlayerActor.getInstance().target = null;
            PlayerActor.getInstance().stopPathing();
            PlayerActor.getInstance().routeSlot = 0;
        }
        else if (!PetRegistry.ItemText.isFollowing() && PetRegistry.ItemText.isMovingNow()) {
            PlayerActor.getInstance().stopPathing();
            PlayerActor.getInstance().clearRoadSteps();
            PlayerActor.getInstance().routeSlot = 0;
        }
        else if (TileMap.getInstance().getFocus() == null) {
            final UiManager m = UiManager.getInstance();
            final Vector vector = new Vector();
            // The two lists match except for the five extra command entries at the end of the
            // isGmName list. Mail and achievement entries appear only while their flags are set,
            // and the stall entries appear only while the player has flag 8.
            if (PlayerActor.getInstance().isGmName()) {
                if (GameScreen.exitRequested) {
                    vector.addElement("领成就奖");
                }
                if (GameScreen.restarting) {
                    vector.addElement("查看邮箱");
                }
                if (PetRegistry.ItemText.hasFlag(8)) {
                    vector.addElement("查看摊位");
                    vector.addElement("关闭摊位");
                }
                vector.addElement("自动挂机");
                vector.addElement("角色状态");
                vector.addElement("周围NPC");
                vector.addElement("周围玩家");
                vector.addElement("好友列表");
                vector.addElement("添加好友");
                vector.addElement("查询玩家");
                vector.addElement("仇人列表");
                vector.addElement("黑名单");
                vector.addElement("自动补药");
                vector.addElement("福缘系统");
                vector.addElement("操作返回");
                vector.addElement("BattleTest");
                vector.addElement("awardEudemon");
                vector.addElement("ReloadAction");
                vector.addElement("ReloadScript");
                vector.addElement("ReloadQuest");
            }
            else {
                if (GameScreen.exitRequested) {
                    vector.addElement("领成就奖");
                }
                if (GameScreen.restarting) {
                    vector.addElement("查看邮箱");
                }
                if (PetRegistry.ItemText.hasFlag(8)) {
                    vector.addElement("查看摊位");
                    vector.addElement("关闭摊位");
                }
                vector.addElement("自动挂机");
                vector.addElement("角色状态");
                vector.addElement("周围NPC");
                vector.addElement("周围玩家");
                vector.addElement("好友列表");
                vector.addElement("添加好友");
                vector.addElement("查询玩家");
                vector.addElement("仇人列表");
                vector.addElement("黑名单");
                vector.addElement("自动补药");
                vector.addElement("福缘系统");
                vector.addElement("操作返回");
            }
            m.openTextPanel(vector, this);
        }
        else {
            this.openTargetMenu();
        }
    }

    @Override
    public final void onDialogCancel(final int groupId) {
        switch (groupId) {
            case 2: {
                final int select = Integer.parseInt(WorldScreen.pendingArgs[0]);
                final String name = WorldScreen.pendingArgs[1];
                PacketHelper.sendPacket(1019, new ByteValue((byte)20), new IntValue(select), new StringParam(name));
                break;
            }
            case 3: {
                PacketHelper.sendPacket(1056, (byte)3, PetRegistry.tradeRequesterId);
                break;
            }
            case 25: {
                PacketHelper.sendPacket(1107, (short)25, PetRegistry.guildRequestId);
                break;
            }
            case 35: {
                PacketHelper.sendPacket(1049, (byte)1, (byte)0);
                break;
            }
            case 43: {
                PacketHelper.sendPacket(1030, (byte)4);
                break;
            }
            case 99: {
                PacketHelper.sendPacket(1509, new ByteValue(this.confirmState.kind), new ByteValue((byte)0), new IntValue(this.confirmState.values[0]), new IntValue(this.confirmState.values[1]), new IntValue(this.confirmState.values[2]), new IntValue(this.confirmState.values[3]));
                break;
            }
            case 100: {
                PacketHelper.sendPacket(1509, new ByteValue(this.confirmState.kind), new ByteValue((byte)0), new IntValue(this.confirmState.values[0]), new IntValue(this.confirmState.values[1]), new IntValue(this.confirmState.values[2]), new IntValue(this.confirmState.values[3]), new StringParam(""));
                break;
            }
        }
    }

    /**
     * Opens panel 358 and sends packet 1039 with 1.
     */
    @Override
    public final void onActivate() {
        UiManager.getInstance().getPanel(358);
        PacketHelper.sendPacket(1039, (byte)1);
    }

    @Override
    public final void processSoftKey(final int key) {
    }

    /**
     * Refreshes the title, the coordinates and the map camera together.
     */
    public final void refreshStatus() {
        this.statusLabel.setText(TileMap.getInstance().getTitle());
        this.updatePosText();
        this.refreshChatBuffer();
    }

    public final void reloadMap() {
        this.chatBuffer.reloadMap();
    }

    public final void rebuildMap() {
        this.chatBuffer.rebuildSprites();
    }

    // Opens the main menu; while the first or second level already exists it is hidden and the next level is tried.
    @Override
    protected final boolean handleLeftKey() {
        // All twelve icons are new sprites built from frames 0 to 11 on every press. Names and
        // labels pair up by index.
        final int[] iconFrames = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        final String[] names = {"角色信息", "物品背包", "邮箱", GameConstants.gameMenuNames[0],
                "系统设置", "聊天", "宠物列表", "仙晶商店",
                "队伍", "帮派", "排行", "社交关系"};
        final String[] labels = {"人物", "背包", "邮箱", "任务", "服务", "聊天",
                "宠物", "商城", "队伍", "帮派", "排行", "社交"};
        final Sprite[] icons = new Sprite[iconFrames.length];
        for (int i = 0; i < iconFrames.length; ++i) {
            icons[i] = new Sprite(2231818, iconFrames[i]);
        }
        final UiManager manager = UiManager.getInstance();
        int level = 0;
        while (level < 2) {
            final int panelId = level + 380;
            if (manager.findByCode(panelId) != null) {
                manager.findByCode(panelId).setVisible(false);
                ++level;
                continue;
            }
            final OptionMenuScreen menu = new OptionMenuScreen();
            manager.openPanel(panelId, menu);
            // A second-level menu is owned by the first-level panel 380, and a first-level menu by
            // this screen.
            menu.setOwner(level > 0 ? manager.findByCode(380) : this);
            menu.setItems(names, labels, icons, "菜单");
            break;
        }
        return true;
    }

    @Override
    protected final boolean handleRightKey() {
        this.openTargetMenu();
        return true;
    }

    public final void refreshPosAndChat() {
        this.updatePosText();
        this.refreshChatBuffer();
    }

    /**
     * Hidden when the setting is off. Otherwise cells up to the smaller of the cell count and the
     * calendar's entry count get that entry's icon. A missing cell first gets a new label with the
     * empty background.
     */
    public final void refreshShortcuts() {
        if (!SavedSettings.showObjectMessages) {
            this.shortcutBar.setVisible(false);
        }
        else {
            this.shortcutBar.setVisible(true);
            final RewardCalendar menu = RewardCalendar.getCalendar((byte)0);
            final int count = this.shortcutBar.getCellCount();
            for (int entry = 0; entry < count && entry < menu.entries.size(); ++entry) {
                UiLabel label = (UiLabel)this.shortcutBar.getCell(entry);
                if (label == null) {
                    label = new UiLabel("", 0);
                    label.setBackground(this.emptyIcon);
                    this.shortcutBar.setCell(label, entry);
                }
                label.setIcon(((TimeSlot)menu.entries.elementAt(entry)).toSprite());
            }
        }
    }

    public final GridWidget getInputBar() {
        return this.shortcutBar;
    }

    /**
     * Sets the row cap back to chatMode and re-anchors the list.
     */
    public final void refreshChat() {
        this.chatPanel.setMaxItems(WorldScreen.chatMode);
        this.layoutChatPanel();
    }

    public final int getProgressValue() {
        return this.progressValue;
    }

    /**
     * paint skips the gauge while the timer is null, and getProgressValue then returns 0.
     */
    public final void clearProgress() {
        this.progressTimer = null;
        this.progressValue = 0;
    }

    /**
     * Follows screen size changes. A new height keeps the shortcut bar 2 px above the bottom, and
     * a new width re-centres it horizontally.
     */
    @Override
    protected final void initScroll() {
        if (GameScreen.screenHeight != this.height) {
            this.setHeight(GameScreen.screenHeight);
            this.shortcutBar.posY = (short)(GameScreen.screenHeight - this.shortcutBar.height - 2);
        }
        if (GameScreen.screenWidth != this.width) {
            this.width = GameScreen.screenWidth;
            this.shortcutBar.posX = (short)(GameScreen.screenWidth - this.shortcutBar.width >> 1);
        }
    }
}
