/*
 * Keeps Skill objects in a Vector, reached by list position or by id, and each id lookup scans
 * linearly and stops at the first match. putSkill replaces an entry by id, while addSkill appends
 * without checking, so several entries can share an id and then lookups reach only the first. The
 * attach methods match on both id and the LEVEL attribute.
 */
package game.work.skill;

import java.util.Vector;
import app.net.Value;

public final class SkillList {

	Vector skills;

	public final int size() {
		return this.skills.size();
	}

	public SkillList() {
		this.skills = new Vector(2);
	}

	public final Skill findById(final int n) {
		Skill elementAt = null;
		// elementAt is reset to null after each mismatch, so an empty list or no match returns
		// null.
		for (int i = 0; i < this.skills.size(); ++i) {
			elementAt = (Skill) this.skills.elementAt(i);
			if (n == elementAt.getId()) {
				break;
			}
			elementAt = null;
		}
		return elementAt;
	}

	public final Skill get(final int n) {
		// An index at or past the end returns null.
		return (n >= this.skills.size()) ? null : ((Skill) this.skills.elementAt(n));
	}

	public final void putSkill(final int n, final Skill skill) {
		for (int i = 0; i < this.skills.size(); ++i) {
			if (n == ((Skill) this.skills.elementAt(i)).getId()) {
				this.skills.setElementAt(skill, i);
				return;
			}
		}
		this.skills.addElement(skill);
	}

	public final void addSkill(final Skill skill) {
		this.skills.addElement(skill);
	}

	public final void updateAttributes(final Value[] array) {
		for (int i = 0; i < this.skills.size(); ++i) {
			final Skill skill = (Skill) this.skills.elementAt(i);
			// The id is read from array[1], and the whole array becomes the skill's attributes;
			// skills with no match are left unchanged.
			if (array[1].intValue() == skill.getId()) {
				skill.setAttributes(array);
				break;
			}
		}
	}

	public final int indexOfId(final int n) {
		for (int i = 0; i < this.skills.size(); ++i) {
			if (n == ((Skill) this.skills.elementAt(i)).getId()) {
				return i;
			}
		}
		return -1;
	}

	public final void clear() {
		this.skills.removeAllElements();
	}

	public final Skill attachLabel(final int n, final int n2, final String label) {
		for (int i = 0; i < this.skills.size(); ++i) {
			final Skill skill = (Skill) this.skills.elementAt(i);
			// The first skill with this id and level whose label is still null gets the label; a
			// skill that already has one is skipped, not overwritten.
			if (n == skill.getId() && n2 == skill.getAttr(Skill.LEVEL) && skill.label == null) {
				skill.label = label;
				return skill;
			}
		}
		return null;
	}

	public final Skill attachHint(final int n, final int n2, final String extraText) {
		for (int i = 0; i < this.skills.size(); ++i) {
			final Skill skill = (Skill) this.skills.elementAt(i);
			// Unlike attachLabel, this overwrites any earlier extraText on the first skill with
			// this id and level.
			if (n == skill.getId() && n2 == skill.getAttr(Skill.LEVEL)) {
				skill.extraText = extraText;
				return skill;
			}
		}
		return null;
	}

	public final PassiveSkill attachExtra(final int n, final int n2, final String extraName) {
		for (int i = 0; i < this.skills.size(); ++i) {
			// Each element inspected is cast to PassiveSkill, so every entry up to the match must
			// be a PassiveSkill or a ClassCastException is thrown.
			final PassiveSkill passiveSkill = (PassiveSkill) this.skills.elementAt(i);
			if (n == passiveSkill.getId() && n2 == passiveSkill.getAttr(2)) {
				passiveSkill.extraName = extraName;
				return passiveSkill;
			}
		}
		return null;
	}
}
