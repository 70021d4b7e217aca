/*
 * Groups the game's screen-level helpers around one lazily created GameController that owns the
 * bar and frame sprites. Static methods turn a chosen map tile into a move, nudging a blocked
 * target onto a free tile before PlayerActor.moveTo2. Others build and send the login, auto-login
 * and sign-in packets over GameCore's primary channel, and route item and skill use to packets or
 * selection panels. Instance methods draw bars, fractions and progress boxes; they share one
 * StringBuffer for number text, and drawHpBar and drawMpBar depend on resetAlpha having set the
 * bar length.
 */
package game.work.main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.pathfinding.Point;
import app.map.Animation;
import app.map.TileCache;
import app.map.TiledSprite;
import app.net.BaseConnection;
import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.IntValue;
import app.net.PacketWriter;
import app.net.PrefsHelper;
import app.net.Record;
import app.net.ShortParam;
import app.net.Value;
import game.work.skill.Actor;
import game.work.skill.Hero;
import game.work.skill.Item;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.Skill;
import game.work.skill.TeamManager;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.NumberLabel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.MountPanel;

/**
 * Final with a private constructor, so getInstance is the only way to obtain the instance methods.
 */
public final class GameController {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static GameController instance;

    public static final int[]          intBuffer      = new int[21];
    private static final Sprite        iconSprite = new Sprite(5560507, 0);

    /**
     * Pixel length of the HP and MP bars; it stays 0 until resetAlpha sets it to 120, so both bars
     * draw with no length before that call.
     */
    private int alpha;
    /**
     * Caches the title drawProgress last centred, compared by reference rather than with equals,
     * together with its x position in titleX.
     */
    private String lastTitle;
    private int titleX;

    private TiledSprite      frameEdge      = TileCache.getTile(2210924);
    private TiledSprite      frameFill      = TileCache.getTile(2211424);
    private TiledSprite progressFill   = TileCache.getTile(2220114);
    private TiledSprite  navIcon        = TileCache.getTile(6280000);
    private Sprite    statIcon       = new Sprite(230413);
    private Sprite     barLeftCap     = new Sprite(230506, 0);
    private Sprite     barFill        = new Sprite(230506, 1);
    private Sprite     barRightCap    = new Sprite(230506, 2);
    private Sprite  barStartIcon   = new Sprite(230306, 0);
    private Sprite    barMidIcon        = new Sprite(230306, 1);
    private Sprite    barEndIcon  = new Sprite(230306, 2);

    private final int            maxLevel     = 110;
    /**
     * Upper limit for drawStatBars: larger values are clamped to it and widths are scaled against
     * it.
     */
    private final int      maxValue   = 15000;
    
    private final byte           rowCount          = 6;
    /**
     * Pixel width of GameConstants.texts[0] in the default font, measured once in the constructor.
     */
    private int            defaultId;

    /**
     * Frames 0 to 2 of two sprite sheets; drawHpBar fills with barLeft/fillLeft, drawMpBar with
     * barMid/fillMid, and both use barRight/fillRight as the empty background.
     */
    public Sprite fillLeft;
    public Sprite fillMid;
    public Sprite fillRight;
    public Sprite		     barLeft;
    public Sprite             barMid;
    public Sprite             barRight;

    /**
     * Reused by drawFraction and drawLevelInfo; each call clears it with setLength(0) before
     * appending.
     */
    private StringBuffer textBuffer;

    /**
     * Resolves the resource code for the skin through Hero.levelToCode and creates an Animation
     * from it. Skin 0 skips the tier slot, and any other skin writes 40000 plus its last four
     * digits into the tier slot; skin 12345, for example, gives the value 42345.
     */
    public static Animation buildLayer(int skin) {
        int resId = Hero.levelToCode(skin);
        Animation layer = Animation.create(resId, false);
        // Only resource 101000 clears item slots 32 to 34.
        if (101000 == resId) {
            for (int loop = 0; loop < 3; loop++) {
                layer.setItem(loop + 32, 0);
            }
        }
        if (skin != 0) {
            int slot = Hero.codeToTier(skin);
            int frameIdx;
            // Resources from 102000 upward place the skin one slot higher than the tier index.
            if (resId >= 102000) {
                frameIdx = slot + 1;
            } else {
                frameIdx = slot;
            }
            layer.setItem(frameIdx, 40000 + skin % 10000);
        }
        for (int loop = 0; loop <= 31; loop++) {
            layer.setItem(loop, 0);
        }
        return layer;
    }

    /**
     * Appends fullCount tags whose second argument is the column pos % cols, then pads with tags
     * offset by cols. For example, fullCount 7 and cols 4 with noPad false gives columns
     * 0,1,2,3,0,1,2 plus one padding tag with 7 % 4 + 4 = 7. A cols of 0 throws
     * ArithmeticException from the modulo.
     */
    public static String buildTiledString(int symbol, int fullCount, int padded, int cols, boolean noPad) {
        StringBuffer buf = new StringBuffer();
        int pos;
        for (pos = 0; pos < fullCount; pos++) {
            buf.append(TextLayout.buildColorTag(symbol, pos % cols));
        }
        // Without noPad the count is rounded up to whole rows of cols; with noPad the padding runs
        // only up to the padded argument, and a padded of fullCount or less adds nothing.
        if (!noPad) {
            if (fullCount % cols != 0) {
                fullCount = fullCount / cols + 1;
            } else {
                fullCount /= cols;
            }
            int total = fullCount * cols;
            for (; pos < total; pos++) {
                buf.append(TextLayout.buildColorTag(symbol, pos % cols + cols));
            }
        } else {
            for (; pos < padded; pos++) {
                buf.append(TextLayout.buildColorTag(symbol, pos % cols + cols));
            }
        }
        return buf.toString();
    }

    /**
     * Private so that only getInstance constructs it; the font width and sprites are loaded once
     * here.
     */
    private GameController() {
        defaultId = GameConstants.defaultFont.stringWidth(GameConstants.texts[0]);
        fillLeft = new Sprite(2400506, 0);
        fillMid = new Sprite(2400506, 1);
        fillRight = new Sprite(2400506, 2);
        barLeft = new Sprite(2400406, 0);
        barMid = new Sprite(2400406, 1);
        barRight = new Sprite(2400406, 2);
        textBuffer = new StringBuffer();
    }

    public static GameController getInstance() {
        if (instance == null) {
            instance = new GameController();
        }
        return instance;
    }

    /**
     * When the target tile is free it is used as given. Otherwise pathfind selects a back-tracking
     * search toward PetRegistry.ItemText's tile, and without it a 3x3 neighbour search; only after
     * a successful moveTo2 is the map effect placed on the chosen tile.
     */
    public static void moveToTarget(int tx, int ty, boolean pathfind) {
        Point targetTile = new Point(tx, ty);
        if (TileMap.getInstance().isBlocked(targetTile.x, targetTile.y)) {
            if (pathfind) {
                Point source = new Point(PetRegistry.ItemText.tileX, PetRegistry.ItemText.tileY);
                int dirX, dirY, limit;
                // dirX and dirY point from the target toward the source tile, so the probe moves
                // back toward the starting position.
                if (targetTile.x > source.x) {
                    dirX = -1;
                } else if (targetTile.x < source.x) {
                    dirX = 1;
                } else {
                    dirX = 0;
                }
                if (targetTile.y > source.y) {
                    dirY = -1;
                } else if (targetTile.y < source.y) {
                    dirY = 1;
                } else {
                    dirY = 0;
                }
                // The probe runs for the larger of the two axis distances. If target and source
                // share a tile, the limit is 0, the loop exits at once, and the blocked target
                // goes to moveTo2 unchanged.
                limit = Math.abs(targetTile.x - source.x) > Math.abs(targetTile.y - source.y) ? Math.abs(targetTile.x - source.x) : Math.abs(targetTile.y - source.y);
                for (int step = 0;; step++) {
                    if (step >= limit) {
                        break;
                    }
                    // Each offset is clamped to its own axis distance, so the shorter axis stops
                    // once it lines up. For target (10,4) and source (6,3), step 2 gives offX 2
                    // and offY min(2,1)=1, probing (8,3).
                    int offX = Math.abs(step * dirX) > Math.abs(targetTile.x - source.x) ? Math.abs(targetTile.x - source.x) : Math.abs(step * dirX);
                    int offY = Math.abs(step * dirY) > Math.abs(targetTile.y - source.y) ? Math.abs(targetTile.y - source.y) : Math.abs(step * dirY);
                    // The probe steps from the target back toward the player's tile, one tile per
                    // step on each moving axis, and stops at the first tile that is not blocked;
                    // that tile becomes the new target.
                    if (!TileMap.getInstance().isBlocked(targetTile.x + offX * dirX, targetTile.y + offY * dirY)) {
                        targetTile = new Point(dirX * offX + targetTile.x, targetTile.y + dirY * offY);
                        break;
                    }
                    // The last probe is at step limit-1, one tile short of the source. If it is
                    // still blocked, a "cannot reach target" notice shows for 1000 and nothing
                    // moves.
                    if (step == limit - 1) {
                        UiManager.getInstance().createTextPanelWithLimit("无法到达目标", 1000);
                        return;
                    }
                }
            } else {
                // look for the first free tile among the eight neighbours
                boolean outer = false;
                // ring is the x offset and the outer loop, so cells are tried column by column
                // from (x-1,y-1) down to (x+1,y+1); targetTile is moved in place to the first free
                // one.
                search:
                for (int ring = -1; ring <= 1; ring++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        // A neighbour is taken only when isBlocked returns false; if all nine
                        // cells (the target itself included) return true, nothing moves.
                        if (!TileMap.getInstance().isBlocked(targetTile.x + ring, targetTile.y + dy)) {
                            targetTile.set(ring + targetTile.x, dy + targetTile.y);
                            outer = true;
                            break search;
                        }
                    }
                }
                if (!outer) {
                    return;
                }
            }
        }
        if (PlayerActor.getInstance().moveTo2(targetTile.x, targetTile.y, pathfind)) {
            TileMap.getInstance().placeEffect(targetTile.x, targetTile.y);
        }
    }

    /**
     * Joins fields 0 to 3 of the record with '|'. This is the four-part format autoLogin checks
     * before reading part 1, and a field that itself contains '|' would split into extra parts.
     */
    public static void setServerAddress(Record server) {
        SavedSettings.loginServer = new StringBuffer().append(server.getString(0))
                .append('|').append(server.getString(1)).append('|')
                .append(server.getString(2)).append('|').append(server.getString(3))
                .toString();
    }

    /**
     * A null ip falls back to GameCore.buildUrl. Retry counters and the handshake flag are reset
     * before packet 1077 (token, key, channel id) is sent, and the channel thread is started only
     * when none exists, so a repeated login does not start a second thread.
     */
    public static void login(String ip, String token, String key) {
        GameCore core = GameCore.getInstance();
        GameCore.sentHandshake = false;
        String url = ip != null ? ip : GameCore.buildUrl(GameCore.plain);
        core.primaryChannel.url = url;
        GameCore.state = 1;
        BaseConnection.retryCount = 0;
        BaseConnection.maxRetries = 0;
        PacketWriter req = new PacketWriter();
        req.startPacket(1077);
        req.writeShortValue(2000);
        req.writeByteValue(53);
        req.writeByteValue(0);
        req.writeString(token);
        req.writeString(key);
        req.writeShortValue(GameConstants.channelId);
        req.writeByteValue(0);
        core.sendPrimary(req.toBytes());
        if (core.primaryChannel.thread == null) {
            core.primaryChannel.start();
        }
        GameScreen.resetPointer();
        GameScreen.beginLoading(false, true);
    }

    /**
     * Moves every entry whose element 2 equals 1 to the front, not only the first. Later matches
     * end up ahead of earlier ones: [A,B*,C,D*] becomes [B,A,C,D] at i=1, then [D,B,A,C] at i=3.
     * Indexes after i keep their place, so no entry is skipped.
     */
    public static void moveFirstActive(Vector skills) {
        int count = skills.size();
        for (int i = 0; i < count; i++) {
            Value[] skill = (Value[]) skills.elementAt(i);
            if (skill[2].intValue() == 1) {
                skills.removeElementAt(i);
                skills.insertElementAt(skill, 0);
            }
        }
    }

    /**
     * Draws an L-shaped line only when dest is visible. The first segment goes vertically at
     * dest's horizontal centre, from dest's near edge to midY; the second goes horizontally to
     * host's near side.
     */
    public static void drawConnector(Graphics g, UiComponent host, UiComponent dest) {
        if (dest.isVisible()) {
            int centerX = dest.posX + dest.width / 2;
            int endX = 0;
            int endY = 0;
            int midY = 0;
            // Equal x positions leave endX at 0, and equal y positions leave endY and midY at 0.
            if (host.posX < dest.posX) {
                endX = host.posX + host.width;
            } else if (host.posX > dest.posX) {
                endX = host.posX;
            }
            // For host posY 100 and height 40 with dest at posY 150, the gap of 50 is at least 20,
            // so midY is the host centre 120 and the vertical segment runs from 150 up to 120.
            if (dest.posY > host.posY) {
                endY = dest.posY;
                if (dest.posY - host.posY >= host.height / 2) {
                    midY = host.posY + host.height / 2;
                } else if (dest.posY - host.posY < host.height) {
                    midY = host.posY + (dest.posY - host.posY) / 2;
                } else {
                    midY = 0;
                }
            } else if (dest.posY < host.posY) {
                endY = dest.posY + dest.height;
                if (host.posY - dest.posY >= host.height / 2) {
                    midY = host.posY + host.height / 2;
                } else if (host.posY - dest.posY < host.height) {
                    midY = host.posY + (host.posY - dest.posY) / 2;
                } else {
                    midY = 0;
                }
            }
            g.setColor(GameConstants.colorFrame);
            g.drawLine(centerX, endY, centerX, midY);
            g.drawLine(centerX, midY, endX, midY);
        }
    }

    /**
     * Splits the grid width into one segment per page and draws frame i+1 of iconSprite for page
     * i, with the active page shifted 4 pixels down. For width 120 and 4 pages, dots sit at
     * posX+13, +43, +73 and +103. A grid with no cells divides by zero.
     */
    public static void drawPageDots(Graphics g, GridWidget grid, int activePage) {
        int totalPages = grid.getCellCount();
        int segment = grid.width / totalPages;
        int startX = grid.posX + segment / 2 - 2;
        int centerY = grid.posY + grid.height - iconSprite.getHeight() / 2 - 2;
        for (int i = 0; i < totalPages; i++) {
            if (activePage == i) {
                iconSprite.drawFrame(g, startX + i * segment, centerY + 4, i + 1,
                        0);
            } else {
                iconSprite.drawFrame(g, startX + i * segment, centerY, i + 1, 0);
            }
        }
    }

    /**
     * Flags 4, 16 and 8 add PetRegistry.ItemText, team members and pets as targets. Flag 2048
     * overrides all of them and hands slotX to the panel with id 0x160, which is cast to
     * MountPanel.
     */
    public static void sendItemAction(Item item) {
        Vector targets = new Vector();
        if (item.hasFlag(4)) {
            targets.addElement(PetRegistry.ItemText);
        }
        if (item.hasFlag(16)) {
            TeamManager.collectMembers(targets);
        }
        if (item.hasFlag(8)) {
            for (int i = 0; i < PetRegistry.pets.size(); i++) {
                targets.addElement(PetRegistry.pets.elementAt(i));
            }
        }
        if (item.hasFlag(2048)) {
            UiManager ui = UiManager.getInstance();
            int itemIndex = item.slotX;
            ((MountPanel) ui.getPanel(0x160)).handleKeyEvent(itemIndex);
        } else if (targets.size() == 1 && PetRegistry.ItemText == targets.firstElement()) {
            PacketHelper.sendPacket(1009, (short) 4, item.slotX, PetRegistry.ItemText.getTypeId());
        } else if (targets.size() > 0) {
            UiManager.getInstance().createMessagePanel(targets, null, item.slotX,
                    true, false, null);
        }
    }

    /**
     * The first check uses <=, so getPriority must strictly exceed the KIND_5 attribute: 50
     * against 50 fails with the not-enough-HP message. The second uses <, so getRange equal to
     * KIND_6 passes. Only when both pass is packet 1031 sent and the loading screen shown.
     */
    public static void useSkill(Skill skill) {
        if (PlayerActor.getInstance().getPriority() <= skill.getAttr(Skill.KIND_5)) {
            UiManager.getInstance().createTextPanel("使用技能失败*2(生命不足)");
        } else if (PlayerActor.getInstance().getRange() < skill.getAttr(Skill.KIND_6)) {
            UiManager.getInstance().createTextPanel("使用技能失败*2(法力不足)");
        } else {
            PacketHelper.sendPacket(1031, new IntValue(0), new IntValue(0), new ShortParam((short) 2), new IntValue(skill.getId()), new ByteValue((byte) 0));
            GameScreen.beginLoading(true, false);
        }
    }

    /**
     * Releases the primary channel and clears its queue, then sets state 0 and rebuilds the url
     * from GameCore.plain. It sends sign-in packet 1055 and calls start() unconditionally, unlike
     * login, which starts the channel only when no thread exists.
     */
    public static void enterGame() {
        GameCore core = GameCore.getInstance();
        core.primaryChannel.release();
        core.primaryChannel.clearQueue();
        GameCore.state = 0;
        GameCore.sentHandshake = false;
        core.primaryChannel.url = GameCore.buildUrl(GameCore.plain);
        BaseConnection.retryCount = 0;
        BaseConnection.maxRetries = 0;
        PacketWriter signIn = new PacketWriter();
        signIn.startPacket(1055);
        signIn.writeByteValue(4);
        signIn.writeByteValue(0);
        signIn.writeByteValue(53);
        signIn.writeShortValue(2000);
        signIn.writeShortValue(GameConstants.channelId);
        core.sendPrimary(signIn.toBytes());
        core.primaryChannel.start();
        GameScreen.resetPointer();
    }

    /**
     * Reads the saved account and server string. Any missing or empty value, or fewer than four
     * server parts, sends the user back to the login screen with a message instead of sending
     * anything.
     */
    public static void autoLogin() {
        String account = PrefsHelper.readValue("KEY_ACCOUNT");
        SavedSettings.loginServer = PrefsHelper.readValue("KEY_LOGIN_SERVER");
        if (account == null || account.length() <= 0 || SavedSettings.loginServer == null) {
            GameCore.returnToLogin("未保存账号密码或未登录游戏");
            return;
        }
        SavedSettings.loginServerParts = CommonUtil.split(SavedSettings.loginServer, "|");
        if (SavedSettings.loginServerParts.length <4) {
            GameCore.returnToLogin("未登录过账号服务器");
            return;
        }
        // The account is expected as "key|second"; part 0 becomes SavedSettings.accountKey, and an
        // account without '|' has no part 1 to read.
        String[] parts = CommonUtil.split(account, "|");
        PacketWriter packet = new PacketWriter();
        packet.startPacket(1051);
        packet.writeString(parts[0].toString());
        SavedSettings.accountKey = parts[0].toString();
        packet.writeString(parts[1].toString());
        packet.writeString(SavedSettings.loginServerParts[1]);
        packet.writeIntValue(1);
        // The final byte carries GameCore.plain as 1 or 0.
        if (GameCore.plain) {
            packet.writeByteValue(1);
        } else {
            packet.writeByteValue(0);
        }
        SavedSettings.saveAccount(parts[0].toString(),parts[1].toString(),1, 1);
        GameCore.getInstance().sendPrimary(packet.toBytes());
        GameScreen.resetPointer();
        GameScreen.beginLoading(false, true);
    }

    /**
     * Builds a fresh NumberLabel on each call and shows the text as "current/max", for example
     * "35/120".
     */
    public final void drawFraction(Graphics g, int current, int max, int x, int y) {
        NumberLabel fraction = new NumberLabel(26, 8, 5560507);
        fraction.setPosition(x, y);
        textBuffer.setLength(0);
        textBuffer.append(current);
        textBuffer.append('/');
        textBuffer.append(max);
        fraction.setLabel(textBuffer.toString());
        fraction.paint(g, -1, -1);
    }

    /**
     * Draws one row per value pair, each pointerSize pixels below the last, and returns without
     * drawing when the arrays are null or differ in length. Values above 15000 are clamped in
     * place, so the caller's arrays are changed.
     */
    public final void drawStatBars(Graphics g, int startX, int topY, int barWidth, int pointerSize, int[] bIns, int[] vals) {
        if (bIns == null || vals == null || bIns.length != vals.length) {
            return;
        }
        int capSize = barStartIcon.getWidth();
        int midWidth = barLeftCap.getHeight();
        int y = topY + (pointerSize - midWidth) / 2;
        int iconY = topY + (pointerSize - statIcon.getHeight()) / 2;
        // Each row draws the track first, then the bIns fill with statIcon at its end, then the
        // vals fill last, so the vals fill is painted over the bIns fill.
        for (byte idx = 0; idx < vals.length; idx++) {
            barStartIcon.draw(g, startX + 2, y, 0);
            barLeftCap.drawBar(startX + capSize + 2, y, barWidth - capSize * 2, g);
            barStartIcon.draw(g, startX + 2 + barWidth - capSize - 5, y, 2);
            if (bIns[idx] > 15000) {
                bIns[idx] = 15000;
            }
            int w1 = CommonUtil.scaleProportion(barWidth, maxValue, bIns[idx]);
            barMidIcon.draw(g, startX + 2, y, 0);
            barFill.drawBar(startX + capSize + 2, y, w1 - capSize, g);
            statIcon.draw(g, w1 + 2 + startX, iconY);
            if (vals[idx] > maxValue) {
                vals[idx] = 15000;
            }
            w1 = CommonUtil.scaleProportion(barWidth, maxValue, vals[idx]);
            barEndIcon.draw(g, startX + 2, y, 0);
            barRightCap.drawBar(startX + capSize + 2, y, w1 - capSize, g);
            y += pointerSize;
            iconY += pointerSize;
        }
    }

    /**
     * Draws the actor's text, then getRowBase followed by the 级 suffix 100 pixels to the right,
     * both in PALETTE[9].
     */
    public final void drawLevelInfo(Graphics g, int x, int y, Actor player) {
        CommonUtil.drawColoredText(g, player.getText(), x, y, GameConstants.PALETTE[9]);
        textBuffer.setLength(0);
        textBuffer.append(player.getRowBase());
        textBuffer.append("级");
        CommonUtil.drawColoredText(g, textBuffer.toString(), x + 100, y, GameConstants.PALETTE[9]);
    }

    /**
     * Skips drawing when current exceeds total. The fill shows what remains: total 200 and current
     * 50 give (150*90)/200 = 67 pixels. Any non-zero total keeps at least 1 pixel, even when
     * current equals total.
     */
    public final void drawProgress(Graphics g, String title, int current, int total) {
        if (current > total) {
            return;
        }
        int barWidth = 90;
        int barX = (GameScreen.screenWidth - 100) >> 1;
        int barY = GameScreen.screenHeight / 8 + 7;
        TileCache.drawHorizontalFrame(g, frameFill, frameEdge, barX, barY, 100);
        TileCache.drawBar(g, barX + 5, barY + 5, barWidth, 14);
        if (total > 0) {
            int delta = (total - current) * barWidth / total;
            if (delta == 0) {
                delta = 1;
            }
            progressFill.tileRect(g, barX + 5, barY + 5, delta, 0);
        }
        // The centred x is recomputed only for a different title reference or a non-positive
        // cached x, so a title wider than the screen is measured again on every call.
        if (lastTitle != title || titleX <= 0) {
            lastTitle = title;
            titleX = (GameScreen.screenWidth - GameConstants.defaultFont.stringWidth(title)) >> 1;
        }
        // For the navigating title, navIcon is drawn in place of the text.
        if (title.equals("导航中...") && navIcon != null) {
            navIcon.draw(g, titleX + 8, barY + 6);
        } else {
            CommonUtil.drawTextWithFont(g, title, titleX, barY + 1, GameConstants.defaultFont,
                    GameConstants.PALETTE[9], 0);
        }
    }

    /**
     * The fill width is current scaled to alpha against max. The full-length background is drawn
     * first, then the clipped fill over it.
     */
    public final void drawHpBar(Graphics g, int current, int max, int x, int y) {
        int width = CommonUtil.scaleProportion(alpha, max, current);
        CommonUtil.drawSpriteBar(g, barRight, fillRight, x, y, alpha);
        CommonUtil.drawSpriteBarClipped(g, barLeft, fillLeft, x, y, width, alpha);
    }

    /**
     * Same layout as drawHpBar, but filled with the barMid and fillMid sprites.
     */
    public final void drawMpBar(Graphics g, int current, int max, int x, int y) {
        int width = CommonUtil.scaleProportion(alpha, max, current);
        CommonUtil.drawSpriteBar(g, barRight, fillRight, x, y, alpha);
        CommonUtil.drawSpriteBarClipped(g, barMid, fillMid, x, y, width, alpha);
    }

    /**
     * Must run before drawHpBar or drawMpBar draw anything visible.
     */
    public final void resetAlpha() {
        alpha = 120;
    }
}
