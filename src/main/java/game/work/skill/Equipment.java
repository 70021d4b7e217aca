/*
 * Models a piece of equipment on top of Item: five base and five bonus stats, eight attribute
 * values and five socket values, all filled through setters. The stat sums are what the 99 limits
 * in hasRequirement and canTrain compare against. Static helpers classify item ids by fixed
 * numeric ranges, and they build a colour mark or a table prefix from the grade that getSlot
 * derives from an id. canEquip combines type flags, gender flags and a player slot mask, and both
 * getDisplayName and getMenuOptions depend on its answer.
 */
package game.work.skill;

import java.util.Vector;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.GameTextTables;

public class Equipment extends Item {
    public static byte FRAME_COUNT = 2;

    /**
     * Indexed 0 to 4 by stat; getTotalStat adds the matching bonusStats entry to each.
     */
    byte[] baseStats;
    byte[] bonusStats;
    short[] levelValues;
    /**
     * One value per socket index, read back by both getSocket and getTrainingCount; hasTraining
     * and hasMultipleTraining count the nonzero entries.
     */
    private int[] trainingCount;
    private final byte maxRank;

    public Equipment(int slotY, int count) {
        super(slotY, count);
        this.baseStats = new byte[5];
        this.bonusStats = new byte[5];
        this.levelValues = new short[8];
        this.trainingCount = new int[5];
        this.maxRank = 2;
    }

    public static String getGradeMark(int bagIndex) {
        // Grades 0 to 4 each pick a colour; any other grade falls to the default branch, which
        // gives the same orange as grade 4.
        switch (getSlot(bagIndex)) {
            default:
                return "*" + GameConstants.COLOR_ORANGE;

            case 0:
                return "*" + GameConstants.COLOR_WHITE;

            case 1:
                return "*" + GameConstants.COLOR_GREEN;

            case 2:
                return "*" + GameConstants.COLOR_CYAN;

            case 3:
                return "*" + GameConstants.COLOR_MAGENTA;

            case 4:
                return "*" + GameConstants.COLOR_ORANGE;
        }
    }

    public static String prefixName(int bagIndex, String name) {
        int grade = getSlot(bagIndex);
        // Clamps the grade to the last table entry, so a grade past the table's end reuses the
        // highest code; for example, with five codes, grade 7 uses index 4.
        int s= Math.min(GameTextTables.starLevelCodes.length - 1, grade);
        return GameTextTables.starLevelCodes[s] + name;
    }

    // Maps known id ranges to a group number; other ids are returned unchanged.
    public static int normalizeId(int bagIndex) {
        int n = bagIndex / 10;
        // Ids from -9 to 9 give a quotient of 0 and return 0 without any range check.
        if (n != 0) {
            if (322000000 <= bagIndex && bagIndex <= 322000011) {
                n = 1;
            } else if (322000100 <= bagIndex && bagIndex <= 322000111) {
                n = 1;
            } else if (322000200 <= bagIndex && bagIndex <= 322000211) {
                n = 1;
            } else if (322002000 <= bagIndex && bagIndex <= 322002011) {
                n = 3;
            } else if (322003000 <= bagIndex && bagIndex <= 322003011) {
                n = 4;
            } else if (322004000 <= bagIndex && bagIndex <= 322004011) {
                n = 5;
            } else if (322005000 <= bagIndex && bagIndex <= 322005011) {
                n = 6;
            } else if (322006000 <= bagIndex && bagIndex <= 322006011) {
                n = 7;
            } else {
                n = bagIndex;
            }
        }
		return n;
    }

    public static String prefixLabel(int level, String name) {
        int s = Math.min(GameTextTables.starLevelCodes.length - 1, level);
        return GameTextTables.starLevelCodes[s] + name;
    }

    /**
     * All three predicates test slotY against bounds that are inclusive at both ends.
     */
    public static boolean isTypeA(Item item) {
        return item.slotY >= 322250000 && item.slotY <= 322250003;
    }

    public static boolean isTypeB(Item item) {
        return item.slotY >= 322251001 && item.slotY <= 322251004;
    }

    public static boolean isTypeC(Item item) {
        return item.slotY >= 322260000 && item.slotY <= 322261002;
    }

    public static boolean isMultiTier(Item item) {
        boolean result = false;
        int y = item.slotY;
        // Nine inclusive ranges, each running from its base up to base + 11.
        if ( (322000000 <= y && y <= 322000011)
          || (322000100 <= y && y <= 322000111)
          || (322000200 <= y && y <= 322000211)

          || (322001000 <= y && y <= 322001011)
          || (322002000 <= y && y <= 322002011)
          || (322003000 <= y && y <= 322003011)
          || (322004000 <= y && y <= 322004011)
          || (322005000 <= y && y <= 322005011)
          || (322006000 <= y && y <= 322006011)
        ) {
            result = true;
        }
		return result;
    }

    /**
     * True only when the item is of none of the types 16, 17, 18, 20 and 21; both canTrain and
     * isEarly require this.
     */
    private boolean hasNoExtraFlags() {
        return !this.isOfType((byte) 16)
                && !this.isOfType((byte) 17)
                && !this.isOfType((byte) 18)
                && !this.isOfType((byte) 20)
                && !this.isOfType((byte) 21);
    }

    public final int getAttribute(byte idx) {
        return this.levelValues[idx];
    }

    @Override
    public final String getSubtitle() {
        int grade = getSlot(this.slotY);
        // Armor that is also special takes beast rank names; every other item takes artifact rank
        // names.
        String[] labels = (!Item.isArmor(this.slotY) || !this.isSpecial()) ? GameTextTables.artifactRankNames : GameTextTables.beastRankNames;
        // The grade is clamped to the chosen table, and the same clamped index picks the star
        // prefix through prefixLabel.
        int index = Math.min(labels.length - 1, grade);
        return prefixLabel(index, labels[index]);
    }

    public final void setBaseStat(byte index, byte value) {
        this.baseStats[index] = value;
    }

    public final void setTraining(byte index, int count) {
        this.trainingCount[index] = count;
    }

    /**
     * The value the server set for socket index with setTraining: 0 empty, 1 to 10 an open socket
     * of that frame, 20 and above a gem code.
     */
    public final int getSocket(byte index) {
        return this.trainingCount[index];
    }

    public final void setAttribute(byte index, short attrValue) {
        this.levelValues[index] = attrValue;
    }

    // Stat items require the matching total stat to be below 99.
    public final boolean hasRequirement(Item item) {
        int y = item.slotY;
        boolean qualified;

        // Three groups of five ids map in order to stat indices 0 to 4, and each id qualifies only
        // while that stat's total is below 99; for example, 322231000 checks stat 1. The ten ids
        // from 322270000 to 322279000 always qualify, and any other id never does.
        switch(y) {
            case 322220000: qualified = this.getTotalStat((byte)0) < 99; break;
            case 322221000: qualified = this.getTotalStat((byte)1) < 99; break;
            case 322222000: qualified = this.getTotalStat((byte)2) < 99; break;
            case 322223000: qualified = this.getTotalStat((byte)3) < 99; break;
            case 322224000: qualified = this.getTotalStat((byte)4) < 99; break;

            case 322230000: qualified = this.getTotalStat((byte)0) < 99; break;
            case 322231000: qualified = this.getTotalStat((byte)1) < 99; break;
            case 322232000: qualified = this.getTotalStat((byte)2) < 99; break;
            case 322233000: qualified = this.getTotalStat((byte)3) < 99; break;
            case 322234000: qualified = this.getTotalStat((byte)4) < 99; break;

            case 322240000: qualified = this.getTotalStat((byte)0) < 99; break;
            case 322241000: qualified = this.getTotalStat((byte)1) < 99; break;
            case 322242000: qualified = this.getTotalStat((byte)2) < 99; break;
            case 322243000: qualified = this.getTotalStat((byte)3) < 99; break;
            case 322244000: qualified = this.getTotalStat((byte)4) < 99; break;

            case 322270000:
            case 322271000:
            case 322272000:
            case 322273000:
            case 322274000:
            case 322275000:
            case 322276000:
            case 322277000:
            case 322278000:
            case 322279000:
                qualified = true;
                break;
            default:
                qualified = false;
        }

        return qualified;
    }

    public final int getBaseStat(byte index) {
        return this.baseStats[index];
    }

    public final void setBonusStat(byte index, byte value) {
        this.bonusStats[index] = value;
    }

    @Override
    public final boolean isUsable() {
        return true;
    }

    public final int getBonusStat(byte index) {
        return this.bonusStats[index];
    }

    @Override
    public final boolean isCraftable() {
        // Only kinds 1 through 10 count; kind 0 and kinds 11 and above do not.
        byte kind = Item.getKind(this.slotY);
        return kind > 0 && kind < 11;
    }

    public final int getTotalStat(byte index) {
        return this.baseStats[index] + this.bonusStats[index];
    }

    @Override
    public final String getName() {
        return prefixName(this.slotY, this.name);
    }

    public final int getTrainingCount(byte index) {
        return this.trainingCount[index];
    }

    public final boolean canTrain() {
        if (!this.hasNoExtraFlags()) {
            return false;
        } else {
            int maxed = 0;
            // Counts stats at 99 or more and refuses once all five are counted; for example,
            // totals of 99, 99, 99, 99 and 50 still allow training.
            for (byte i = 0; i < this.bonusStats.length; i = (byte)(i + 1)) {
                if (this.getTotalStat(i) >= 99) {
                    ++maxed;
                    if (maxed >= 5) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    public final boolean hasTraining() {
        for (byte i = 0; i < 5; i = (byte)(i + 1)) {
            if (this.trainingCount[i] != 0) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasMultipleTraining() {
        int count = 0;
        for (byte i = 0; i < 5; i = (byte)(i + 1)) {
            // Because of the short-circuit, ++count runs only for nonzero entries, so the method
            // returns true at the second nonzero socket.
            if (this.trainingCount[i] != 0 && ++count >= 2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int getMaxStack() {
        // Returns the grade from getSlot rather than a count, the same value the mark and name
        // helpers use.
        return getSlot(this.slotY);
    }

    public final boolean isEarly() {
        return hasNoExtraFlags() && getSlot(this.slotY) < 4;
    }

    public final boolean canEquip() {
        // Types 20 and 21 defer entirely to the player and skip the gender and slot checks below.
        if (this.isOfType((byte) 20) || this.isOfType((byte) 21)) {
            return PlayerActor.getInstance().canEquipSpecial();
        } else if (this.hasFlag(512) && PlayerActor.getInstance().isMale()) {
            return false;
        } else if (this.hasFlag(1024) && !PlayerActor.getInstance().isMale()) {
            return false;
        } else {
            int slot = this.getSlot();
            // Non-weapon items (slot -1) always pass; a weapon passes only when its bit is set in
            // the player's slot mask, so slot 3 needs bit value 8.
            return -1 == slot ? true : (1 << slot & PlayerActor.getInstance().getSlotWidth((byte) 63)) != 0;
        }
    }

    public final String getDisplayName() {
        // Builds the title, a space, the mark character and a yellow or red colour code, then the
        // weapon-class or slot-kind name.
        StringBuffer buf = new StringBuffer(this.getTitle());
        buf.append(' ');
        buf.append("*");
        if (this.canEquip()) {
            buf.append(GameConstants.COLOR_YELLOW);
        } else {
            buf.append(GameConstants.COLOR_RED);
        }

        String text;
        if (this.isOfType((byte) 10)) {
            // Weapon items index weaponNames by getSlot; all other items index equipSlotNames by
            // kind.
            text = GameTextTables.weaponNames[this.getSlot()];
        } else {
            text = GameTextTables.equipSlotNames[Item.getKind(this.slotY)];
        }

        buf.append(text);
        return buf.toString();
    }

    public final int getSlot() {
        // Type-10 items take the two decimal digits above the lowest five of slotY: for example,
        // 120312345 / 100000 = 1203, and 1203 % 100 = 3. Other items get -1.
        return this.isOfType((byte) 10) ? this.slotY / 100000 % 100 : -1;
    }

    @Override
    public final Vector getMenuOptions() {
        Vector v = super.getMenuOptions();
        // Inserted at index 0 so the equip entry is listed before the options that come from Item.
        if (this.canEquip()) {
            v.insertElementAt("装备", 0);
        }

        return v;
    }
}
