/*
 * Checks that the last argument of FrameSprite.setFrame mirrors the frame's extents: with 0 the
 * left and right extents are boundsTop and boundsBottom, and with 1 they swap.
 */
package game.work.skill;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ShimRunner.class)
public class FrameSpriteTest {

    @Test
    public void mirroringSwapsTheExtents() {
        FrameData frame = new FrameData();
        frame.boundsTop = 4;
        frame.boundsBottom = 12;
        FrameSprite sprite = new FrameSprite();
        sprite.setFrame(frame, 3, 5, (byte) 1, (byte) 2, 100, 60, (byte) 0);
        assertEquals(4, sprite.getLeftExtent());
        assertEquals(12, sprite.getRightExtent());

        // Only the last argument changes here, so the swap from 4 and 12 to 12 and 4 comes from it
        // alone.
        sprite.setFrame(frame, 3, 5, (byte) 1, (byte) 2, 100, 60, (byte) 1);
        assertEquals(12, sprite.getLeftExtent());
        assertEquals(4, sprite.getRightExtent());
    }
}
