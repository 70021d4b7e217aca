package pmsj.work.tables;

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
     * Indexed by the COLOR_* bytes. Reordering the entries changes every derived color constant
     * below.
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
     * These must stay after PALETTE and the COLOR_* fields because static initializers run in
     * textual order.
     */
    public static final int WHITE = PALETTE[COLOR_WHITE];
    public static final int GREY = PALETTE[COLOR_GREY];
    public static final int RED = PALETTE[COLOR_RED];
    public static final int GREEN = PALETTE[COLOR_GREEN];
    public static final int CYAN = PALETTE[COLOR_CYAN];
    public static final int BLUE = PALETTE[COLOR_BLUE];
    public static final int PINK = PALETTE[COLOR_PINK];
    public static final int YELLOW = PALETTE[COLOR_YELLOW];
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
    public static String serverAddress = "192.168.1.101:5801";

    /**
     * Out-of-range indexes, including negative bytes, fall back to WHITE instead of throwing.
     */
    public static int colorOf(byte index) {
        if (index < 0 || index >= PALETTE.length) {
            return WHITE;
        }
        return PALETTE[index];
    }

    /**
     * Builds a color marker: '*', then the palette index in decimal, then '+' for positive values.
     * For example, 5 gives "*3+", -5 gives "*2" and 0 gives "*0". The value itself is not
     * appended.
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
