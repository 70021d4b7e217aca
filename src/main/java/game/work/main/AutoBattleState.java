/*
 * Keeps process-wide auto-battle settings in a lazily created singleton: a speed and a count for
 * each side, an enabled flag, and a countdown of remaining auto rounds. getTarget reads a side's
 * count as a skill id and looks it up in that side's registry. reset drops the instance, so the
 * next getInstance starts again from the defaults.
 */
package game.work.main;

import game.work.skill.PetRegistry;
import game.work.skill.Skill;

public final class AutoBattleState {
    private static AutoBattleState instance;
    public static byte SIDE_MAIN = 0;
    public static byte SIDE_PET = 1;
    public static byte SIDE_OTHER = 2;
    
    /**
     * Both arrays have two slots, so the only valid indices are SIDE_MAIN (0) and SIDE_PET (1);
     * speeds start at 1 and counts at 0.
     */
    private short[] speeds = {1, 1};
    private int[] counts = new int[2];       
    private boolean enabled = true;    
    private byte remaining;
    
    
    private AutoBattleState() {
    }
    
    public static AutoBattleState getInstance() {
        if(instance==null) {
            instance = new AutoBattleState();
        }
        return instance;
    }
    
    public static void reset() {
        instance=null;
    }
    
    
    public final short getSpeed(byte type) {
    	return this.speeds[type];
    }
    public final void setCount(byte type, int count) {
    	this.counts[type] = count;
    }
    public final void setSpeed(byte type, short speed) {
    	this.speeds[type] = speed;
    }
    public final void setAutoOn(boolean flag) {
    	// Turning auto on restarts the countdown at 30 rounds, and turning it off sets it to 0,
    	// which makes isAuto false.
    	this.remaining = flag?(byte)30:(byte)0;
    }
    public final int getCount(byte type) {
    	return this.counts[type];
    }
    public final void setEnabled(boolean flag) {
    	this.enabled = flag;
    }
    public final int getRemaining() {
    	return this.remaining;
    }
    public final Skill getTarget(byte type) {
    	Skill skill = null;
    	int skillId = this.counts[type];
    	if(SIDE_MAIN == type) {
    		skill = PetRegistry.skills.findById(skillId);
    	} else if(SIDE_PET == type) {
    		skill = null==PetRegistry.petSkills?null:PetRegistry.petSkills.findById(skillId);
    	}
    	return skill;
    }
    public final void decrementRemaining() {
    	// Clamped at zero, so a call with 0 left keeps 0 instead of wrapping the byte to -1.
    	this.remaining = (byte)Math.max(this.remaining-1, 0);
    }
    public final boolean isAuto() {
    	return this.remaining>0;
    }
    public final String describe() {
    	return new StringBuffer("自动")
			.append("剩")
			.append(' ')
			.append(this.remaining)
			.append("回合")
			.append(',')
			.append("右键菜单恢复")
			.toString();
    }
    public final boolean isEnabled() {
    	return this.enabled;
    }
}
