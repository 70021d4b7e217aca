/*
 * Holds a skill id and its Value attribute array, whose positions are named by the static byte
 * constants; getAttr returns 0 at or past the array's end. Attribute KIND_9 packs a cost kind in
 * its tens digit and a required marker in its units digit, and describeCost and checkUsable both
 * decode it. Subclasses can change which attribute holds the flags.
 */
package game.work.skill;

import app.net.Value;

public class Skill {

	public static byte KIND_5 = 5;

	public static byte SLOT = 10;

	public static byte KIND_8 = 8;

	public static byte LEVEL = 2;

	public static byte KIND_9 = 9;

	public static byte KIND_0 = 0;

	public static byte KIND_1 = 1;

	public static byte MAX_LEVEL = 3;

	public static byte KIND_4 = 4;

	public static byte KIND_6 = 6;

	public static byte KIND_7 = 7;

	public static byte KIND_10_ALT = 10;

	public static byte PREREQ_1 = 11;

	public static byte PREREQ_2 = 12;

	public static byte ACTIVE = 13;

	public static byte FLAG_1 = 1;

	public static byte FLAG_2 = 2;

	public static byte FLAG_4 = 4;

	public static byte FLAG_8 = 8;

	public static byte FLAG_16 = 16;

	public static byte FLAG_32 = 32;

	public String label;

	public String hint;

	public String extraText;

	protected int id;

	protected Value[] attrs;

	/**
	 * -1 maps to -1, 0 and 1 to 21, 2 to 24, 3 to 25, and 4 or any unlisted value to 26.
	 */
	public static byte getTypeCode(final int n) {
		byte b = -1;
		switch (n) {
			default: {
				b = 26;
				break;
			}
			case -1: {
				b = -1;
				break;
			}
			case 0:
			case 1: {
				b = 21;
				break;
			}
			case 2: {
				b = 24;
				break;
			}
			case 3: {
				b = 25;
				break;
			}
			case 4: {
				b = 26;
				break;
			}
		}
		return b;
	}

	public static int getMaxTargets(final int n) {
		// Unlisted codes allow one target.
		int n2 = 1;
		switch (n) {
			case 3:
			case 2: {
				n2 = 10;
				break;
			}
			case 12:
			case 23:
			case 24: {
				n2 = 2;
				break;
			}
			case 13:
			case 25: {
				n2 = 3;
				break;
			}
			case 22: {
				n2 = 5;
				break;
			}
			case 26:
			case 14: {
				n2 = 4;
				break;
			}
		}
		return n2;
	}

	public Skill(final int id, final Value[] attrs) {
		this.id = id;
		this.attrs = attrs;
	}

	public final int getId() {
		return this.id;
	}

	public final void setAttributes(final Value[] attrs) {
		this.attrs = attrs;
	}

	public int getAttr(final int n) {
		return (n >= this.attrs.length) ? 0 : this.attrs[n].intValue();
	}

	public boolean hasFlag(final int n) {
		// True when any bit of n is set in attribute KIND_7.
		return (this.getAttr(Skill.KIND_7) & n) != 0x0;
	}

	public final boolean isSpecial() {
		return 4 == this.getAttr(Skill.KIND_9) / 10;
	}

	public final String describeCost() {
		// For example a KIND_9 value of 21 gives kind 2 and marker 1: the required prefix, the
		// consume text and the second label; kinds 3 and 4 give the same text, and any other kind
		// gives an empty string.
		final int n = this.getAttr(Skill.KIND_9) / 10;
		final boolean b = this.getAttr(Skill.KIND_9) % 10 > 0;
		final StringBuffer sb = new StringBuffer();
		switch (n) {
			default: {
				break;
			}
			case 1:
			case 2: {
				if (b) {
					sb.append("\u5fc5\u987b");
				}
				sb.append("\u6d88\u8017");
				if (1 == n) {
					sb.append("\u7ea2\u7b26");
					break;
				}
				sb.append("\u9ec4\u7b26");
				break;
			}
			case 3: {
				sb.append("\u5fc5\u987b\u88c5\u5907\u5251");
				break;
			}
			case 4: {
				sb.append("\u5fc5\u987b\u88c5\u5907\u5251");
				break;
			}
		}
		return sb.toString();
	}

	public String getTitle() {
		return this.attrs[Skill.KIND_0].toString();
	}

	public final String getAttrText(final int n) {
		// Unlike getAttr, this has no bounds check on n.
		return this.attrs[n].toString();
	}

	/**
	 * Returns null when the skill can be used, or else a message; kinds 1 and 2 need equipment in
	 * slot 20 or 21 only when the units digit is positive.
	 */
	public final String checkUsable() {
		final boolean b = this.getAttr(Skill.KIND_9) % 10 > 0;
		final int n = this.getAttr(Skill.KIND_9) / 10;
		if (b) {
			if (1 == n) {
				if (ItemBook.findEquip((byte) 20) == null) {
					return "\u8be5\u6280\u80fd\u672a\u88c5\u5907\u7ea2\u7b26\u4e0d\u53ef\u4f7f\u7528";
				}
			} else if (2 == n && ItemBook.findEquip((byte) 21) == null) {
				return "\u8be5\u6280\u80fd\u672a\u88c5\u5907\u9ec4\u7b26\u4e0d\u53ef\u4f7f\u7528";
			}
		}
		// Kinds 3 and 4 always need equipment in slot 10 whose getSlot is 6, whatever the units
		// digit.
		if (3 == n || 4 == n) {
			final Equipment equip = ItemBook.findEquip((byte) 10);
			if (equip == null || 6 != equip.getSlot()) {
				return "\u8be5\u6280\u80fd\u672a\u88c5\u5907\u5251\u4e0d\u53ef\u4f7f\u7528";
			}
		}
		return null;
	}
}
