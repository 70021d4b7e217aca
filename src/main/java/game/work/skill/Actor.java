/*
 * Places a character or object on the tile map, with a main animation, an optional PathMover for
 * walking, two lazily created effect lists and a byte-indexed vector of typed values. Movement
 * drives the visuals: moveTo plans a path, and updateMovement, called each tick, advances it. It
 * copies the position into world and tile coordinates and picks moving frames when the direction
 * changes. Frames are numbered row*6 plus an offset from state, and setIdleFrames and
 * setMovingFrames choose them. Drawing converts world coordinates through the TileMap, then draws
 * the shared focus image, the actor's own image and the text label.
 */
package game.work.skill;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.pathfinding.Point;
import pmsj.work.tables.GameConstants;

public class Actor extends MapEntity {
   /**
    * lastText and textWidth cache the last measured label, so drawLabel calls stringWidth only
    * when the text changes.
    */
   private String lastText;
   private int textWidth;
   public String text;
   public int typeId;
   public int imageId;
   protected EffectList effectCache;
   public static app.map.Animation sharedImage;
   protected byte row;
   protected EffectList sceneCache;
   public app.map.Animation image;
   public int textOffset;
   public short screenX;
   public short screenY;
   /**
    * state holds the direction taken from the PathMover; values 0 to 2 offset the frame directly,
    * while 3 reuses another frame on layer 2.
    */
   public byte state;
   /**
    * Values stored by byte index; null entries and indices past the end read as defaults (0, 0L,
    * 0.0F or "") in the getters.
    */
   public Vector slots;
   protected PathMover movement;
   /**
    * True while moving frames are shown; refreshFrames and moveTo read it to choose the frame set
    * and to avoid restarting an unchanged walk.
    */
   public boolean animating;
   public int fontId;
   public boolean reversed;

   public Actor(int typeId, int imageId, boolean reversed, boolean movable) {
      this.text = "";
      this.slots = new Vector();
      this.fontId = GameConstants.WHITE;
      this.typeId = typeId;
      this.imageId = imageId;
      this.reversed = reversed;
      this.initImage();
      // movement exists only for movable actors; setCell checks it for null, while the other
      // movement methods call it directly and so need a movable actor.
      if (movable) {
         this.movement = new PathMover();
      }

   }

   public void initImage() {
      this.loadImage(this.imageId);
   }

   public final void clearSlots() {
      this.slots.removeAllElements();
   }

   public final int getRowBase() {
      return this.row * 6;
   }

   public final void refreshState() {
      this.movement.reset();
      this.setIdleFrames();
   }

   public final void refreshMovement() {
      this.movement.reset();
   }

   public app.map.Animation createImage() {
      return app.map.Animation.create(this.getImageId(), this.reversed);
   }

   public void releaseImage() {
      this.image = null;
   }

   public final app.map.Animation getImage() {
      return this.image;
   }

   /**
    * The idle frame is row*6+state for states 0 to 2, and state 3 shows row*6+1 on layer 2. For
    * example, row 2 with state 1 gives frame 13.
    */
   public void setIdleFrames() {
      if (this.image != null) {
         byte layer = 0;
         int frame;
         if (3 == this.state) {
            frame = this.row * 6 + 1;
            layer = 2;
         } else {
            frame = this.row * 6 + this.state;
         }

         this.image.setLayer((byte)layer);
         this.image.setFrame(frame);
         this.animating = false;
      }

   }

   /**
    * Moving frames start at row*6+3. Row 2 with state 1 gives 16, and state 3 also gives 16, but
    * on layer 2.
    */
   public void setMovingFrames() {
      if (this.image != null) {
         int frame = this.row * 6 + 3;
         byte layer = 0;
         if (3 == this.state) {
            layer = 2;
            ++frame;
         } else {
            frame += this.state;
         }

         this.image.setLayer((byte)layer);
         this.image.setFrame(frame);
         this.animating = true;
      }

   }

   /**
    * On each tick with an active path, this copies the mover's current position into
    * worldX/worldY. Only when advance returns true does it take the tile from getStartX/getStartY,
    * switch to moving frames if the direction changed or idle frames were showing, and mark the
    * map dirty. It returns that flag.
    */
   public boolean updateMovement() {
      boolean stepped = false;
      if (this.movement.isActive()) {
         stepped = this.movement.advance();
         this.worldX = this.movement.getCurrentX();
         this.worldY = this.movement.getCurrentY();
         if (stepped) {
            this.tileX = this.movement.getStartX();
            this.tileY = this.movement.getStartY();
            byte direction = this.movement.getDirection();
            if (direction != this.state || !this.animating) {
               this.state = direction;
               this.setMovingFrames();
            }

            TileMap.getInstance().markDirty();
         }
      }

      return stepped;
   }

   public boolean isMoving() {
      return this.movement.isActive();
   }

   public final boolean isMovingNow() {
      return this.movement.isActive();
   }

   final void refreshFrames() {
      if (this.animating) {
         this.setMovingFrames();
      } else {
         this.setIdleFrames();
      }

   }

   public final void stopMovement() {
      this.movement.reset();
   }

   /**
    * Ids for which Animation.isSpecialId holds go to effectCache and all others to sceneCache, and
    * each list is created on first use; removal goes through scrollBy, which routes by id range
    * instead.
    */
   public final app.map.Animation loadAnimation(int id, int value, boolean flag) {
      Object animation;
      if (app.map.Animation.isSpecialId(id)) {
         if (this.effectCache == null) {
            this.effectCache = new EffectList();
         }

         animation = this.effectCache.addEffect(id, value, flag);
      } else {
         if (this.sceneCache == null) {
            this.sceneCache = new EffectList();
         }

         animation = this.sceneCache.addEffect(id, value, flag);
      }

      return (app.map.Animation)animation;
   }

   /**
    * The int overloads route into each other: setAttr(byte,int) calls this, which wraps the number
    * in an IntValue and stores it through setAttr(byte,Object).
    */
   public final void setStat(byte index, int value) {
      this.setAttr(index, new app.net.IntValue(value));
   }

   public final void setAttr(byte index, int value) {
      this.setStat(index, value);
   }

   /**
    * Pads the vector with nulls so the index becomes valid. With size 2 and index 4, three nulls
    * are appended (size 5) before element 4 is replaced.
    */
   public final void setAttr(byte index, Object value) {
      int size = this.slots.size();
      if (index >= size) {
         int missing = index - size + 1;

         for(int i = 0; i < missing; ++i) {
            this.slots.addElement((Object)null);
         }
      }

      this.slots.setElementAt(value, index);
   }

   /**
    * The label is centred on x and sits one font height above the image top, using getImageHeight
    * as the image height.
    */
   public void drawLabel(Graphics graphics, int x, int y) {
      String label = this.getText();
      if (!label.equals(this.lastText)) {
         this.lastText = label;
         this.textWidth = GameConstants.defaultFont.stringWidth(label);
      }

      int left = x - this.textWidth / 2;
      int top = y - this.getImageHeight() - GameConstants.defaultFont.getHeight();
      app.net.CommonUtil.drawTextWithFont(graphics, label, left, top, GameConstants.defaultFont, this.fontId, this.textOffset);
   }

   @Override
   public void draw(Graphics graphics, TileMap map) {
      this.screenX = (short)map.toLocalX(this.worldX);
      // Subtracting the terrain height at the actor's tile lifts it onto raised cells;
      // screenX/screenY keep the last drawn position.
      this.screenY = (short)(map.toLocalY(this.worldY) - map.getHeightAt(this.tileX, this.tileY));
      this.drawLayers(map, graphics, this.screenX, this.screenY);
      if (this.text.length() > 0) {
         this.drawLabel(graphics, this.screenX, this.screenY);
      }

   }

   /**
    * For the map's focus actor, the shared image is drawn first, under the actor's own image, and
    * the label is added unless kind is 1 or 8.
    */
   public void drawLayers(TileMap map, Graphics graphics, int x, int y) {
      Actor focus = map.getFocus();
      if (focus == this) {
         sharedImage.drawAndAdvance(x, y, graphics);
      }

      if (this.image != null) {
         this.image.drawAndAdvance(x, y, graphics);
      }

      if (focus == this && this.kind != 1 && this.kind != 8) {
         this.drawLabel(graphics, x, y);
      }

   }

   public boolean hasFlag(int flag) {
      return false;
   }

   /**
    * Plans a path from the current tile. A positive step count switches to moving frames when the
    * direction changed or the actor was idle; zero or fewer steps return a walking actor to idle
    * frames. It returns the step count.
    */
   public int moveTo(int targetX, int targetY, boolean flag) {
      int steps = this.movement.findPath(this.tileX, this.tileY, targetX, targetY, flag);
      if (steps > 0) {
         byte direction = this.movement.getDirection();
         if (!this.animating || this.state != direction) {
            this.state = direction;
            this.setMovingFrames();
         }
      } else if (this.animating) {
         this.setIdleFrames();
      }

      return steps;
   }

   /**
    * Loads with value 0 and shifts the animation up by the image height.
    */
   public final app.map.Animation getAnimationAtFeet(int id, boolean flag) {
      app.map.Animation animation = this.loadAnimation(id, 0, flag);
      if (animation != null) {
         animation.setYOffset(-this.getImageHeight());
      }

      return animation;
   }

   public int getLevel() {
      return 0;
   }

   public final app.map.Animation loadAnimation(int id, boolean flag) {
      return this.loadAnimation(id, 0, flag);
   }

   /**
    * Coordinates are narrowed to bytes, the world position is recomputed by the isometric
    * conversion, and any path in progress is reset.
    */
   public void setCell(int x, int y) {
      this.tileX = (byte)x;
      this.tileY = (byte)y;
      Point iso = TileMap.getInstance().tileToIso(this.tileX, this.tileY);
      this.worldX = iso.x;
      this.worldY = iso.y;
      if (this.movement != null) {
         this.movement.reset();
      }

   }

   public final void drawEffects(Graphics graphics, int x, int y) {
      if (this.effectCache != null) {
         this.effectCache.drawAll(graphics, x, y);
      }

   }

   public final void drawScene(Graphics graphics, int x, int y) {
      if (this.sceneCache != null) {
         this.sceneCache.drawAll(graphics, x, y);
      }

   }

   /**
    * True only when hasFlag(flag) is false and the bit is set; isFlagClear mirrors it, true only
    * when hasFlag is true and the bit is clear, so with this hasFlag isFlagClear is always false.
    */
   public final boolean isFlagSet(int flags, int flag) {
      return !this.hasFlag(flag) ? (flags & flag) != 0 : false;
   }

   public final boolean isFlagClear(int flags, int flag) {
      return this.hasFlag(flag) ? (flags & flag) == 0 : false;
   }

   public final void setRow(byte row) {
      this.row = row;
   }

   public final int getSlotWidth(byte index) {
      return index < this.slots.size() && this.slots.elementAt(index) != null ? ((app.net.Value)this.slots.elementAt(index)).intValue() : 0;
   }

   // each bit stands for an animation id counting up from 3000001
   public final void syncFlags(int newFlags, int oldFlags) {
      // Walks both masks bit by bit until neither is positive. A bit set only in newFlags loads
      // its animation, and one set only in oldFlags removes it. For example, new 0b101 with old
      // 0b011 removes 3000002 and loads 3000003.
      int id = 3000000;

      for(; newFlags > 0 || oldFlags > 0; newFlags >>= 1, oldFlags >>= 1) {
         ++id;
         if ((newFlags & 1) != 0 && (oldFlags & 1) == 0) {
            this.loadAnimation(id, 0, true);
         } else if ((newFlags & 1) == 0 && (oldFlags & 1) != 0) {
            this.scrollBy(id);
         }
      }

   }

   public final long getLongAttr(byte index) {
      return index < this.slots.size() && this.slots.elementAt(index) != null ? ((app.net.Value)this.slots.elementAt(index)).longValue() : 0L;
   }

   /**
    * Ids above 3000000 are loaded; otherwise fallbackId is removed through scrollBy.
    */
   public final void applyOrScroll(int id, int fallbackId) {
      if (id > 3000000) {
         this.loadAnimation(id, 0, true);
      } else {
         this.scrollBy(fallbackId);
      }

   }

   /**
    * The stored value is read with intValue and widened, so the result never has a fraction.
    */
   public final float getSlotFloat(byte index) {
      return index < this.slots.size() && this.slots.elementAt(index) != null ? ((app.net.Value)this.slots.elementAt(index)).intValue() : 0.0F;
   }

   public final boolean hasSlot(byte index) {
      return index < this.slots.size() ? this.slots.elementAt(index) != null : false;
   }

   public final String getSlotText(byte index) {
      // Like the other slot getters this returns the default for null entries.
      return index < this.slots.size() && this.slots.elementAt(index) != null ? ((app.net.Value)this.slots.elementAt(index)).toString() : "";
   }

   protected final void loadImage(int id) {
      if (id != 0) {
         this.image = app.map.Animation.create(id, this.reversed);
      }

   }

   public String getText() {
      return this.text;
   }

   public final void setFrame(int frame) {
      if (this.image != null) {
         this.image.setFrame(frame);
      }

   }

   public final void setState(int state) {
      this.state = (byte)state;
   }

   public final void setFontId(int fontId) {
      this.fontId = fontId;
      this.textOffset = 0;
   }

   /**
    * Adds ticks to the NONE_FLAG entry only when that entry is non-zero, so a zero entry stays
    * zero.
    */
   public final void addFrameTicks(int ticks) {
      if (this.image != null) {
         int current = this.image.getTileAt(app.map.Animation.NONE_FLAG);
         if (current != 0) {
            this.image.setItem(app.map.Animation.NONE_FLAG, current + ticks);
         }
      }

   }

   /**
    * Serves as the actor's height for label and feet-animation placement, falling back to 50 when
    * no image is loaded.
    */
   public final int getImageHeight() {
      return this.image != null ? this.image.getFrameTicks() : 50;
   }

   /**
    * Ids 40000 to 49999 are removed from effectCache and all others from sceneCache; a list that
    * was never created means nothing to remove.
    */
   public final void scrollBy(int id) {
      if (40000 <= id && id < 50000) {
         if (this.effectCache != null) {
            this.effectCache.remove(id);
         }
      } else if (this.sceneCache != null) {
         this.sceneCache.remove(id);
      }

   }

   public final int getTypeId() {
      return this.typeId;
   }

   public int getImageId() {
      return this.imageId;
   }

   public int getPriority() {
      return 0;
   }

   public int getSpeed() {
      return 0;
   }

   public int getRange() {
      return 0;
   }

   public int getOrder() {
      return 0;
   }

   static {
      // Created once at class load; drawLayers draws it beneath whichever actor is the map's
      // focus.
      sharedImage = app.map.Animation.create(2110000, false);
   }
}
