/*
 * Draws cells of a sprite sheet fetched from TileCache by resourceId. Cells form a grid of
 * width-by-height frames, numbered left to right and then top to bottom. When frame is -1, draw
 * paints the whole tile. A frame above 0 overrides whatever index a caller passes.
 */
package pmsj.work.tables;

import app.map.TileCache;
import app.map.TiledSprite;

import javax.microedition.lcdui.Graphics;

public class Sprite {
    boolean decorated = false;
    byte defaultFrame = (byte) 0;
    short frame = (short) -1;
    short height;
    int resourceId;
    short width;

    /**
     * Sets frame to 0, so draw goes through drawFrame with frame 0 and uses defaultFrame as the
     * transform.
     */
    public Sprite(int val, byte defaultFrame) {
        this.defaultFrame = defaultFrame;
        this.resourceId = val;
        this.frame = (short) 0;
        computeSize();
    }

    /**
     * Leaves frame at -1 and the size at 0, so draw paints the whole tile and getWidth and
     * getHeight take the tile's own size.
     */
    public Sprite(int resourceId) {
        this.resourceId = resourceId;
    }

    private void computeSize() {
        // Size comes from the id's decimal digits; e.g. 3972828 gives width (3972828 % 10000) /
        // 100 = 28 and height 3972828 % 100 = 28.
        this.width = (short) ((this.resourceId % 10000) / 100);
        this.height = (short) (this.resourceId % 100);
    }

    public Sprite(int val, int f) {
        this.resourceId = val;
        this.frame = (short) f;
        computeSize();
    }

    public final void decorate() {
        this.decorated = true;
    }

    public final void setFrame(int f) {
        this.frame = (short) f;
    }

    public final void fillHorizontal(int x, int y, int xCor, int defaultIdx, Graphics g) {
        int idx = this.frame > (short) 0 ? this.frame : defaultIdx;
        TiledSprite m = null;
        int freeCols;
        try {
            int mResourceId = this.resourceId;
            m = TileCache.getTile(mResourceId);
            // A null tile or a zero width throws here, and the catch turns that into 0 columns,
            // which skips drawing.
            freeCols = m.getWidth() / getWidth();
        } catch (Exception ex) {
            System.out.println("画图片异常了,id=" + this.resourceId);
            ex.printStackTrace();
            freeCols = 0;
        }
        if (freeCols != 0 && m != null) {
            m.tileRegion(g, x, y, xCor, 0, (idx % freeCols) * getWidth(), getWidth());
        }
    }

    public final void drawBar(int x, int y, int xCor, Graphics g) {
        fillHorizontal(x, y, xCor, this.frame, g);
    }

    public final void draw(Graphics g, int x, int y, int mode) {
        if (-1 == this.frame) {
            TileCache.drawTileAlpha(this.resourceId, g, x, y, mode);
        } else {
            drawFrame(g, x, y, this.frame, mode);
        }
    }

    public final int getHeight() {
        if (this.height == (short) 0) {
            int mResourceId = this.resourceId;
            TiledSprite mT = TileCache.getTile(mResourceId);
            if (mT != null) {
                this.height = (short) mT.getHeight();
            }
        }
        return this.height;
    }

    public final void draw(Graphics g, int x, int y) {
        if (-1 == this.frame) {
            TileCache.drawTileAlpha(this.resourceId, g, x, y, this.defaultFrame);
        } else {
            drawFrame(g, x, y, this.frame, this.defaultFrame);
        }
    }

    public final void drawFrame(Graphics g, int xx, int yy, int f, int mode) {
        if (f >= 0) {
            int idx = this.frame > (short) 0 ? this.frame : f;
            TiledSprite mImage = TileCache.getTile(this.resourceId);
            if (mImage != null) {
                int freeColumns = mImage.getWidth() / getWidth();
                if (freeColumns == 0) {
                    return;
                }
                try {
                    // Cell origin is column idx % cols times width and row idx / cols times
                    // height; e.g. with 4 columns of 28 px, idx 6 starts at (56, 28).
                    mImage.drawClipped(g, (idx % freeColumns) * getWidth(), getHeight() * (idx / freeColumns), getWidth(), getHeight(), mode, xx, yy);
                } catch (Exception ex) {
                    System.out.println("画小图片异常了, id = " + this.resourceId);
                    ex.printStackTrace();
                    // After a failure, resourceId becomes 0, so later calls look up tile 0 instead
                    // of retrying this sheet.
                    this.resourceId = 0;
                }
            }
            if (this.decorated) {
                TileCache.drawBar(g, xx, yy, getWidth(), getHeight());
            }
        }
    }

    public final int getWidth() {
        // A zero width is filled in from the tile on first use; while the tile is unavailable it
        // stays 0 and the lookup repeats on every call.
        if (this.width == (short) 0) {
            int mResourceId = this.resourceId;
            TiledSprite mT = TileCache.getTile(mResourceId);
            if (mT != null) {
                this.width = (short) mT.getWidth();
            }
        }
        return this.width;
    }
}
