/*
 * Shows one life skill's upgrade data and lets the player confirm an upgrade. Data arrives through
 * onPacket or loadFromItems, and either one starts delayTimer with 200 when the current level is
 * below the required one. onTick then lists the required level, silver and experience as tips.
 * Choosing the first row opens a one-item menu, onMenuSelect checks needSilver and needExp against
 * the player and opens a confirmation window, and onDialogResult sends the upgrade request.
 */
package pmsj.work.ui2;

import app.net.Timeout;
import app.net.Value;
import game.work.skill.PlayerActor;
import pmsj.work.tables.TextLayout;
import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class SkillUpgradePanel extends CtrlContainer
{
	private int needLevel;
	private int needSkillLevel;
	private int needSilver;
	private int needExp;
	private ItemList upgradePanel;
	private ItemList infoPanel;
	private int skillId;
	private int currentLevel;
	private final int panelId;
	private final int infoPanelId;
	private Timeout delayTimer;
	private final short delayMs;
	private final byte choiceA;
	private final byte choiceB;
	private final byte choiceC;
	private final byte choiceD;
	private final byte choiceE;
	private final byte choiceF;
	private final byte choiceG;
	private final byte choiceH;
	private final byte choiceI;
	private final byte choiceJ;
	private final byte defaultChoice;
	@Override
	public final void onPacket(PacketHelper message)
	{
		this.upgradePanel.reset();
		this.infoPanel.clear();
		// Reads this packet layout: int 1 is the skill id and string 2 the name; bytes 3 to 5 are
		// the current level, needed level and needed skill level; ints 6 and 7 are silver and
		// experience; strings 8 and 9 are info text; int 10 is a font tag value.
		this.currentLevel = message.getByteAt(3);
		this.needLevel = message.getByteAt(4);
		this.needSkillLevel = message.getByteAt(5);
		this.needSilver = message.getIntAt(6);
		this.needExp = message.getIntAt(7);
		this.skillId = message.getIntAt(1);
		this.upgradePanel.addTextRow(TextLayout.buildFontTag(0, message.getIntAt(10), 0, 0) + " " + message.getStringAt(2).toString());
		this.upgradePanel.appendToLast("" + this.currentLevel);
		this.infoPanel.addTextRow(message.getStringAt(8));
		this.infoPanel.appendToLast(message.getStringAt(9));
		// Tips appear only after delayTimer expires in onTick; when the level is already enough,
		// no tips are set here.
		if(this.currentLevel < this.needLevel)
		{
			this.delayTimer.start(200);
		}
	}
	public final void loadFromItems(Value[] values)
	{
		this.upgradePanel.reset();
		// Values 0, 2 and 7 give the name, current level and font value, and 9, 8 and 5 give the
		// requirements; skillId stays as the last onPacket set it.
		this.upgradePanel.addTextRow(TextLayout.buildFontTag(0, values[7].intValue(), 0, 0) + " " + values[0].toString());
		this.upgradePanel.appendToLast("" + values[2].intValue());
		this.needSkillLevel = values[9].intValue();
		this.needSilver = values[8].intValue();
		this.needExp = values[5].intValue();
		// When values[3] is at or below the current level in values[2], the tips are cleared.
		if(values[3].intValue() <= values[2].intValue())
		{
			this.setTips((String[])null);
		}
		else
		{
			this.delayTimer.start(200);
		}
	}
	@Override
	public final boolean onMenuSelect(String choice)
	{
		if(choice.equals("升级技能"))
		{
			boolean enough = false;
			StringBuffer text;
			
			// If either check fails, a text panel shows the shortfall and no confirmation window
			// opens.
			if(PlayerActor.getInstance().getClassId() < this.needSilver)
			{
				enough = false;
				text = (new StringBuffer()).append("需要").append("银两").append(":").append("*2").append(this.needSilver).append("*0,").append("背包银两不足");
				UiManager.getInstance().createTextPanel(text.toString());
			}
			else if(PlayerActor.getInstance().getExp() < this.needExp)
			{
				enough = false;
				text = (new StringBuffer()).append("需要").append("经验").append(":").append("*2").append(this.needExp).append("*0,").append("经验").append("不足");
				UiManager.getInstance().createTextPanel(text.toString());
			}
			else
			{
				enough = true;
			}
			if(enough)
			{
				text = (new StringBuffer()).append("您确定要").append("花费").append("*2").append(this.needSilver).append("银两").append(",").append(this.needExp).append("经验").append("*0").append("升级").append("该").append("*9技能").append("？");
				UiManager.getInstance().createWindow(text.toString(), 1, this);
			}
		}
		// Returns true for any choice, including choices it does not handle.
		return true;
	}
	@Override
	protected final void onEvent(UiComponent component)
	{
		// Offers the menu only for the first row, and only when needSkillLevel is positive and no
		// higher than the player's level.
		if(component.groupId == 301002 && this.upgradePanel.getSelected() == 0 && this.needSkillLevel > 0 && this.needSkillLevel <= PlayerActor.getInstance().getLevel())
		{
			String[] options = new String[]{"升级技能"};
			UiManager.getInstance().showTipPanelDefault(options, this);
		}
	}
	@Override
	protected final void onInit()
	{
		this.upgradePanel = (ItemList)this.findCtrl(301002);
		this.upgradePanel.addStyle(3);
		this.infoPanel = (ItemList)this.findCtrl(301003);
		this.setTitle("生活技能");
	}
	@Override
	public final void onDialogResult(int choice)
	{
		if(choice == 1)
		{
			// Choice 1 sends request 1132 with subtype 6 and the stored skillId.
			PacketHelper.sendPacket(1132, (byte)6, this.skillId);
		}
	}
	@Override
	protected final void onTick()
	{
		if(this.delayTimer.isExpired())
		{
			// Stops the timer first so that the tips are built once per start.
			this.delayTimer.stop();
			String[] lines = new String[4];
			StringBuffer line = new StringBuffer();
			line.append("*3");
			line.append("升级");
			line.append("条件：");
			lines[0] = line.toString();
			line.setLength(0);
			line.append("*3");
			line.append("需要");
			line.append("等级");
			line.append(' ');
			line.append(needSkillLevel);
			lines[1] = line.toString();
			line.setLength(0);
			line.append("*3");
			line.append("需要");
			line.append("银两");
			line.append(' ');
			line.append(needSilver);
			lines[2] = line.toString();
			line.setLength(0);
			line.append("*3");
			line.append("需要");
			line.append("经验");
			line.append(' ');
			line.append(needExp);
			lines[3] = line.toString();
			line.setLength(0);
			// Sets four lines: a heading, then needSkillLevel, needSilver and needExp, each after
			// the *3 marker.
			this.setTips(lines);
		}
	}
	public SkillUpgradePanel()
	{
		this.panelId = 301002;
		this.infoPanelId = 301003;
		this.delayTimer = new Timeout();
		// Holds the same value as the literal passed to delayTimer.start.
		this.delayMs = 200;
		this.choiceA = 1;
		this.choiceB = 2;
		this.choiceC = 3;
		this.choiceD = 4;
		this.choiceE = 5;
		this.choiceF = 6;
		this.choiceG = 7;
		this.choiceH = 8;
		this.choiceI = 9;
		this.choiceJ = 10;
		this.defaultChoice = 1;
	}
}
