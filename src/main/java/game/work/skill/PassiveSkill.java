/*
 * Skill variant that tests flags against attribute 6, reads its title from attribute 0 and a
 * second value from attribute 2, and carries an extraName set by SkillList.attachExtra.
 */
package game.work.skill;

import app.net.Value;

public final class PassiveSkill extends Skill {

	public String extraName;

	public PassiveSkill(final int n, final Value[] array) {
		super(n, array);
	}

	@Override
	public final boolean hasFlag(final int n) {
		return (this.getAttr(6) & n) != 0x0;
	}

	public final int getSecondValue() {
		return this.attrs[2].intValue();
	}

	@Override
	public final String getTitle() {
		return this.attrs[0].toString();
	}
}
