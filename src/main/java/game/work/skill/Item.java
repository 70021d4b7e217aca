/*
 * Holds one inventory item's data and turns it into display text: the title with tags, the stack
 * suffix, the level requirement, the sale price and the menu entries allowed by its flag fields.
 * Static helpers read numeric item codes by their digits. getName, getMaxStack, isUsable,
 * isCraftable, isSpecial and getSubtitle can be overridden; here they return the name, 0, false,
 * false, false and an empty string.
 */
package game.work.skill;

import java.util.Vector;

import app.net.CommonUtil;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.TextLayout;

public class Item {
    public int slotX;
    public int slotY;
    public int level;
    protected int color;
    public byte category;
    public short attack;
    public short stackCount;
    public byte requiredLevel;
    public String name;
    public int value;
    public int durability;
    public int maxDurability;
    public short minValue;
    public short maxValue;
    public short flags;
    public long startTime;
    public short itemFlags;
    public int extraFlags;
    public short maxStack;

    public Item(final int slotX, final int slotY) {
        // Starts at -1, so getTitle adds none of the level tags until a level of 0 or more is set.
        level = -1;
        color = CommonUtil.baseSalt;
        this.slotX = slotX;
        this.slotY = slotY;
    }

    public static boolean matchesKind(final byte b, final int slot) {
        return b == Item.getKind(slot);
    }

    public static byte getKind(final int slot) {
        // Uses the two digits above the seventh power of ten. For example, 170000005 gives kind 17
        // (armor), and 322200000 gives 32, which isValidCode rejects because only 1 to 21 pass.
        return (byte) (slot / 10000000 % 100);
    }

    public static boolean isValidCode(final int slot) {
        final byte kind = getKind(slot);
        return kind > 0 && kind <= 21;
    }

    public static boolean isArmor(final int slot) {
        return Item.getKind(slot) == 17;
    }

    public static boolean isItemCode(final int n) {
        // True for any code whose leading digits, after dropping six, are 329.
        return n / 1000000 == 329;
    }

    public static int getSlot(final int slot) {
        // Valid codes give their last digit, for example 170000005 gives 5. Invalid codes give 0.
        return Item.isValidCode(slot) ? slot % 10 : 0;
    }

    public String getSubtitle() {
        return "";
    }

    public boolean isUsable() {
        return false;
    }

    public final void setColor(final int color) {
        this.color = color;
    }

    public boolean isCraftable() {
        return false;
    }

    public String getName() {
        return this.name;
    }

    public final boolean hasItemFlag(final int n) {
        return (this.itemFlags & n) != 0x0;
    }

    public final boolean hasExtraFlag(final int n) {
        return (this.extraFlags & n) != 0x0;
    }

    public final boolean isOfType(final byte b) {
        return Item.matchesKind(b, this.slotY);
    }

    public final boolean isInRangeOf(final byte b) {
        final int slotY = this.slotY;
        boolean b2 = false;
        switch (b) {
            case 1: {
                // Each range is inclusive, and any b other than 1, 2 or 4 matches nothing.
                b2 = (slotY >= 322200000 && slotY <= 322207000);
                break;
            }
            case 2: {
                b2 = ((slotY >= 322220000 && slotY <= 322244000) || (slotY >= 322270000 && slotY <= 322279000));
                break;
            }
            case 4: {
                b2 = (slotY >= 322010001 && slotY <= 322010010);
                break;
            }
            default: {
                b2 = false;
                break;
            }
        }
        return b2;
    }

    public int getMaxStack() {
        return 0;
    }

    public final boolean hasFlag(final int n) {
        return (this.flags & n) != 0x0;
    }

    public final String getLevelText(final int n) {
        String string = null;
        // Returns null when no level is required. When the required level is above n, a warning
        // tag is added before the number.
        if (this.requiredLevel > 0) {
            final StringBuffer sb = new StringBuffer();
            sb.append("等级需要:");
            if (this.requiredLevel > n) {
                sb.append('*').append(GameConstants.levelWarnTag);
            }
            sb.append(this.requiredLevel);
            string = sb.toString();
        }
        return string;
    }

    public Vector getMenuOptions() {
        final Vector vector = new Vector<String>(2);
        // The first entry depends on item flag 8 (without extra flag 8), falling back to flag 2. A
        // fixed entry follows it, and another fixed entry always comes last.
        if (this.hasItemFlag(8) && !this.hasExtraFlag(8)) {
            vector.addElement("激活");
        } else if (this.hasFlag(2)) {
            vector.addElement("使用");
        }
        vector.addElement("查看");
        // Split and merge are offered only for stackable items (item flag 0x40) outside category
        // 51 without extra flag 8. Split needs more than one item, and merge needs fewer than
        // maxStack.
        if (51 != this.category && this.isUpgradable() && !this.hasExtraFlag(8)) {
            if (this.stackCount > 1) {
                vector.addElement("拆分");
            }
            if (this.stackCount < this.maxStack) {
                vector.addElement("合并");
            }
        }
        if (this.hasExtraFlag(32)) {
            vector.addElement("解封");
        }
        if (((this.itemFlags & 0x10) != 0x0 || (this.itemFlags & 0x200) != 0x0)) {
            vector.addElement("合成");
        }
        vector.addElement("丢弃");
        return vector;
    }

    /**
     * Sealed items (extra flag 32) are locked until unsealed.
     */
    public final boolean isLocked() {
        return this.hasExtraFlag(32);
    }

    public final boolean isUpgradable() {
        return (this.itemFlags & 0x40) != 0x0;
    }

    public boolean isSpecial() {
        return false;
    }

    public final boolean isConsumable() {
        return this.hasExtraFlag(1) || this.hasExtraFlag(4) || this.hasExtraFlag(8);
    }

    public final String getTitle() {
        final StringBuffer sb = new StringBuffer();
        sb.append(TextLayout.buildFontTag(0, this.attack, this.getMaxStack(), 0)).append(' ');
        sb.append(this.getName());
        if (this.isConsumable()) {
            sb.append(TextLayout.buildColorTag(570909, 0));
        }
        if (this.hasExtraFlag(32)) {
            sb.append(TextLayout.buildColorTag(580000, 0));
        }
        if (this.hasExtraFlag(8)) {
            if (this.level > 0) {
                sb.append(TextLayout.buildColorTag(9111616, 0));
            } else if (this.level == 0) {
                sb.append(TextLayout.buildColorTag(9111616, 1));
            }
        }
        return sb.toString();
    }

    public final String getStackText() {
        String string = "";
        // Shown only for stackable items with more than one in the stack; a full stack uses a
        // different tag from a partial one.
        if (this.isUpgradable() && this.stackCount > 1) {
            final StringBuffer sb = new StringBuffer();
            sb.append(' ').append('*');
            if (this.maxStack == this.stackCount) {
                sb.append(GameConstants.maxStackTag);
            } else {
                sb.append(GameConstants.partialStackTag);
            }
            sb.append('\u00d7').append(this.stackCount);
            string = sb.toString();
        }
        return string;
    }

    public final String getValueText() {
        int max;
        // Examples: value 5 gives 2, 50 gives 15, 500 gives 100, 5000 gives 500 and 20000 gives
        // 1000. For a stackable item the result is multiplied by stackCount.
        if (this.value < 10) {
            max = Math.max(1, this.value >> 1);
        } else if (this.value < 100) {
            max = Math.max(1, this.value * 3 / 10);
        } else if (this.value < 1000) {
            max = Math.max(30, this.value / 5);
        } else if (this.value < 10000) {
            max = Math.max(200, this.value / 10);
        } else {
            max = Math.max(1000, this.value / 20);
        }
        return CommonUtil.intToString(this.isUpgradable() ? (max * this.stackCount) : max);
    }
}
