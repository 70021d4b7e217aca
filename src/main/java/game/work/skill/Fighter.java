/*
 * Runs one battle fighter: its queued actions, its movement between two points, HP and MP changes
 * with floating number labels, speech bubbles, damage-number sprites and status flags. enqueue
 * stores one Record per action. isActionDone plays the head record once the image animation has
 * finished and the record's due time has passed, calling applyQueued to set the pose and
 * targetPosition and start movement2. While movement2 runs, drawFighter draws the fighter between
 * position and targetPosition. Once the timer expires, isActionDone copies the target into
 * position so the next move starts from there.
 */
package game.work.skill;

import game.pathfinding.Point;
import app.map.Animation;
import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.IntValue;
import app.net.LongValue;
import app.net.Record;
import app.net.ShortParam;
import app.net.StringParam;
import app.net.Timeout;
import app.net.Value;
import game.work.main.BattleManager;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.SavedSettings;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.NumberLabel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Battle-scene actor. Movement runs from position toward targetPosition over the movement2 timer,
 * and queued actions in actionQueue are played one at a time by isActionDone.
 */
public final class Fighter extends Hero {
    /**
     * Shared by every fighter; when true, drawFighter draws each fighter's damageNumbers entries
     * above its head.
     */
    public static boolean showNumbers;
    /**
     * Offset for getAttackPoint: subtracted for side 0, added for side 1, and not applied for side
     * 2.
     */
    private static final Point hitOffset = new Point(18, 15);
    /**
     * Same use as hitOffset, but for getGuardPoint, so the vertical shift is 5 instead of 15.
     */
    private static final Point hitOffsetShort = new Point(18, 5);
    public static Timeout pathCache = new Timeout(1000);
    /**
     * Each damageNumbers entry is drawn as a frame index of this sprite.
     */
    private static Sprite damageFont = new Sprite(9101010, 0);
    private boolean facingLeft;
    private byte actionType;
    private boolean pendingRemoval;
    /**
     * Grows through setStateCode. It raises the HP cap (slot 11) when applyDamage clamps, and
     * drawFighter passes it to the HP bar.
     */
    private int hpDamage;
    private int mpDamage;
    /**
     * Current animation phase. The value 99 swaps in a fixed animation in setAnimation and hides
     * the HP and MP bars in drawFighter.
     */
    private byte phase;
    /**
     * Created on the first addDamageNumber call, so it stays null until a number is added.
     */
    private Vector damageNumbers;
    /**
     * Where the fighter rests. It changes only through setPosition or when isActionDone commits a
     * finished move.
     */
    private Point position = new Point(0, 0);
    /**
     * End point of the current move. getBackPoint also compares its coordinates.
     */
    private Point targetPosition = new Point(0, 0);
    /**
     * Runs for the move duration that applyQueued passes in.
     */
    private Timeout movement2 = new Timeout();
    /**
     * FIFO of six-slot Records. Only the first element is ever checked for its due time.
     */
    private Vector actionQueue = new Vector<Object>();
    /**
     * HP change labels from applyDamage. drawFighter stacks them above the MP labels and drops
     * each one when it finishes.
     */
    private Vector effectsA = new Vector<Object>();
    /**
     * MP change labels from addMpDamageItem, drawn 20 pixels lower than the effectsA stack.
     */
    private Vector effectsB = new Vector<Object>();
    private Vector speechBubbles = new Vector<Object>();
    /**
     * Bitmask. Bit 4 swaps the image in addStatusFlags and clearStatusFlags, and bits 2 and 8
     * change how drawFighter draws phase 1.
     */
    private int statusFlags;

    public Fighter(final int typeId, final byte side, final int id, final int actionId) {
        super(typeId, side, id, actionId, false);
    }

    /**
     * Sends the same packet id as sendCommand, with a fixed first value of 10 and every trailing
     * field zeroed.
     */
    public static void sendSpawn(final int monsterId, final int side) {
        // The side argument goes where sendCommand puts the fighter's type id, and the byte cast
        // keeps only the low 8 bits of monsterId.
        PacketHelper.sendPacket(1041, new IntValue(10), new ByteValue((byte) monsterId), new IntValue(side), new IntValue(0), new IntValue(0), new IntValue(0),
                new IntValue(0), new IntValue(0));
    }

    // Base resource code of the category the given id belongs to.
    public static int codeFor(final int typeId) {
        int type;
        // The result is 100000 plus 10000 per group. For example, a level of 12 or 17 gives type
        // 3, so 130000, and any unlisted level gives 110000.
        switch (codeToLevel(typeId)) {
            case 11: {
                type = 2;
                break;
            }
            case 12:
            case 17: {
                type = 3;
                break;
            }
            case 13:
            case 14:
            case 15:
            case 16:
            case 18: {
                type = 4;
                break;
            }
            default: {
                type = 1;
                break;
            }
        }
        return 100000 + type * 10000;
    }

    public final int refreshIcons() {
        // Returns slot 7, the kind value that isTargetable switches on and that sendCommand sends.
        return this.getSlotWidth((byte) 7);
    }

    public final void setMoveState(final byte actionType) {
        this.actionType = actionType;
    }

    public final void enqueue(final byte resourceId, final short localX, final short localY, final int priority, final String label) {
        // Record slots: 0 resource, 1 x, 2 y, 3 move duration, 4 due time in milliseconds, 5
        // optional label. isActionDone reads them back by these same indices.
        final Record record = new Record(6);
        final Value[] values = record.values;
        values[0] = new ByteValue(resourceId);
        values[1] = new ShortParam(localX);
        values[2] = new ShortParam(localY);
        // Movement time grows with the larger of the two axis distances.
        final int n = Math.max(Math.abs(localX - this.position.x), Math.abs(localY - this.position.y)) * 2;
        // Example: moving from (10, 10) to (40, 20) gives max(30, 10) * 2 = 60, which applyQueued
        // later passes to movement2.start.
        values[3] = new ShortParam((short) n);
        // The priority acts as a delay in milliseconds; isActionDone plays the record only after
        // the current time passes this value.
        values[4] = new LongValue(System.currentTimeMillis() + priority);
        // Slot 5 stays null when there is no label, and isActionDone checks for that null before
        // adding speech.
        if (label != null) {
            values[5] = new StringParam(label);
        }
        this.actionQueue.addElement(record);
    }

    public final void setPosition(final int n, final int n2) {
        // Snaps the rest point without touching targetPosition or movement2, so a running move
        // still interpolates toward the old target.
        this.position.set(n, n2);
    }

    /**
     * Sets the pose and starts a move from the current position; position itself is only updated
     * when the move expires in isActionDone.
     */
    public final void applyQueued(final int phase, final int targetX, final int targetY, final int moveDelay) {
        this.setAnimation((byte) phase);
        this.targetPosition.set(targetX, targetY);
        this.movement2.start(moveDelay);
    }

    public final void sendCommand(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        // Field order: n, the low byte of n2, the type id, the slot 7 kind, then n3 to n6.
        PacketHelper.sendPacket(1041, new IntValue(n), new ByteValue((byte) n2), new IntValue(this.getTypeId()), new IntValue(this.getSlotWidth((byte) 7)), new IntValue(n3), new IntValue(n4),
                new IntValue(n5), new IntValue(n6));
    }

    public final void applyDamage(final int delta, final boolean criticalHit) {
        // Chooses the label style code: one for a positive delta, and for other deltas a separate
        // code depending on criticalHit.
        final int n = (delta > 0) ? 5571818 : (criticalHit ? 5902727 : 5911818);
        final NumberLabel numberLabel = new NumberLabel(100, 10, n);
        numberLabel.addStyle(0x800000 | NumberLabel.signKey);
        numberLabel.setValue(delta);
        numberLabel.startAnim();
        this.effectsA.addElement(numberLabel);
        // Clamps the new HP between 0 and the cap of slot 11 plus hpDamage. With HP 90, delta +40,
        // slot 11 at 100 and hpDamage 20, this gives min(130, 120) = 120. With HP 50 and delta -70
        // it gives 0.
        final int min = Math.min(Math.max(0, this.getSlotWidth((byte) 3) + delta), this.getSlotWidth((byte) 11) + this.hpDamage);
        this.setStat((byte) 3, min);
        // Copies the clamped HP to the player's slot 40 or the active pet's slot 38 when the type
        // id matches; these slot numbers differ from this fighter's slot 3.
        if (this.getTypeId() == PlayerActor.getInstance().getTypeId()) {
            PlayerActor.getInstance().setStat((byte) 40, min);
        } else if ((PetRegistry.activePet != null) && (this.getTypeId() == PetRegistry.activePet.getTypeId())) {
            PetRegistry.activePet.setStat((byte) 38, min);
        }
        // Also writes index 3 of the team member record. This needs userSide not to be 3, the
        // fighter's slot 5 to equal userSide, and slot 7 to be 1; a null result from findMember is
        // skipped.
        if (3 != BattleManager.getInstance().userSide && this.getSlotWidth((byte) 5) == BattleManager.getInstance().userSide && 1 == this.getSlotWidth((byte) 7)) {
            final Value[] member = TeamManager.findMember(this.getTypeId());
            if (member != null) {
                member[3].setInt(min);
            }
        }
    }

    public final void queueSpeech(final String speechText) {
        // Speech is queued at the current screen spot with no delay, so it shows when isActionDone
        // reaches this record.
        this.enqueue((byte) 1, this.screenX, this.screenY, 0, speechText);
    }

    @Override
    public final void drawLabel(final Graphics graphics, final int screenX, final int n) {
        // The label is drawn only when system messages are on, or for the player's own fighter, or
        // with flag 2 set, or when slot 5 is 3. It is raised 13 pixels (8 + 5) from n.
        if (SavedSettings.showSystemMessages || this.getTypeId() == PlayerActor.getInstance().getTypeId() || this.hasFlag(2) || 3 == this.getSlotWidth((byte) 5)) {
            super.drawLabel(graphics, screenX, n - 8 - 5);
        }
    }

    public final void setFacingLeft(final boolean facingLeft) {
        this.facingLeft = facingLeft;
    }

    @Override
    public final boolean hasFlag(final int n) {
        // Every bit of n must be set in slot 1. For example, n = 3 needs both of the low two bits.
        return (this.getSlotWidth((byte) 1) & n) == n;
    }

    public final void setAnimation(final byte phase) {
        // Entering phase 99 creates the fixed animation only on the change. Leaving 99 rebuilds
        // the normal image with initImage and refreshFrame.
        if (99 == phase) {
            if (99 != this.phase) {
                this.image = Animation.create(2040000, false);
            }
        } else if (99 == this.phase) {
            this.initImage();
            this.refreshFrame();
        }
        this.phase = phase;
        if (this.image != null) {
            // The cell is looked up from the phase and the inherited state. A result of -1 leaves
            // the current frame in place.
            final int lookupCell = this.image.lookupCell(phase, state);
            if (-1 != lookupCell) {
                this.image.setFrame(lookupCell);
            }
        }
    }

    public final void setStateCode(final int delta) {
        // Raises the HP cap that applyDamage and the HP bar use, and keeps adding on each call.
        this.hpDamage += delta;
    }

    public final void addSpeech(final String text) {
        // An empty string adds no bubble.
        if (text.length() != 0) {
            final Meter meter = new Meter();
            meter.measureText(text, 80, 0, 0, 0);
            // The bubble sits 20 pixels right for display side 0 and 20 pixels left otherwise, at
            // half the image height.
            meter.setTarget((getSide() == 0) ? 20 : -20, getImageHeight() / 2);
            this.speechBubbles.addElement(meter);
        }
    }

    public final boolean isFacingLeft() {
        return this.facingLeft;
    }

    // Returns true once a fighter marked for removal has finished its movement.
    public final boolean drawFighter(final Graphics graphics, final int cameraX, final int cameraY) {
        boolean b = false;
        int moveX;
        int moveY;
        // While moving, the x and y offsets come from CommonUtil.scaleProportion, given the full
        // distance, the duration and the elapsed time capped at the duration. Capping keeps the
        // offset from growing past the end of the move.
        if (this.movement2.isRunning()) {
            final int duration = this.movement2.getDuration();
            final int min = Math.min(this.movement2.getElapsed(), duration);
            final int scaleProportion = CommonUtil.scaleProportion(this.targetPosition.x - this.position.x, duration, min);
            final int scaleProportion2 = CommonUtil.scaleProportion(this.targetPosition.y - this.position.y, duration, min);
            moveX = this.position.x + scaleProportion + cameraX;
            moveY = scaleProportion2 + this.position.y + cameraY;
            // Reports true only for a fighter marked for removal whose move has expired. position
            // is not committed here.
            if (this.pendingRemoval && this.movement2.isExpired()) {
                b = true;
            }
        } else {
            moveX = this.position.x + cameraX;
            moveY = this.position.y + cameraY;
        }
        if (this.image != null) {
            // Status flag 2 in phase 1 makes the fighter blink, drawing it only in every other 700
            // ms window. Status flag 8 in phase 1 draws it without advancing the animation.
            if (this.hasStatusFlag(2) && 1 == this.phase) {
                if ((int) System.currentTimeMillis() / 700 % 2 == 0) {
                    if (this.hasStatusFlag(8) && 1 == this.phase) {
                        this.image.draw(moveX, moveY, graphics);
                    } else {
                        this.image.drawAndAdvance(moveX, moveY, graphics);
                    }
                }
            } else if (this.hasStatusFlag(8) && 1 == this.phase) {
                this.image.draw(moveX, moveY, graphics);
            } else {
                this.image.drawAndAdvance(moveX, moveY, graphics);
            }
        }
        // The HP bar is 6 pixels tall and sits 12 pixels above the image top. The MP bar is 4
        // pixels tall, sits 6 pixels above, and is drawn only when slot 12 is positive.
        if (99 != this.phase) {
            final int baseX = moveX - 10;
            final int barY = moveY - this.getImageHeight();
            CommonUtil.drawProgressBar(graphics, baseX, barY - 12, 6, this.getSlotWidth((byte) 11), this.getSlotWidth((byte) 3), GameConstants.RED, this.hpDamage);
            final int code = this.getSlotWidth((byte) 12);
            if (code > 0) {
                CommonUtil.drawProgressBar(graphics, baseX, barY - 6, 4, code, this.getSlotWidth((byte) 10), GameConstants.BLUE, this.mpDamage);
            }
        }
        if (Fighter.showNumbers) {
            int n5 = moveY - this.getImageHeight() - GameConstants.accentFont.e() - 8;
            if (this.damageNumbers != null) {
                final int width = damageFont.getWidth();
                final int height = damageFont.getHeight();
                final int size = this.damageNumbers.size();
                int n7 = 0;
                for (int i = 0; i < size; ++i) {
                    final Integer n8 = (Integer) this.damageNumbers.elementAt(i);
                    // Numbers are laid out in two columns, stacking upwards per row.
                    if (i % 2 == 0) {
                        n7 += height;
                        damageFont.drawFrame(graphics, moveX - width, n5 - n7, n8, 0);
                    } else {
                        damageFont.drawFrame(graphics, moveX, n5 - n7, n8, 0);
                    }
                }
            }
        }
        this.drawLabel(graphics, moveX, moveY);
        final int n9 = this.getImageHeight() / 2;
        int y3 = moveY - n9;
        // Walking backwards lets removeElementAt drop a bubble without skipping the next one. A
        // bubble goes once selectFirst returns true.
        for (int j = this.speechBubbles.size() - 1; j >= 0; --j) {
            final Meter meter = (Meter) this.speechBubbles.elementAt(j);
            meter.paint(graphics, moveX - (meter.getMaxWidth() >> 1), y3, false);
            if (meter.selectFirst()) {
                this.speechBubbles.removeElementAt(j);
            }
        }
        this.drawScene(graphics, moveX, moveY);
        final int n10 = moveX - 50;
        int n11 = moveY - n9 - 20;
        // Walks backwards so removal is safe; the newest label is drawn at the top and each older
        // one sits 15 pixels lower.
        for (int k = this.effectsA.size() - 1; k >= 0; --k) {
            final NumberLabel numberLabel = (NumberLabel) this.effectsA.elementAt(k);
            numberLabel.posX = (short) n10;
            numberLabel.posY = (short) n11;
            numberLabel.paint(graphics, -1, -1);
            n11 += 15;
            if (numberLabel.isFinished()) {
                this.effectsA.removeElementAt(k);
            }
        }
        final int n12 = moveX - 50;
        int n13 = moveY - n9;
        // Walks forwards, so after a removal the index and count are both decreased to revisit the
        // shifted element.
        for (int count = this.effectsB.size(), l = 0; l < count; ++l) {
            final NumberLabel numberLabel2 = (NumberLabel) this.effectsB.elementAt(l);
            numberLabel2.posX = (short) n12;
            numberLabel2.posY = (short) n13;
            numberLabel2.paint(graphics, -1, -1);
            n13 += 15;
            if (numberLabel2.isFinished()) {
                this.effectsB.removeElementAt(l);
                --l;
                --count;
            }
        }
        return b;
    }

    @Override
    public final int getLevel() {
        // The level comes from slot 4.
        return this.getSlotWidth((byte) 4);
    }

    public final void pushAction(final byte resourceId) {
        this.enqueue(resourceId, this.screenX, this.screenY, 0, null);
    }

    public final void addMpDamage(final int mpDamage) {
        this.mpDamage += mpDamage;
    }

    public final void queueActionIfNew(final byte resourceId) {
        // Compares only against the last queued record, so an equal resource earlier in the queue
        // does not stop a new push.
        if (this.actionQueue.size() <= 0 || resourceId != ((Record) this.actionQueue.lastElement()).getInt(0)) {
            this.pushAction(resourceId);
        }
    }

    public final boolean isDead() {
        // HP in slot 3 at zero or below counts as dead.
        return this.getSlotWidth((byte) 3) <= 0;
    }

    @Override
    public final void setStateIcon(final int statusDelta) {
        if (this.image != null) {
            // Kind 1 uses the inherited icon logic. Other kinds shift the image's NONE_FLAG tile
            // by the delta, and only when that tile is not 0.
            if (1 == this.getSlotWidth((byte) 7)) {
                super.setStateIcon(statusDelta);
            } else {
                final int tileAt = this.image.getTileAt(Animation.NONE_FLAG);
                if (tileAt != 0) {
                    this.image.setItem(Animation.NONE_FLAG, tileAt + statusDelta);
                }
            }
        }
    }

    public final int getSide() {
        // Maps slot 5 to a display side. With userSide 3, values 2, 1 and 3 give 0, 1 and 2.
        // Otherwise the result is 0 for the user's own side and 1 for any other.
        final int n = this.getSlotWidth((byte) 5);
        if (3 == BattleManager.getInstance().userSide) {
            if (2 == n) {
                return 0;
            }
            if (1 == n) {
                return 1;
            }
            if (3 == n) {
                return 2;
            }
        }
        return (n == BattleManager.getInstance().userSide) ? 0 : 1;
    }

    @Override
    public final void setLevelIcons(final int levelCode) {
        if (this.image != null) {
            // Kind 1 uses the inherited level icons. Other kinds hand the code to the image as
            // pending.
            if (1 == this.getSlotWidth((byte) 7)) {
                super.setLevelIcons(levelCode);
            } else {
                this.image.setPending(levelCode);
            }
        }
    }

    // Plays queued actions; true when nothing is left to show for this fighter.
    public final boolean isActionDone() {
        boolean b;
        // A fighter already marked for removal sends a diagnostic string packet and reports done.
        if (this.pendingRemoval) {
            PacketHelper.sendPacket(new StringParam("[2]Fighter: process : 已经被设置为要最后删除的对象还在被处理"));
            b = true;
        } else if (this.image == null) {
            b = true;
        } else if (!this.image.isFinished()) {
            b = false;
        } else {
            if (this.movement2.isRunning()) {
                if (!this.movement2.isExpired()) {
                    return false;
                }
                // After this copy, targetPosition equals position, so any further interpolation in
                // drawFighter adds a zero offset.
                this.position.set(this.targetPosition.x, this.targetPosition.y);
            }
            // Only the head record is checked. Later records wait even if they are already due,
            // and the method returns false while any record remains.
            if (this.actionQueue.size() > 0) {
                final Record record = (Record) this.actionQueue.firstElement();
                if (System.currentTimeMillis() > ((LongValue) record.values[4]).value) {
                    this.applyQueued(record.getInt(0), record.getInt(1), record.getInt(2), record.getInt(3));
                    if (record.values[5] != null) {
                        this.addSpeech(record.getString(5));
                    }
                    this.actionQueue.removeElementAt(0);
                }
                b = false;
            } else {
                // With the queue empty, the fighter is done only when both inherited caches are
                // null or empty.
                b = ((this.sceneCache == null || this.sceneCache.size() <= 0) && (this.effectCache == null || this.effectCache.size() <= 0));
            }
        }
        return b;
    }

    public final Point getAttackPoint() {
        final Point point = new Point(this.screenX, this.screenY);
        // For display side 0 the point shifts up and left by (18, 15); for side 1 it shifts down
        // and right; side 2 keeps the home cell.
        if (this.getSide() == 0) {
            point.translate(-Fighter.hitOffset.x, -Fighter.hitOffset.y);
        } else if (1 == this.getSide()) {
            point.translate(Fighter.hitOffset.x, Fighter.hitOffset.y);
        }
        return point;
    }

    public final void addMpDamageItem(final int delta) {
        final NumberLabel numberLabel = new NumberLabel(100, 10, 5921818);
        numberLabel.addStyle(0x800000 | NumberLabel.signKey);
        numberLabel.setValue(delta);
        numberLabel.startAnim();
        this.effectsB.addElement(numberLabel);
        // Works like applyDamage for MP: slot 10 is clamped between 0 and slot 12 plus mpDamage,
        // then copied to the player's slot 42, the pet's slot 40 or team member index 6.
        final int min = Math.min(Math.max(0, this.getSlotWidth((byte) 10) + delta), this.getSlotWidth((byte) 12) + this.mpDamage);
        this.setStat((byte) 10, min);
        if (this.getTypeId() == PlayerActor.getInstance().getTypeId()) {
            PlayerActor.getInstance().setStat((byte) 42, min);
        } else if ((PetRegistry.activePet != null) && (this.getTypeId() == PetRegistry.activePet.getTypeId())) {
            PetRegistry.activePet.setStat((byte) 40, min);
        }
        if (3 != BattleManager.getInstance().userSide && this.getSlotWidth((byte) 5) == BattleManager.getInstance().userSide && 1 == this.getSlotWidth((byte) 7)) {
            final Value[] member = TeamManager.findMember(this.getTypeId());
            if (member != null) {
                member[6].setInt(min);
            }
        }
    }

    public final Point getGuardPoint() {
        final Point point = new Point(this.screenX, this.screenY);
        if (this.getSide() == 0) {
            point.translate(-Fighter.hitOffsetShort.x, -Fighter.hitOffsetShort.y);
        } else if (1 == this.getSide()) {
            point.translate(Fighter.hitOffsetShort.x, Fighter.hitOffsetShort.y);
        }
        return point;
    }

    /**
     * The fighter's own cell, where it stands between moves.
     */
    public final Point getHomePoint() {
        return new Point(this.screenX, this.screenY);
    }

    public final boolean isTargetable(final int n) {
        // Each kind and side has its own mask bit. Kind 1 uses 0x4 for the player, 0x10 for other
        // allies and 0x40 for enemies. Kind 2 uses 0x8 for the active pet, 0x20 and 0x80. Kind 4
        // uses 0x100, or 0x1000 with flag 1. Anything else is false.
        switch (this.getSlotWidth((byte) 7)) {
            case 1: {
                if (this.getSide() == 0) {
                    return this.getTypeId() == PlayerActor.getInstance().getTypeId() ? (n & 0x4) != 0x0 : (n & 0x10) != 0x0;
                }
                if (1 == this.getSide()) {
                    return (n & 0x40) != 0x0;
                }
                break;
            }
            case 2: {
                if (this.getSide() == 0) {
                    return PetRegistry.activePet != null && PetRegistry.activePet.getTypeId() == this.getTypeId() ? (n & 0x8) != 0x0 : (n & 0x20) != 0x0;
                }
                if (1 == this.getSide()) {
                    return (n & 0x80) != 0x0;
                }
                break;
            }
            case 4: {
                if ((n & 0x100) != 0x0) {
                    return true;
                }
                if ((n & 0x1000) != 0x0 && this.hasFlag(1)) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public final void markRemoval() {
        this.pendingRemoval = true;
    }

    public final void setStateCode2(final int n) {
        // Splits n into a base and a remainder: 123456 loads base 123400 with variant 56.
        this.loadAnimation(n / 100 * 100, n % 100, false);
    }

    public final boolean isPendingRemoval() {
        return this.pendingRemoval;
    }

    public final void addDamageNumber(final int n) {
        if (this.damageNumbers == null) {
            this.damageNumbers = new Vector<Object>(1);
        }
        // Duplicates are kept. removeDamageNumber removes only the first equal entry.
        this.damageNumbers.addElement(new Integer(n));
    }

    public final byte getMoveState() {
        return this.actionType;
    }

    public final void removeDamageNumber(final int n) {
        if (this.damageNumbers != null) {
            this.damageNumbers.removeElement(new Integer(n));
        }
    }

    public final Point getBackPoint() {
        final Point point = new Point(0, 0);
        if (1 == this.getSide()) {
            // Side 1 leaves by the left edge at a random height in the upper half when target x is
            // greater than target y, and otherwise by the top at two thirds of the width. Side 0
            // leaves by the right edge or the bottom. Side 2 gets (0, 0).
            if (this.targetPosition.x > this.targetPosition.y) {
                point.set(-20, CommonUtil.nextRandom(GameScreen.screenHeight / 2));
            } else {
                point.set(GameScreen.screenWidth * 2 / 3, -20);
            }
        } else if (this.getSide() == 0) {
            if (this.targetPosition.y >= GameScreen.screenHeight) {
                point.set(GameScreen.screenWidth + 20, CommonUtil.randomInRange(GameScreen.screenHeight / 2, GameScreen.screenHeight));
            } else {
                point.set(CommonUtil.randomInRange(GameScreen.screenWidth / 3, GameScreen.screenWidth), GameScreen.screenHeight + 20);
            }
        }
        return point;
    }

    public final void addStatusFlags(final int n) {
        this.statusFlags |= n;
        // Setting bit 4 when slot 2 is nonzero blanks the level icons and reapplies the phase.
        // Kind 1 first swaps in the image for codeFor(0), and clearStatusFlags later restores slot
        // 2's icons.
        if ((n & 0x4) != 0x0 && this.getSlotWidth((byte) 2) != 0) {
            if (1 == this.getSlotWidth((byte) 7)) {
                this.loadImage(Fighter.codeFor(0));
                this.refreshFrame();
            }
            this.setLevelIcons(0);
            this.setAnimation(this.phase);
        }
    }

    public final Point getNameAnchor() {
        // A random 0 or 1 picks which screen edge the point sits on. Side 2 gets (0, 0).
        final int nextRandom = CommonUtil.nextRandom(2);
        final Point point = new Point(0, 0);
        if (1 == this.getSide()) {
            if (nextRandom == 1) {
                point.set(TileMap.halfCellWidth, CommonUtil.nextRandom(GameScreen.screenHeight / 2));
            } else {
                point.set(GameScreen.screenWidth * 2 / 3, this.getImageHeight());
            }
        } else if (this.getSide() == 0) {
            if (nextRandom == 1) {
                point.set(GameScreen.screenWidth, CommonUtil.randomInRange(GameScreen.screenHeight / 2, GameScreen.screenHeight - TileMap.halfCellWidth));
            } else {
                point.set(CommonUtil.randomInRange(GameScreen.screenWidth / 3, GameScreen.screenWidth), GameScreen.screenHeight);
            }
        }
        return point;
    }

    public final void clearStatusFlags(final int n) {
        this.statusFlags &= ~n;
        // Runs only when the cleared mask includes bit 4 and slot 2 holds a code. That undoes the
        // image swap made by addStatusFlags.
        if ((n & 0x4) != 0x0) {
            final int code = this.getSlotWidth((byte) 2);
            if (code != 0) {
                if (1 == this.getSlotWidth((byte) 7)) {
                    this.initImage();
                    this.refreshFrame();
                }
                this.setLevelIcons(code);
                this.setAnimation(this.phase);
            }
        }
    }

    public final int getHpDamage() {
        return this.hpDamage;
    }

    public final boolean hasStatusFlag(final int n) {
        return (this.statusFlags & n) != 0x0;
    }

    public final int getMpDamage() {
        return this.mpDamage;
    }

    @Override
    public final String getText() {
        // The name comes from slot 6, with a fixed suffix added when flag 2 is set.
        return this.hasFlag(2) ? (this.getSlotText((byte)6) + "(宝宝)") : this.getSlotText((byte)6);
    }

    @Override
    public final boolean hasOddFlag() {
        return 1 == parityOf(this.getSlotWidth((byte) 21));
    }

    @Override
    public final void refreshFrame() {
        // All kinds set the state icon from slot 13 and the level icons from slot 2. Only kind 1
        // also applies slots 14 to 21, and slot 21 feeds both the frame and the head.
        this.setStateIcon(this.getSlotWidth((byte) 13));
        this.setLevelIcons(this.getSlotWidth((byte) 2));
        if (1 == this.getSlotWidth((byte) 7)) {
            this.setFrameIcon(this.getSlotWidth((byte) 21));
            this.setHeadIcon(this.getSlotWidth((byte) 21));
            this.setTierIcon(this.getSlotWidth((byte) 14));
            this.setTopIcon(this.getSlotWidth((byte) 15));
            this.setMidIcon(this.getSlotWidth((byte) 16));
            this.setBottomIcon(this.getSlotWidth((byte) 17));
            this.setSideIcon(this.getSlotWidth((byte) 18));
            this.setAuraIcon(this.getSlotWidth((byte) 19));
            this.setBadgeIcon(this.getSlotWidth((byte) 20));
        }
    }

    public final void clearActions() {
        // Drops only pending records; a move already started keeps running.
        this.actionQueue.removeAllElements();
    }
}
