/*
 * Reads one frame definition from a byte array and draws it through the TileMap. A plain frame is
 * a list of positioned sprites, and its bounds are computed from their SpriteDef sizes while
 * parsing. A compound frame lists other frames by id and takes their largest bounds. At draw time
 * it shows one child chosen by the shared frameCounter, repeating until a plain frame is reached.
 */
package game.work.skill;

import javax.microedition.lcdui.Graphics;

import pmsj.work.tables.CellStyle;
import pmsj.work.tables.SpriteDef;

public final class FrameData {
   byte flags;
   public byte baseY;
   /**
    * Static and shared by every frame; draw takes it modulo a compound frame's part count to
    * choose the child shown.
    */
   public static byte frameCounter;
   public byte baseX;
   byte extraFlags;
   public byte boundsTop;
   public short boundsWidth;
   private CellStyle[] parts;
   public byte boundsBottom;
   public static short[] BIT_MASKS = new short[]{1, 2, 4, 8, 16, 32, 64, 128};

   // a compound frame refers to other frames instead of sprites
   private boolean isCompound() {
      return (this.flags & 1) != 0;
   }

   /**
    * Reads five header bytes, then count parts, each a 2-byte id plus x, y and mode bytes for
    * plain frames. It returns the offset after the last byte read; on an exception it returns the
    * offset reached so far.
    */
   public final int parse(byte[] data, int offset) {
      try {
         this.flags = data[offset];
         ++offset;
         this.extraFlags = data[offset];
         ++offset;
         this.baseX = data[offset];
         ++offset;
         this.baseY = data[offset];
         ++offset;
         byte count = data[offset];
         ++offset;
         this.parts = new CellStyle[count];
         // Starting bounds of ±127 are replaced by the first sprite, and parts whose SpriteDef is
         // missing leave them unchanged.
         int maxRight = -127;
         int minTop = 127;
         int maxBottom = -127;
         int minLeft = 127;

         for(int index = 0; index < count; ++index) {
            short id = app.net.CommonUtil.readShort(data, offset);
            offset += 2;
            byte x;
            byte y;
            byte mode;
            if (!this.isCompound()) {
               x = data[offset];
               ++offset;
               y = data[offset];
               ++offset;
               mode = data[offset];
               ++offset;
               SpriteDef def = TileMap.getInstance().getSpriteDef(id);
               if (def != null) {
                  minLeft = Math.min(minLeft, x);
                  maxRight = Math.max(maxRight, def.srcWidth + x);
                  minTop = Math.min(minTop, y);
                  maxBottom = Math.max(maxBottom, def.srcHeight + y);
               }
            } else {
               // compound frames take the largest bounds of the frames they refer to
               FrameData child = TileMap.getInstance().getObject(id);
               // Only children the map already returns add to the bounds, which start from the
               // fields' current values (zero on a fresh object).
               if (child != null) {
                  this.boundsWidth = (short)Math.max(child.boundsWidth, this.boundsWidth);
                  this.boundsTop = (byte)Math.max(child.boundsTop, this.boundsTop);
                  this.boundsBottom = (byte)Math.max(child.boundsBottom, this.boundsBottom);
               }
               x = 0;
               y = 0;
               mode = 0;
            }

            this.parts[index] = new CellStyle(id, x, y, mode);
         }

         if (!this.isCompound()) {
            // boundsTop gets the extent left of the origin, boundsBottom the right edge and
            // boundsWidth the vertical span. For example, parts at (x -10, y -30, size 20x30) and
            // (x 5, y 0, size 8x10) give 10, 13 and 40.
            this.boundsTop = (byte)Math.max(-minLeft, 0);
            this.boundsBottom = (byte)Math.max(maxRight, 0);
            this.boundsWidth = (short)Math.max(maxBottom - minTop, 0);
         }
      } catch (Exception e) {
         // malformed data: stop reading at the current offset
      }

      return offset;
   }

   /**
    * Descends through compound frames, taking the child at frameCounter mod part count each time,
    * until it reaches a plain frame; an empty compound frame or a missing child draws nothing.
    */
   public final void draw(TileMap map, Graphics graphics, int x, int y, int flip) {
      FrameData frame = this;
      while (frame.isCompound()) {
         if (frame.parts.length == 0) {
            return;
         }
         int count = frame.parts.length;
         int index = frameCounter % count;
         frame = map.getObject(frame.parts[index].lineHeight);
         if (frame == null) {
            return;
         }
      }

      for(int index = 0; index < frame.parts.length; ++index) {
         CellStyle part = frame.parts[index];
         byte partX = part.alignment;
         byte partY = part.style;
         SpriteDef def = map.getSpriteDef(part.lineHeight);
         if (def != null) {
            // The texture is fetched on first draw and kept on the SpriteDef; if it is still
            // unavailable, the part is skipped and tried again on the next draw.
            if (def.image == null) {
               def.image = map.getTexture(def.spriteId);
               if (def.image == null) {
                  continue;
               }
            }

            int offsetX;
            // Flipping mirrors each part about x, so a part at 4 with width 10 is drawn from -14;
            // the part's mode bits are XORed with the caller's flip.
            if ((SpriteDef.FLAG_FLIP_X & flip) != 0) {
               offsetX = -partX - def.srcWidth;
            } else {
               offsetX = partX;
            }

            try {
               def.draw(graphics, def.image, x + offsetX, y + partY, flip ^ part.mode);
            } catch (Exception e) {
               // A part that fails to draw has its id set to -1, so later draws look it up by -1.
               part.lineHeight = -1;
            }
         }
      }

   }

   public final boolean isFlagged() {
      return (this.flags & 4) != 0;
   }

   /**
    * Returns extraFlags, the second header byte, not the baseY field.
    */
   public final int getBaseY() {
      return this.extraFlags;
   }

   /**
    * The larger of the left and right extents stored in boundsTop and boundsBottom.
    */
   public final int getMaxExtent() {
      return Math.max(this.boundsTop, this.boundsBottom);
   }

   public final int getBoundsWidth() {
      return this.boundsWidth;
   }
}
