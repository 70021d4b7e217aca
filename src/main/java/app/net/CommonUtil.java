/*
 * Static helpers shared by the game code, in four groups: byte-order conversion, length-prefixed
 * resource loading, text parsing and formatting, and drawing of numbers, bars, gauges, boxes and
 * text on a Graphics. All state is static: one Random and a set of shared Sprite instances, some
 * of whose current frame is changed as they draw. readInt/readShort and writeInt/writeShort are
 * big-endian mirrors of each other, and loadResourceBytes reads a two-byte length with readShort
 * before the payload. cornerSprite stays null until initCornerSprite runs, so that call must come
 * before drawCornerBox is given flag 2.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.work.main.PacketHelper;
import game.work.skill.Hero;
import game.work.skill.PetRegistry;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.ResourceLoader;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.BitmapTextRenderer;

public final class CommonUtil {

    public static int baseSalt = 2424;
    public static int altSalt = 2424;
    /**
     * Copied from baseSalt once, at class initialisation; later changes to baseSalt do not reach
     * it.
     */
    public static int derivedSalt = baseSalt;
    public static Sprite cornerSprite;

    private static Random random = new Random();

    private static int defaultWidth = 100;
    private static int defaultHeight = 100;
    private static int defaultGap = 100;
    public static int[] pixelBuffer = null;
    private static Vector queuedItems = new Vector();
    private static Vector recentItems = new Vector();
    private static Vector pendingItems = new Vector();
    public static int inkOffset = 0;
    /**
     * drawNumber picks this sprite's frame by digit value (0–9) before each draw, so its current
     * frame is whatever digit was drawn last.
     */
    public static Sprite digitSprite = new Sprite(5560507, 0);
    private static Sprite frameEdgeSprite = new Sprite(1341328, 0);
    private static Sprite frameFillSprite = new Sprite(1341028, 0);
    /**
     * drawSpacedText chooses the frame of this sprite per character through
     * BitmapTextRenderer.lookupGlyph.
     */
    private static Sprite charSprite = new Sprite(GameConstants.codeValueTable[1], 0);

    /**
     * Indexed by the result of directionCode, these give the unit step from the first point toward
     * the second; for example, code 7 (first x and y both smaller) gives (+1, +1), and code 8
     * (same point) gives (0, 0).
     */
    static final byte[] dirDeltaX = {0, -1, -1, -1, 0, 1, 1, 1, 0};
    static final byte[] dirDeltaY = {1, 1, 0, -1, -1, -1, 0, 1, 0};

    public CommonUtil() {
    }

    // 计算方向
    public static byte directionCode(int i, int y1, int j, int y2) {
        // The x comparison picks a group and the y comparison picks within it: x smaller gives
        // 7/6/5, x larger gives 1/2/3, and x equal gives 0/8/4, for y smaller, equal or larger
        // respectively.
        return (byte)(i < j ? (y1 < y2 ? 7 : (y1 > y2 ? 5 : 6)) : (i > j ? (y1 < y2 ? 1 : (y1 > y2 ? 3 : 2)) : (y1 < y2 ? 0 : (y1 > y2 ? 4 : 8))));
    }

    // byte转无符号int
    public static int byteToUnsignedInt(byte b) {
        // Adds 256 to negative bytes, so -1 becomes 255 and 0..255 comes out for every input.
        return b >= 0 ? (int)b : b + 256;
    }

    // 随机数
    public static int nextRandom(int bound) {
        // Shifting left then unsigned right clears the sign bit, so the dividend is never
        // negative; a bound of zero throws ArithmeticException.
        return (random.nextInt() << 1 >>> 1) % bound;
    }

    public static int randomInRange(int min, int max) {
        // Lower bound inclusive, upper bound exclusive; equal bounds reach nextRandom with zero
        // and throw.
        return nextRandom(max - min) + min;
    }

    public static int scaleProportion(int base, int total, int value) {
        // Returns 0 when total is zero instead of dividing; otherwise, for example, (20, 50, 10)
        // gives 20*10/50 = 4. The product base*value is formed in int before dividing.
        return total == 0 ? 0 : base * value / total;
    }

    public static int measureInkOffset(Font font, String s) {
        int i = font.a(s);
        int j = font.e();
        Image image = Image.a(i, j);
        Graphics g = image.a();
        g.a(16777215);
        g.c(0, 0, i, j);
        g.a(0);
        g.a(font);
        g.a(s, 0, 0, 0);
        int[] kArray = new int[i * j];
        image.a.getPixels(kArray, 0, i, 0, 0, i, j);
        // The two scans find the first and last pixels not equal to -1; with every pixel -1,
        // startIdx ends at k and endIdx at 0, which makes the result 0.
        int startIdx = 0;
        int k = kArray.length;
        int endIdx = k - 1;
        for(; startIdx < k && kArray[startIdx] == -1; startIdx++)
            ;
        for(; endIdx > 0 && endIdx < k && kArray[endIdx] == -1; endIdx--)
            ;
        // The blank rows below the ink less the blank rows above it, measured in rows of the
        // bitmap; half of it centres the ink where the font's box is centred.
        return (k - endIdx) / i - startIdx / i;
    }

    /**
     * Returns StringBuffer elements, not Strings; "a,,b" gives a, empty, b, while a trailing comma
     * adds no empty field, so "a," gives only a.
     */
    private static Vector splitComma(char[] chars) {
        Vector vector = new Vector();
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < chars.length; i++) {
            if(',' == chars[i]) {
                vector.addElement(buf);
                buf = new StringBuffer();
            } else {
                buf.append(chars[i]);
            }
        }
        if(buf.length() > 0) {
            vector.addElement(buf);
        }
        return vector;
    }

    public static int shortToUnsignedInt(short value) {
        // Adds 65536 to negatives, so (short)-1 becomes 65535.
        return value >= 0 ? (int)value : value + 65536;
    }

    public static int readInt(byte[] b, int offset) {
        // Big-endian: b[offset] is the most significant byte, and each byte is masked after
        // shifting so sign extension of negative bytes does not spill into higher bits; {0,0,1,2}
        // gives 258.
        return b[offset] << 24 & 0xff000000 | b[offset + 1] << 16 & 0xff0000 | b[offset + 2] << 8 & 0xff00 | b[offset + 3] & 0xff;
    }

    /**
     * Keeps exactly two decimals by cutting, not rounding: 3.14159f gives "3.14", and 2.5f gives
     * "2.50".
     */
    public static String formatFloat(float value) {
        StringBuffer result = new StringBuffer();
        String raw = Float.toString(value);
        int dot = raw.indexOf(".");

        // Float text without a dot gets ".00" appended as is.
        if(-1 == dot) {
            result.append(raw);
            result.append(".");
            result.append("00");
            return result.toString();
        }

        result.append(raw.substring(0, dot));
        result.append(".");

        String decimal = raw.substring(dot + 1, raw.length());

        if(decimal.length() > 2) {
            result.append(decimal.substring(0, 2));
            return result.toString();
        }

        if(decimal.length() < 2) {
            result.append(decimal.substring(0, decimal.length()));
            result.append(0);
            return result.toString();
        }

        result.append(decimal);
        return result.toString();
    }

    // 替换文本中的 $ 占位符
    public static StringBuffer expandTemplate(StringParam stringparam, Vector vector) {
        // stringbuffer collects output, j marks the start of literal text not yet copied, and k
        // counts the underscores passed so far; underscores are not removed, they are copied with
        // the surrounding literal text.
        StringBuffer stringbuffer = new StringBuffer();
        StringBuffer stringbuffer1 = stringparam.getBuffer();
        int i = stringbuffer1.length();
        int j = 0;
        int k = 0;
        for(int l = 0; l < i; l++) {
            char c = stringbuffer1.charAt(l);
            if('_' == c) {
                k++;
                continue;
            }
            if('$' != c)
                continue;
            // Each '$' first flushes the literal text between j and the '$'.
            char ac[] = new char[l - j];
            stringbuffer1.getChars(j, l, ac, 0);
            stringbuffer.append(ac);
            char c1 = stringbuffer1.charAt(l + 1);
            // $n and $r both insert PetRegistry.ItemText's text, and $p inserts activePet's text;
            // each then skips both marker characters.
            if('n' == c1) {
                stringbuffer.append(PetRegistry.ItemText.getText());
                j = l + 2;
                continue;
            }
            if('s' == c1 || 'm' == c1) {
                int i1;
                // For $s and $m the arguments run from three characters after the '$' up to the
                // next '>', and are split on commas.
                for(i1 = l; i1 < i && stringbuffer1.charAt(i1) != '>'; i1++) ;
                if(i1 != i) {
                    char ac1[] = new char[(i1 - l) - 3];
                    stringbuffer1.getChars(l + 3, i1, ac1, 0);
                    Vector vector1 = splitComma(ac1);
                    // $s appends the first argument when Hero.parityOf of slot width 6 is 0,
                    // otherwise the second.
                    if('s' == c1) {
                        if(Hero.parityOf(PetRegistry.ItemText.getSlotWidth((byte)6)) == 0)
                            stringbuffer.append(vector1.elementAt(0));
                        else
                            stringbuffer.append(vector1.elementAt(1));
                    } else if(vector != null) {
                        // $m fills six values: three ints from the first three fields, a label
                        // from field 4 (or "寻路" when there are fewer than four fields), the
                        // underscore count k, and an int from field 5. For example, "go
                        // $m<1,2,3,Town,5> now" adds {1,2,3,Town,0,5} and outputs "go ", *4, the
                        // label's text form, *0, " now".
                        Value avalue[] = new Value[6];
                        for(int j1 = 0; j1 < 3; j1++)
                            avalue[j1] = new IntValue(Integer.parseInt(vector1.elementAt(j1).toString()));

                        if(vector1.size() < 4)
                            avalue[3] = new StringParam("寻路");
                        else
                            avalue[3] = new StringParam(vector1.elementAt(3).toString());
                        avalue[4] = new IntValue(k);
                        avalue[5] = new IntValue(Integer.parseInt(vector1.elementAt(4).toString()));
                        vector.addElement(avalue);
                        stringbuffer.append("*4");
                        stringbuffer.append(avalue[3].toString());
                        stringbuffer.append("*0");
                    }
                    // Resumes after the '>'; the loop's own increment then moves past it. When
                    // vector is null, a $m directive adds nothing but is still consumed.
                    j = i1 + 1;
                    l = i1;
                    continue;
                }
                // With no closing '>', j becomes the text length, so no literal text from this '$'
                // on is flushed at the end.
                j = i1;
                continue;
            }
            if(stringbuffer1.charAt(l + 1) == 'p') {
                stringbuffer.append(PetRegistry.activePet.getText());
                j = l + 2;
                continue;
            }
            if(stringbuffer1.charAt(l + 1) == 'r') {
                stringbuffer.append(PetRegistry.ItemText.getText());
                j = l + 2;
                continue;
            }
            // An unrecognised letter after '$' leaves j at the '$', so the '$' is kept as literal
            // text.
            j = l;
        }

        // Copies whatever literal text follows the last directive.
        if(j < i) {
            char ac2[] = new char[i - j];
            stringbuffer1.getChars(j, i, ac2, 0);
            stringbuffer.append(ac2);
        }
        return stringbuffer;
    }

    public static StringBuffer appendLong(StringBuffer buf, long val) {
        // A null buffer starts a new one; the same buffer is returned so calls can be chained, as
        // formatClock does.
        if(buf == null) buf = new StringBuffer();
        return buf.append(val);
    }

    public static StringBuffer appendString(StringBuffer buf, String s) {
        if(buf == null) buf = new StringBuffer();
        return buf.append(s);
    }

    public static void initCornerSprite() {
        // Must run before drawCornerBox is called with flag 2, since that path reads this sprite's
        // size.
        cornerSprite = new Sprite(5671616, 0);
    }

    /**
     * Advances past one character after each match, so the delimiter is taken to be one character
     * long. Empty fields between delimiters are kept and a trailing empty field is dropped:
     * "a;;b;" gives a, empty, b.
     */
    private static void splitInto(Vector out, String source, String delimiter) {
        String s = source;

        int i = s.indexOf(delimiter);
        while(i != -1) {
            out.addElement(s.substring(0, i));
            s = s.substring(i + 1, s.length());
            i = s.indexOf(delimiter);
        }

        if(s.length() != 0) {
            out.addElement(s);
        }
    }

    public static void drawNumber(Graphics g, int x, int y, int n) {
        // Only the last three digits are drawn; 1234 shows as 234. A zero in the tens place is
        // still drawn when hundreds is nonzero, so 105 shows all three digits.
        int hundreds = n % 1000 / 100;
        int tens  = n % 100 / 10;
        int ones  = n % 10;

        if(hundreds > 0) {
            // 3位数：分别绘制百位、十位、个位，x偏移 -5,0,+5
            digitSprite.setFrame(hundreds);
            // y is the bottom edge, since each digit is drawn one sprite height above it; digits
            // sit 5 pixels apart.
            digitSprite.draw(g, (x - 5), y - digitSprite.getHeight(), 0);
            digitSprite.setFrame(tens);
            digitSprite.draw(g, x, y - digitSprite.getHeight(), 0);
            digitSprite.setFrame(ones);
            digitSprite.draw(g, x + 5, y - digitSprite.getHeight(), 0);
            return;
        }

        if(tens > 0) {
            // 2位数：绘制十位、个位，x偏移 0,+5
            digitSprite.setFrame(tens);
            digitSprite.draw(g, x, y - digitSprite.getHeight(), 0);
            digitSprite.setFrame(ones);
            digitSprite.draw(g, x + 5, y - digitSprite.getHeight(), 0);
        } else {
            // 1位数：直接绘制个位
            digitSprite.setFrame(ones);
            digitSprite.draw(g, x, y - digitSprite.getHeight(), 0);
        }
    }

    public static void drawFrameBar(Graphics g, int x, int y, int width, byte frameIdx) {
        // Frame indices above 2 are clamped to 2.
        if(2 < frameIdx) frameIdx = 2;
        frameEdgeSprite.drawFrame(g, x, y, frameIdx, 0);
        // The fill covers the width left between the two edge pieces, width - 2*edge width; the
        // right edge is the same edge sprite drawn with final argument 2.
        frameFillSprite.fillHorizontal(frameEdgeSprite.getWidth() + x, y,
                width - frameEdgeSprite.getWidth() * 2, frameIdx, g);
        frameEdgeSprite.drawFrame(g, (x + width) - frameEdgeSprite.getWidth(), y, frameIdx, 2);
    }

    public static void drawRect(Graphics g, int i, int j, int k, int l, int i1) {
        g.a(i1);
        g.b(i, j, k, l);
    }

    public static void drawCornerBox(Graphics g, int i, int j, int k, int l, int i1, int j1) {
        g.a(j1);
        g.c(i, j, k, l);
        // Bit value 2 of i1 adds four nested rectangles, each inset 1 pixel per side, so a 40-wide
        // box gets widths 39, 37, 35 and 33, plus a corner sprite in each corner.
        if((i1 & 2) != 0) {
            drawRect(g, i, j, k - 1, l, GameConstants.colorPanelDark);
            drawRect(g, i + 1, j + 1, k - 3, l - 2, GameConstants.colorPanelMid);
            drawRect(g, i + 2, j + 2, k - 5, l - 4, GameConstants.colorPanelLight);
            drawRect(g, i + 3, j + 3, k - 7, l - 6, GameConstants.colorPanelDark);
            // k1 and l1 place the right and bottom corner sprites so that their far edges meet the
            // box's right edge and (plus one) bottom edge.
            int k1 = (i + k) - cornerSprite.getWidth();
            int l1 = ((j + l) - cornerSprite.getHeight()) + 1;
            cornerSprite.draw(g, i, j, 0);
            cornerSprite.draw(g, k1, j, 5);
            cornerSprite.draw(g, i, l1, 6);
            cornerSprite.draw(g, k1, l1, 3);
        }
    }

    public static void drawProgressBar(Graphics g, int x, int y, int i1, int max, int value, int color, int dmg) {
        // The bar is a fixed 20 pixels wide with a 19-pixel inner area; i1 is its height.
        drawRect(g, x, y, 20, i1, 0);

        fillRectColor(g, x+1, y+1, 19, i1-1, 0x3E3E3E);

        // 计算变化量对应的宽度
        int j2 = scaleProportion(20, Math.abs(dmg) + max, Math.abs(dmg));

        // 回血
        if(dmg > 0) {
            // A heal uses the heal colour for coordinates spanning from x+20-j2 to x+20, at the
            // top row y and the bottom row y+i1, plus the right edge between them.
            g.a(GameConstants.colorOf(GameConstants.healColorId));
            int x2 = x + 20;
            int y2 = y + i1;
            g.a(x2, y, x2 - j2, y);
            g.a(x2, y, x2, y2);
            g.a(x2, y2, x2 - j2, y2);
        } else if(dmg < 0) {
            // 扣血
            fillRectColor(g, x + 20 - j2, y, j2, i1, 0xA8A8A8);
        }

        // 当前血量区域
        int j1 = scaleProportion(dmg < 0 ? 19 - j2 : 19, max + dmg, value);
        int k2 = j1;
        // Any nonzero value keeps at least one pixel visible so a nearly empty bar does not
        // disappear.
        if(j1 == 0 && value > 0) k2 = 1;

        fillRectColor(g, x+1, y+1, k2, i1-1, color);
    }

    public static void drawGauge(Graphics g, int i, int j, int k, int l, int i1, int j1, int k1, int l1) {
        g.a(l1);
        g.c(i + 1, j + 1, k, l - 1);
        // A zero maximum is treated as 1 to avoid division by zero.
        int i2 = j1 == 0 ? 1 : j1;
        g.a(k1);
        // Fill width is k*i1/j1; for example, k=50, i1=3, j1=200 gives 0, which the next call
        // raises to 1 because i1 is positive.
        int j2 = (k * i1) / i2;
        g.c(i + 1, j + 1, j2 == 0 && i1 > 0 ? 1 : j2, l - 1);
        g.a(0);
        g.b(i, j, k + 1, l);
    }

    public static void drawText(Graphics g, String s, int i, int j) {
        g.a(GameConstants.WHITE_TEXT);
        g.a(s, i, j, 0);
    }

    public static void drawColoredText(Graphics g, String s, int i, int j, int i1) {
        g.a(i1);
        g.a(s, i, j, 0);
    }

    public static void drawTextWithFont(Graphics g, String s, int i, int j, Font font, int i1, int j1) {
        g.a(font);
        g.a(j1);
        // The copy at (i+1, j+1) in colour j1 is drawn first, so the copy at (i, j) in colour i1
        // lies over it.
        g.a(s, i + 1, j + 1, 0);
        g.a(i1);
        g.a(s, i, j, 0);
    }

    public static void drawSpriteBar(Graphics g, Sprite sprite, Sprite sprite1, int x, int y, int width) {
        drawSpriteBarClipped(g, sprite, sprite1, x, y, width, 0);
    }

    public static void drawSpriteBarClipped(Graphics g, Sprite left, Sprite right, int x, int y, int width, int clipWidth) {
        // The left cap is drawn only for a positive width; the middle and right pieces are not
        // checked the same way when clipWidth is 0.
        if(width > 0) {
            left.draw(g, x, y, 0);
        }
        // clipWidth 0 means a full bar: the middle spans width minus both caps and the right cap
        // ends at x+width. Otherwise the middle spans width minus one cap, and the right cap sits
        // at x+clipWidth.
        if(clipWidth == 0) {
            right.drawBar(left.getWidth() + x, y, width - left.getWidth() * 2, g);
            left.draw(g, (x + width) - left.getWidth(), y, 2);
        } else {
            if(width > left.getWidth()) {
                right.drawBar(left.getWidth() + x, y, width - left.getWidth(), g);
            }
            if(width > clipWidth - left.getWidth()) {
                left.draw(g, (x + clipWidth) - left.getWidth(), y, 2);
            }
        }
    }

    public static void writeInt(byte[] data, int pos, int value) {
        // Big-endian inverse of readInt; only the low 8 bits survive each byte cast, so 258 writes
        // {0,0,1,2}.
        data[pos] = (byte)((value & 0xff000000) >> 24);
        data[pos + 1] = (byte)((value & 0xff0000) >> 16);
        data[pos + 2] = (byte)((value & 0xff00) >> 8);
        data[pos + 3] = (byte)(value & 0xff);
    }

    public static void writeShort(byte[] data, int pos, short value) {
        data[pos] = (byte)((value & 0xff00) >> 8);
        data[pos + 1] = (byte)(value & 0xff);
    }

    public static boolean isInRect(int px, int py, int x1, int x2, int y1, int y2) {
        // Bounds are inclusive, and the order is x range then y range, not x, y, width, height.
        return px >= x1 && px <= x2 && py >= y1 && py <= y2;
    }

    /**
     * Accepts ASCII digits, letters and spaces only; an empty string passes, and a null string
     * fails through the caught exception.
     */
    public static boolean isAlphanumeric(String s) {
        try {
            int i = s.length();
            for(int j = 0; j < i; j++) {
                char c = s.charAt(j);
                if(c != ' ' && (c < '0' || c > '9') && (c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) {
                    return false;
                }
            }
        }
        catch(Exception exception) {
            return false;
        }
        return true;
    }

    private static byte[] readPrefixedBytes(InputStream stream) {
        int length = 0;
        byte[] result;

        if(stream == null) {
            return null;
        }
        try {
            // The header is always two bytes, so the length is read big-endian by readShort;
            // {0x01,0x00} gives 256. A failed header read is ignored and leaves a length of 0.
            byte[] header = new byte[2];
            try {
                stream.read(header);
            } catch(IOException e) {
                // ignore
            }
            if(stream != null) {
                if(header.length == 1) {
                    length = header[0];
                } else if(header.length == 2) {
                    length = readShort(header, 0);
                } else if(header.length == 4) {
                    length = readInt(header, 0);
                }

                // A negative length from a header byte at or above 0x80 makes this throw, which
                // the outer catch turns into null.
                result = new byte[length];
                // Reads until length bytes have arrived; a stream that ends early yields null.
                int off = 0;
                int n;
                while(off < length && (n = stream.read(result, off, length - off)) > 0) {
                    off += n;
                }
                if(off < length) {
                    throw new IOException();
                }
                // The stream is closed only after a complete read.
                stream.close();
            } else {
                result = new byte[header.length];
                for(int i = 0; i < result.length; i++) {
                    result[i] = header[i];
                }
            }
        } catch(Exception exception) {
            // Any exception, including the early-end IOException above, yields null.
            result = null;
        }
        return result;
    }

    public static byte[] readBytes(InputStream stream, int size) {
        byte[] data = null;
        try {
            data = new byte[size];
            // Issues a single read, so bytes past what that call delivers stay zero; a negative
            // size or a null stream yields null.
            stream.read(data, 0, size);
        } catch(Exception e) {
            data = null;
        }
        return data;
    }

    public static Value[] getItemRange(int i, int j, PacketHelper helper) {
        Value[] items = new Value[i];
        for(int k = 0; k < i; k++) {
            // Takes i consecutive entries starting at index j; an index past the end throws, and
            // each entry must be a Value.
            items[k] = (Value)helper.entries.elementAt(k + j);
        }
        return items;
    }

    public static String[] split(String source, String delimiter) {
        String[] result = null;
        Vector parts = new Vector();
        splitInto(parts, source, delimiter);

        int count = parts.size();
        result = new String[count];

        // Copies the parts into an array of exactly their count; empty source text gives an empty
        // array.
        for(int i = 0; i < result.length; i++) {
            result[i] = (String)parts.elementAt(i);
        }
        return result;
    }

    public static String formatHoursMinutes(int totalSeconds) {
        // Zero or negative input gives an empty string.
        if(totalSeconds <= 0) {
            return "";
        }

        StringBuffer result = new StringBuffer();
        int hours = totalSeconds / 3600;

        if(hours > 0) {
            result.append(hours);
            result.append("时");
        }

        // Leftover seconds are dropped: 3725 gives "1时2分", and 59 gives an empty string because
        // both parts are zero.
        int minutes = totalSeconds % 3600 / 60;
        if(minutes > 0) {
            result.append(minutes);
            result.append("分");
        }

        return result.toString();
    }

    public static short byteToShort(byte value) {
        // Negative bytes gain 256, so -1 becomes 255.
        return value >= 0 ? (short)(value) : (short)(value + 256);
    }

    public static short readShort(byte[] data, int pos) {
        // Big-endian and signed: {0xFF,0xFE} gives -2; shortToUnsignedInt turns that into 65534.
        return (short)((data[pos] & 0xff) << 8 | (data[pos + 1] & 0xff));
    }

    public static void fillRectColor(Graphics g, int x, int y, int w, int h, int color) {
        g.a(color);
        g.c(x, y, w, h);
    }

    public static void drawBevelBox(Graphics g, int i, int j, int k, int l, int i1, int j1, int k1) {
        // The interior uses drawCornerBox with flag 0, so cornerSprite is not needed, and is inset
        // 1 pixel on each side.
        drawCornerBox(g, i + 1, j + 1, k - 2, l - 2, 0, i1);
        g.a(j1);
        // Colour j1 covers the top and left edges, and k1 covers the right and bottom edges.
        g.a(i, j, (i + k) - 2, j);
        g.a(i, j + 1, i, (j + l) - 2);
        g.a(k1);
        g.a(i + k - 1, j + 1, i + k - 1, j + l - 1);
        g.a(i + 1, (j + l) - 1, (i + k) - 1, (j + l) - 1);
    }

    public static void drawShadowText(Graphics g, String s, int i, int j, int j1) {
        g.a(0);
        g.a(s, i + 1, j + 1, 0);
        g.a(j1);
        g.a(s, i, j, 0);
    }

    public static boolean isValidEmail(String emailText) {
        String parts = null;
        try {
            // Text before the first '@' must pass isAlphanumeric, and the text must end in ".com"
            // or ".cn".
            int i = emailText.indexOf("@");
            if(i != -1) {
                if(!isAlphanumeric(emailText.substring(0, i))) {
                    return false;
                }
                if(emailText.endsWith(".com")) {
                    parts = emailText.substring(i + 1, emailText.length() - 4);
                } else if(emailText.endsWith(".cn")) {
                    parts = emailText.substring(i + 1, emailText.length() - 3);
                } else {
                    return false;
                }
                return isAlphanumeric(parts);
            }
        }
        catch(Exception exception) {
            return false;
        }
        return false;
    }

    public static String formatClock(int seconds) {
        StringBuffer result = new StringBuffer();
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 3600 % 60;
        StringBuffer r;

        // Each field is padded to two digits but hours are not capped: 3725 gives "01:02:05", and
        // 360000 gives "100:00:00".
        if(hours > 9) {
            r = appendString(null, hours + ":");
        } else {
            r = appendString(null, "0" + hours + ":");
        }

        if(minutes > 9) {
            r = appendString(r, minutes + ":");
        } else {
            r = appendString(r, "0" + minutes + ":");
        }

        if(secs > 9) {
            r = appendLong(r, secs);
        } else {
            r = appendString(r, "0" + secs);
        }

        return r.toString();
    }

    /**
     * i1 is extra spacing added after each glyph's width; i and j are the starting x and y.
     */
    public static void drawSpacedText(Graphics g, String s, int i1, int i, int j) {
        if(s == null || s == "") {
            return;
        }

        int length = s.length();

        for(int m = 0; m < length; m++) {
            char ch = s.charAt(m);
            int l1 = BitmapTextRenderer.lookupGlyph(ch, 1);
            charSprite.drawFrame(g, i, j, l1, 0);
            // Each character advances x by the sprite width plus i1, so every glyph takes the same
            // width.
            i = i + charSprite.getWidth() + i1;
        }
    }

    public static byte[] loadResourceBytes(String params) {
        StringBuffer sb = new StringBuffer();
        // The asset path is the first resource directory followed directly by params, with no
        // separator added.
        sb.append(GameConstants.resourceDirs[0]);
        sb.append(params);
        byte[] data = null;

        try {
            InputStream stream = ResourceLoader.openAsset(sb.toString());
            // The asset is read as a two-byte length followed by that many bytes; any failure
            // returns null.
            data = readPrefixedBytes(stream);
        } catch(Exception e) {
            data = null;
        }
        return data;
    }

    public static int encodeCode(int code) {
        // Packs the sprite id from decodeSprite with the index: 1234 gives id 3122424, and id*100
        // + 34 = 312242434. The largest input part, 99, still fits in an int.
        return ((code % 10000 / 100 * 10000 + 3000000 + 2424) * 100 + code % 100);
    }

    public static boolean isNumeric(String s) {
        try {
            // An empty string counts as numeric. Long.parseLong also accepts a leading minus sign.
            if(s.length() == 0) return true;
            if(s.length() > 19) {
                // Strings longer than 19 characters are parsed as characters 0–17 and then from 19
                // onward, each part within long range.
                Long.parseLong(s.substring(0, 18));
                Long.parseLong(s.substring(19, s.length()));
            } else {
                Long.parseLong(s);
            }
        } catch(Exception e) {
            return false;
        }
        return true;
    }

    public static String abbreviate(String s) {
        // Strings over five characters keep four and gain "...": "abcdef" gives "abcd...", while
        // exactly five characters are returned unchanged.
        if(s.length() > 5) {
            return s.substring(0, 4) + "...";
        }
        return s;
    }

    public static Sprite decodeSprite(int code) {
        // The last two decimal digits pick the frame index, and the next two digits pick the
        // sprite id: 1234 gives Sprite(3122424, 34).
        int index = code % 100;
        int spriteId = code % 10000 / 100 * 10000 + 3000000 + 2424;
        return new Sprite(spriteId, index);
    }

    public static Sprite decodeIconSprite(int code) {
        // Uses the same formula as decodeSprite.
        int index = code % 100;
        int spriteId = code % 10000 / 100 * 10000 + 3000000 + 2424;
        return new Sprite(spriteId, index);
    }

    public static String intToString(int value) {
        StringBuffer result = new StringBuffer();
        result.append(value);
        return result.toString();
    }
}
