/*
 * Skill variant whose attribute reads return 0 at or past the end of the attribute array and whose
 * flag test reads attribute 2 instead of the base class's flag attribute.
 */
package game.work.skill;

import app.net.Value;

public final class AttackSkill extends Skill {

	public static byte TYPE_CODE = 6;

	public String attackText;

	public int attackValue;

	public AttackSkill(final int n, final Value[] array) {
		super(n, array);
	}

	@Override
	public final int getAttr(final int n) {
		return (n >= this.attrs.length) ? 0 : this.attrs[n].intValue();
	}

	@Override
	public final boolean hasFlag(final int n) {
		return (this.getAttr(2) & n) != 0x0;
	}
}
