/*
 * Holds the game's shared colour, font, layout and text tables as public statics, and extends
 * ResourceLoader so that class's fonts and key table are in scope. Colours come in two forms: byte
 * indexes into PALETTE, which text markup writes after '*', and RGB ints, several of them read out
 * of PALETTE when the class initialises. colorOf turns an index into its RGB value, and formatSign
 * builds the markup prefix for a signed number.
 */
package pmsj.work.tables;

import javax.microedition.lcdui.Font;

public final class GameConstants extends ResourceLoader {
    public static int colorAccent = 1587810;
    public static byte COLOR_BLUE = (byte) 8;
    public static byte COLOR_CYAN = (byte) 4;
    public static int colorCursor = 4100523;
    public static int colorDialog = 5022134;
    public static byte COLOR_GREEN = (byte) 3;
    public static byte COLOR_GREY = (byte) 1;
    public static int colorHighlight = 2274790;
    /**
     * RGB values looked up by the COLOR_* indexes; the order must match those constants, because
     * WHITE, GREY and the others below are read from it by position.
     */
    public static final int[] PALETTE = new int[]{16777215, 6776679, 16711680, 65280, 65532, 16740616, 16776960, 16711872, 15615, 16580532, 11053224};
    public static int colorSelection = 3498865;
    public static byte COLOR_MAGENTA = (byte) 7;
    public static byte COLOR_ORANGE = (byte) 5;
    public static int colorTitleBar = 4686754;
    public static byte COLOR_PINK = (byte) 9;
    public static byte COLOR_RED = (byte) 2;
    public static byte COLOR_WHITE = (byte) 0;
    public static byte COLOR_YELLOW = (byte) 6;
    public static int colorBackground = 1654617;
    public static int colorBorderSoft = 1951375;
    public static int colorButton = 5742274;
    public static int colorDisabled = 34238;
    public static int colorFrame = 1654617;
    public static int colorHeader = 2112324;
    public static int colorPanelLight = 11730943;
    public static int colorListItem = 5551307;
    public static int colorPanelDark = 2072236;
    public static int colorPanelMid = 3763592;
    public static int colorNotice = 10547957;
    public static int colorShadow = 203575;
    public static final byte[] ITEM_IDS = new byte[]{(byte) 31, (byte) 36, (byte) 38, (byte) 43, (byte) 24, (byte) 25, (byte) 26, (byte) 40, (byte) 20, (byte) 32};
    /**
     * Read once during class initialisation, so later writes to the non-final COLOR_* bytes do not
     * change these values.
     */
    public static final int WHITE = PALETTE[COLOR_WHITE];
    public static final int GREY = PALETTE[COLOR_GREY];
    public static final int RED = PALETTE[COLOR_RED];
    public static final int GREEN = PALETTE[COLOR_GREEN];
    public static final int CYAN = PALETTE[COLOR_CYAN];
    public static final int BLUE = PALETTE[COLOR_BLUE];
    public static final int PINK = PALETTE[COLOR_PINK];
    public static final int YELLOW = PALETTE[COLOR_YELLOW];
    /**
     * Uses the same index as BLUE, so the two hold the same value.
     */
    public static final int BLUE_ALT = PALETTE[COLOR_BLUE];
    public static final int CYAN_HEADER = CYAN;
    public static final int CYAN_FRAME = CYAN;
    public static final int GREY_TEXT = GREY;
    public static final int PINK_ACCENT = PINK;
    public static final int WHITE_TEXT = WHITE;

    /**
     * Distribution channel, sent in the login packets; channel.o replaces it when present.
     */
    public static int channelId = 197;
    public static String defaultText = "";
    public static String siteUrl = "http://wap.gamesite.example";
    /**
     * host:port of the game server; GameCore.buildUrl lets the system property pmsj.server
     * replace it.
     */
    public static String serverHost = "192.168.1.101:5801";
    public static String forumUrl = "http://zt.d.cn/a091111_netgame_forum_promotion/index.pih?fid=7172&cid=327";
    /**
     * channel.o, when present, replaces these and channelId.
     */
    public static String channelCode = "";
    public static String channelName = "";

    /**
     * Indexes into keyCodes of the keys that also type the digits 0-9 (the top letter row P, Q,
     * W, E, R, T, Y, U, I, O).
     */
    public static final int[] digitKeyIndexes = new int[]{34, 35, 41, 23, 36, 38, 43, 39, 27, 33};
    /**
     * Pixels a panel scrolls per key press.
     */
    public static int scrollStep = 20;
    public static final Font FONT_LARGE = Font.a(1, 16);
    /**
     * defaultFont is inherited from ResourceLoader, whose statics initialise before this class's,
     * so it is already set here.
     */
    public static final int fontHeight = defaultFont.getHeight();
    /**
     * Height of the chat line bar above the soft keys.
     */
    public static int barHeight = 24;
    public static int minHeight = 30;
    public static int LINE_STEP = 0;
    public static int ICON_MARGIN = 4;
    /**
     * Columns of the item grid in the trade panel.
     */
    public static int an = 5;
    public static int labelStyle = WHITE;

    // Palette indexes written after '*' in text markup (see PALETTE).
    public static byte colorMark = COLOR_ORANGE;
    public static byte n = COLOR_RED;
    public static byte o = COLOR_GREEN;
    public static byte activeColor = COLOR_GREEN;
    public static byte defaultColor = COLOR_WHITE;
    public static byte alertColor = COLOR_RED;
    public static byte closedIcon = COLOR_RED;
    public static byte openIcon = COLOR_GREEN;
    public static byte colorUp = COLOR_GREEN;
    public static byte colorDown = COLOR_RED;
    public static byte colorSame = COLOR_WHITE;
    public static byte colorItem = COLOR_CYAN;
    public static byte colorNormal = COLOR_WHITE;
    public static byte colorOnline = COLOR_GREEN;
    public static byte colorOffline = COLOR_GREY;
    public static byte colorPlain = COLOR_WHITE;
    public static byte highlightColor = COLOR_YELLOW;
    public static byte normalColor = COLOR_WHITE;
    public static byte busyColor = COLOR_GREY;
    public static byte itemPrefix = COLOR_YELLOW;
    public static byte fullText = COLOR_RED;
    public static byte levelWarnTag = COLOR_RED;
    public static byte maxStackTag = COLOR_YELLOW;
    public static byte partialStackTag = COLOR_WHITE;
    public static byte healColorId = COLOR_GREEN;
    public static byte paletteIndex = COLOR_YELLOW;
    /**
     * Ready-made markup prefixes: '*' followed by a palette index, so "*6" selects YELLOW, "*3"
     * GREEN and "*0" WHITE.
     */
    public static String STAGE_LOW_MARK = "*6";
    public static String STAGE_HIGH_MARK = "*3";
    public static String STAGE_NONE_MARK = "*0";
    // Chat line colours by channel, in the order of ChatManager.codes.
    public static byte StringValue = COLOR_WHITE;
    public static byte whisperCode = COLOR_MAGENTA;
    public static byte systemCode = COLOR_RED;
    public static byte hornCode = COLOR_ORANGE;
    public static byte shoutCode = COLOR_YELLOW;
    public static byte guildCode = COLOR_CYAN;
    public static byte friendCode = COLOR_GREEN;
    public static byte IntValue = COLOR_PINK;

    // RGB colours.
    public static int COLOR_PRIMARY = YELLOW;
    public static int COLOR_TEXT_NORMAL = WHITE;
    public static int COLOR_TEXT_FOCUSED = YELLOW;
    public static int gridLineColor = GREY;
    public static int gridMarkColor = GREEN;
    public static int powerColorHigh = PINK;
    public static int powerColorTop = YELLOW;

    /**
     * Eight base attributes of equipment, in the order of Equipment.getBaseAttr.
     */
    public static String[] ax = new String[]{"物攻", "物防", "法攻", "法防", "速度", "生命", "法力", "暴击"};
    public static String[] hintTexts = new String[]{"", "", "", "", "OK键/左键选择宠物"};
    public static String[] texts = new String[]{""};
    /**
     * Holds the same array object as weaponNames, so a write through either name changes both.
     */
    public static String[] petTypeNames = weaponNames;
    /**
     * Script command setData N opens the menu entry mainMenuNames[dataIndex[N]].
     */
    public static final int[] dataIndex = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};

    /**
     * Indexes outside 0-10, including negatives, fall back to WHITE instead of throwing; e.g.
     * colorOf((byte) 11) returns WHITE because PALETTE has 11 entries.
     */
    public static int colorOf(byte index) {
        if (index < 0 || index >= PALETTE.length) {
            return WHITE;
        }
        return PALETTE[index];
    }

    /**
     * Builds only the colour prefix of a number. It writes '*', then the palette index as decimal
     * digits (append widens the byte to int), then '+' for positive values. The value itself is
     * not appended. Examples: 5 gives "*3+", -5 gives "*2", and 0 gives "*0".
     */
    public static String formatSign(int value) {
        StringBuffer sb = new StringBuffer();
        sb.append('*');
        if (value > 0) {
            sb.append(COLOR_GREEN);
            sb.append('+');
        } else if (value < 0) {
            sb.append(COLOR_RED);
        } else {
            sb.append(COLOR_WHITE);
        }
        return sb.toString();
    }
}
