/*
 * Draws on a fresh 20 by 20 image and reads single pixels back from its Bitmap to pin down exact
 * edges. The tests cover fills, outlines, lines, clipping, string anchors and transformed image
 * regions, and each edge is checked against the first pixel just outside it.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
    private static final int WHITE = 0xFFFFFFFF;
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    /**
     * The Bitmap behind the image; every assertion reads from it with getPixel.
     */
    private Bitmap pixels;
    private Graphics g;

    @Before
    public void blankImage() {
        // Each test starts from a new image, and the assertions expect every untouched pixel to
        // read WHITE.
        Image image = Image.a(20, 20);
        pixels = image.a;
        g = image.a();
    }

    @Test
    public void fillUsesTheColourAsOpaque() {
        // callers pass plain 0xRRGGBB
        g.a(0x00FF00);
        // 0x00FF00 reads back as 0xFF00FF00. The arguments 2, 3, 4, 5 are expected to cover x 2..5
        // and y 3..7, so (6,7) and (5,8), one past each edge, stay white.
        g.c(2, 3, 4, 5);
        assertEquals(0xFF00FF00, pixels.getPixel(2, 3));
        assertEquals(0xFF00FF00, pixels.getPixel(5, 7));
        assertEquals(WHITE, pixels.getPixel(6, 7));
        assertEquals(WHITE, pixels.getPixel(5, 8));
    }

    @Test
    public void outlinesCoverBothEnds() {
        g.a(0xFF0000);
        g.b(2, 2, 4, 3);
        // a 4 by 3 outline covers x 2..6 and y 2..5
        assertEquals(RED, pixels.getPixel(2, 2));
        assertEquals(RED, pixels.getPixel(6, 5));
        assertEquals(RED, pixels.getPixel(6, 2));
        // (4,4) lies inside the outline but on no edge, so the shape stays hollow; (7,5) is one
        // past the right edge.
        assertEquals(WHITE, pixels.getPixel(4, 4));
        assertEquals(WHITE, pixels.getPixel(7, 5));
        g.setColor(0x0000FF);
        g.drawLine(1, 10, 8, 10);
        assertEquals(BLUE, pixels.getPixel(1, 10));
        // Both endpoints are painted: x 1 and x 8 are blue, x 9 and the row below stay white.
        assertEquals(BLUE, pixels.getPixel(8, 10));
        assertEquals(WHITE, pixels.getPixel(9, 10));
        assertEquals(WHITE, pixels.getPixel(4, 11));
    }

    @Test
    public void setClipReplacesTheClip() {
        g.d(0, 0, 5, 5);
        g.setClip(10, 10, 5, 5);
        g.a(0xFF0000);
        g.c(0, 0, 20, 20);
        // only the second clip is painted: it is not the intersection of the two
        assertEquals(WHITE, pixels.getPixel(2, 2));
        assertEquals(RED, pixels.getPixel(10, 10));
        assertEquals(RED, pixels.getPixel(14, 14));
        // A 5 wide clip from 10 covers x 10..14, so x 15 and x 9 stay white.
        assertEquals(WHITE, pixels.getPixel(15, 14));
        assertEquals(WHITE, pixels.getPixel(9, 12));
    }

    @Test
    public void stringAnchorZeroIsTopLeft() {
        Font font = Font.a(0, 8);
        g.a(font);
        g.a(0);
        // Anchor 0 is expected to act as top-left, so no ink may fall left of x 3 or above y 6.
        g.a("HH", 3, 6, 0);
        int[] box = inkBox();
        assertTrue("no ink left of x", box[0] >= 3);
        assertTrue("no ink above y", box[1] >= 6);
        // the glyphs sit on the baseline, one ascent below y
        assertTrue(box[3] <= 6 + font.h());
        assertTrue(box[3] >= 6 + font.h() - 2);

        Image other = Image.a(20, 20);
        Graphics g2 = other.a();
        g2.a(font);
        g2.a(0);
        // In MIDP, 20 is TOP | LEFT (16 + 4). sameAs asks for an identical bitmap, so anchor 0
        // must place the text exactly as TOP | LEFT does.
        g2.drawString("HH", 3, 6, 20);
        assertTrue(other.a.sameAs(pixels));
    }

    @Test
    public void imageRegionsAreCutAndTransformed() {
        // a 3 by 2 source: top row red, bottom row blue
        Image src = Image.a(new int[] { RED, RED, RED, BLUE, BLUE, BLUE }, 3, 2);
        // A 2 by 2 cut from the source's top-left corner lands at (4,4): red on row 4, blue on row
        // 5, and x 6 lies past its width.
        g.a(src, 0, 0, 2, 2, 0, 4, 4);
        assertEquals(RED, pixels.getPixel(4, 4));
        assertEquals(BLUE, pixels.getPixel(5, 5));
        assertEquals(WHITE, pixels.getPixel(6, 4));

        // 5 = rotated 90 clockwise: the top row becomes the right column
        g.a(src, 0, 0, 3, 2, 5, 10, 10);
        // Rotated, the 3 by 2 source becomes 2 wide and 3 tall at (10,10): the blue bottom row
        // becomes column 10 and red column 11; (12,10) and (10,13) lie just outside.
        assertEquals(BLUE, pixels.getPixel(10, 10));
        assertEquals(RED, pixels.getPixel(11, 12));
        assertEquals(WHITE, pixels.getPixel(12, 10));
        assertEquals(WHITE, pixels.getPixel(10, 13));

        // 1 = mirrored and rotated 180: upside down
        g.a(src, 1, 0, 1, 2, 1, 0, 15);
        assertEquals(BLUE, pixels.getPixel(0, 15));
        assertEquals(RED, pixels.getPixel(0, 16));

        // drawing is clipped like everything else
        g.d(0, 0, 1, 1);
        // Without the 1 by 1 clip, the red top row would also paint (1,0).
        g.a(src, 0, 0);
        assertEquals(RED, pixels.getPixel(0, 0));
        assertEquals(WHITE, pixels.getPixel(1, 0));
    }

    private int[] inkBox() {
        // The box holds min x, min y, max x and max y. It starts at 99 and -1 so that the first
        // non-white pixel sets all four; with no ink it stays at 99, 99, -1, -1.
        int[] box = { 99, 99, -1, -1 };
        for (int y = 0; y < pixels.getHeight(); y++) {
            for (int x = 0; x < pixels.getWidth(); x++) {
                if (pixels.getPixel(x, y) != WHITE) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return box;
    }
}
