/*
 * Shows up to seven life skills from PetRegistry.skillTable as slots, each with an icon, a name, a
 * level label and, for the first four slots, a progress bar. onInit looks up the slot controls,
 * clears state through refreshView, fills the slots through loadSkillEntries and then focuses a
 * slot. Each focus change resets the message list, and showSkillDetail writes the focused skill's
 * level, its progress or where to learn it. Slot i answers to control id 603001+i, so focus and
 * event ids map back to skillList indexes by subtracting 603001. The buffer field is shared
 * scratch text that each use empties after writing.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import game.work.skill.PassiveSkill;
import game.work.skill.PetRegistry;
import game.work.skill.Skill;
import pmsj.work.tables.Sprite;
import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.NumberLabel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;

public final class LifeSkillPanel extends CtrlContainer
{
	/**
	 * Message list that showSkillDetail and showItemText append rows to; refreshView clears it and
	 * each focus change resets it.
	 */
	private ItemList messageView;
	private final int skillBaseId;
	private final int recipeBaseId;
	private final int levelBaseId;
	private final int expBarBaseId;
	private final int panelId;
	private final int footerId;
	private final byte slotCount;
	private final int expScale;
	private UiLabel[] recipeBars;
	private UiLabel[] expBars;
	/**
	 * Two ints per slot: [2i] is attr 4 and [2i+1] is attr 5 of skill i, shown as "a/b" and as the
	 * bar fill.
	 */
	private int[] expPairs;
	private NumberLabel[] cellViews;
	private NumberLabel[] cellHighlights;
	private StringBuffer buffer;
	private UiLabel[] nameFields;
	private UiLabel[] levelFields;
	private Sprite plainStyle;
	private Sprite okStyleA;
	private Sprite okStyleB;
	private Sprite altStyleA;
	private Sprite altStyleB;
	private Sprite barStyle;
	private Sprite barStyleAlt;
	/**
	 * Skills in display order once loadSkillEntries sorts them by id; null where no skill fills
	 * the slot.
	 */
	private PassiveSkill[] skillList;
	/**
	 * Fills the slots from PetRegistry.skillTable sorted by skill id; assumes the table holds at
	 * most seven entries. A slot left empty (the table not yet told, or shorter) shows nothing.
	 */
	private void loadSkillEntries()
	{
		// Entries beyond the table's size stay at id 0 and are sorted together with their null
		// skill slots.
		int[] ids = new int[7];
		if(PetRegistry.skillTable != null)
		{
			for(int i = 0; i < PetRegistry.skillTable.size(); ++i)
			{
				PassiveSkill skill = (PassiveSkill)PetRegistry.skillTable.get(i);
				this.skillList[i] = skill;
				ids[i] = skill.getId();
			}
			
			// bubble sort the skills by id
			for(int pass = 0; pass < ids.length; ++pass)
			{
				for(int j = 0; j < ids.length - 1 - pass; ++j)
				{
					if(ids[j] > ids[j + 1])
					{
						int tmpId = ids[j];
						ids[j] = ids[j + 1];
						ids[j + 1] = tmpId;
						PassiveSkill tmpSkill = this.skillList[j];
						this.skillList[j] = this.skillList[j + 1];
						this.skillList[j + 1] = tmpSkill;
					}
				}
			}
			for(int i = 0; i < this.skillList.length; ++i)
			{
				if(this.skillList[i] == null) continue;
				Sprite icon = CommonUtil.decodeSprite(this.skillList[i].getAttr(7));
				// A level (attr 2) of 0 marks an unlearned skill, whose icon has decorate()
				// applied.
				if(this.skillList[i].getAttr(2) == 0)
				{
					icon.decorate();
				}
				this.nameFields[i].setIcon(icon);

				String name = this.skillList[i].getAttrText(0);
				// The name goes to levelFields, while the level number goes to recipeBars below.
				this.levelFields[i].setLabel(name, 0, 2);
				int level = this.skillList[i].getAttr(2);
				// the first four skills show levels above 10 wrapped to 1..10
				if(level > 10 && i != 4 && i != 5 && i != 6)
				{
					if(level == 20 || level == 30)
					{
						level = 10;
					}
					else
					{
						// For example, level 15 shows 5 and 27 shows 7, while 20 and 30 show 10
						// rather than 0.
						level %= 10;
					}
				}

				this.recipeBars[i].setLabel("" + level, 8, 1);
				this.expPairs[i * 2] = this.skillList[i].getAttr(4);
				this.expPairs[i * 2 + 1] = this.skillList[i].getAttr(5);
				// Skips the fill when either value is 0, which keeps the division below from
				// dividing by zero; for example, 30/60 sets a width of 30*142/60 = 71.
				if(this.expPairs[i * 2] * this.expPairs[i * 2 + 1] != 0)
				{
					this.expBars[i].setFillWidth(this.expPairs[i * 2] * 142 / this.expPairs[i * 2 + 1]);
				}
				this.buffer.append(this.expPairs[i * 2]);
				this.buffer.append("/");
				this.buffer.append(this.expPairs[i * 2 + 1]);
				// Only the first four slots have an expBars control, so later slots get no text
				// label.
				if(i < this.skillList.length - 3)this.expBars[i].setLabel(this.buffer.toString(), 7, 1);
				// Empties the shared buffer so that the next slot starts with no text.
				this.buffer.setLength(0);
				
			}
		}
	}
	
	private void showSkillDetail()
	{
		int focusId = this.getFocusId();
		// Only the seven slot name controls carry detail; focus on any other control shows
		// nothing.
		if(focusId != -1 && focusId >= 603001 && focusId < 603008)
		{
			// For example, focus 603003 gives 3 - 1 = slot 2.
			int index = focusId % 603000 - 1;
			PassiveSkill skill = this.skillList[index];
			if(skill != null)
			{
				this.buffer.append(skill.getAttrText(0));
				this.buffer.append(' ');
				if(skill.getAttr(2) == 0)
				{
					// Slot 3 has no place to learn the skill; its message says the feature is not
					// open.
					if(index == 3)
					{
						this.buffer.append("此功能暂未开放");
						this.messageView.addTextRow(this.buffer.toString());
						this.buffer.setLength(0);
					}
					else
					{
						String city;
						String place;
						// Each unlearned slot names a fixed city and teacher with map coordinates.
						if(index == 0)
						{
							city = "长安";
							place = "皇甫真(75,74)";
						}
						else if(index == 1)
						{
							city = "长安";
							place = "藏天氏(78,73)";
						}
						else if(index == 2)
						{
							city = "雷音寺";
							place = "徐浮(36,22)";
						}
						else if(index == 4)
						{
							city = "济源村";
							place = "工巧术导师(34,34)";
						}
						else if(index == 5)
						{
							city = "长安";
							place = "灵珠大师(84,71)";
						}
						else
						{
							city = "仙石村";
							place = "猎术导师(34,33)";
						}

						this.buffer.append("未学习，可到*3" + city + "*0的*3" + place + "*0处学习");
						this.messageView.addTextRow(this.buffer.toString());
						this.buffer.setLength(0);
					}
				}
				else
				{
					int level = skill.getAttr(2);
					// Uses the same wrapping as loadSkillEntries, and slots 4 to 6 show their
					// level unwrapped.
					if(level > 10 && index != 4 && index != 5 && index != 6)
					{
						if(level == 20 || level == 30)
						{
							level = 10;
						}
						else
						{
							level %= 10;
						}
					}
					this.buffer.append("等级");
					this.buffer.append(level);
					this.messageView.addTextRow(this.buffer.toString());
					this.buffer.setLength(0);
					// The progress row appears only for a learned skill with flag 1 set and a
					// nonzero attr 5, and a blank row follows it.
					if(skill.getAttr(2) > 0 && skill.hasFlag(1) && skill.getAttr(5) > 0)
					{
						this.buffer.append("*9熟练度：");
						this.buffer.append(skill.getAttr(4));
						this.buffer.append("/");
						this.buffer.append(skill.getAttr(5));
						this.messageView.addTextRow(this.buffer.toString());
						this.messageView.addTextRow("");
					}
					this.buffer.setLength(0);
					// Sends request 1132 with subtype 3, the skill id and its second value cut to
					// a byte, on every focus of a learned skill.
					PacketHelper.sendPacket(1132, (byte)3, skill.getId(), (byte)skill.getSecondValue());
				}
			}
		}
	}
	public final void showItemText(Skill skill)
	{
		// Casts to PassiveSkill, so a Skill of any other class throws ClassCastException.
		this.messageView.addTextRow(((PassiveSkill)skill).extraName);
	}
	@Override
	public final void refreshView()
	{
		// Clears the shown text and replaces the per-slot arrays with new zeroed ones; expPairs
		// holds two ints for each of the seven slots.
		this.messageView.setText("");
		this.cellViews = null;
		this.cellHighlights = null;
		this.expPairs = null;
		this.cellViews = new NumberLabel[7];
		this.cellHighlights = new NumberLabel[7];
		this.expPairs = new int[14];
	}
	@Override
	protected final void onEvent(UiComponent component)
	{
		int groupId = component.groupId;
		// Reacts only once skill data has arrived and the event comes from one of the seven slot
		// controls.
		if(PetRegistry.skillTable != null && groupId != -1 && groupId >= 603001 && groupId < 603008)
		{
			PassiveSkill skill = this.skillList[groupId % 603000 - 1];
			// Sends request 1132 with subtype 1 only when the skill lacks flag 4 and has a second
			// value above 0.
			if(skill != null && !skill.hasFlag(4) && skill.getSecondValue() > 0)
			{
				PacketHelper.sendPacket(1132, (byte)1, skill.getId());
			}
		}
	}
	@Override
	protected final void onInit()
	{
		this.messageView = (ItemList)this.findCtrl(603033);
		ItemList tempItemList = (ItemList)this.findCtrl(603034);
		tempItemList.addStyle(2);
		tempItemList.setModeSingle();
		this.messageView.initTimers();
		// Looks the controls up before refreshView and loadSkillEntries run, because loading
		// writes into these arrays and would hit null entries otherwise.
		for(int i = 0; i < 7; ++i)
		{
			this.recipeBars[i] = (UiLabel)this.findCtrl(603009 + i);
			this.recipeBars[i].setSprites(this.barStyleAlt, this.barStyle);
			this.recipeBars[i].addStyle(4194304);
			// Only four bar controls exist, starting at 603025.
			if(i < 4)
			{
				this.expBars[i] = (UiLabel)this.findCtrl(603025 + i);
				this.expBars[i].setSprites(this.okStyleB, this.okStyleA);
				this.expBars[i].addStyle(4096);
				this.expBars[i].setFillSprites(this.altStyleB, this.altStyleA);
			}
			this.nameFields[i] = (UiLabel)this.findCtrl(603001 + i);
			this.nameFields[i].setBackground(this.plainStyle);


			this.levelFields[i] = (UiLabel)this.findCtrl(603017 + i);

		}
		this.refreshView();
		this.loadSkillEntries();
		this.setTitle("生活技能");
		// Repeats the id sort of loadSkillEntries, so a skill id found here maps to the same slot
		// that the skill was placed in.
		int[] ids = new int[7];
		if(PetRegistry.skillTable != null)
		{
			for(int i = 0; i < PetRegistry.skillTable.size(); ++i)
			{
				ids[i] = ((PassiveSkill)PetRegistry.skillTable.get(i)).getId();
			}
			for(int pass = 0; pass < ids.length; ++pass)
			{
				for(int j = 0; j < ids.length - 1 - pass; ++j)
				{
					if(ids[j] > ids[j + 1])
					{
						int tmpId = ids[j];
						ids[j] = ids[j + 1];
						ids[j + 1] = tmpId;
						
					}
				}
			}
		}
		// focus the last learned skill, or the last slot when none is learned
		boolean focused = false;
		// Like the code above, this checks skillTable for null.
		if(PetRegistry.skillTable != null && PetRegistry.skillTable.size() > 0)
		{
			// Scans the table from its end, so the learned skill nearest the end wins; its slot is
			// then found by searching the sorted ids.
			for(int i = PetRegistry.skillTable.size() - 1; i >= 0; --i)
			{
				PassiveSkill skill = (PassiveSkill)PetRegistry.skillTable.get(i);
				if(skill!= null && skill.getAttr(2) != 0)
				{
					int skillId = skill.getId();
					int slot = 0;
					
					while(slot < ids.length && (skillId != ids[slot]))
					{
						++slot;
					}
					// Slot ids start at 603001, so slot 2 focuses 603003.
					this.setFocusById(slot + 603001);
					focused = true;
					break;
				}
				
			}
		}
		if(!focused)
		{
			// 603007 is slot 6, the last one.
			this.setFocusById(603007);
		}
		
	}
	@Override
	protected final void onCtrlFocus(UiComponent component)
	{
		// Resets the list before showSkillDetail so that it holds only the text of the newly
		// focused skill.
		this.messageView.reset();
		this.showSkillDetail();
	}
	public final void visibleTop()
	{
		// Clears the third bar's fill; loadSkillEntries sets a fill only when both progress values
		// are nonzero, so without this an old width would stay.
		this.expBars[2].setFillWidth(0);
		this.loadSkillEntries();
		this.messageView.reset();
		this.showSkillDetail();
	}
	public LifeSkillPanel()
	{
		// Records the base control ids that the methods above also use as literals.
		this.skillBaseId = 603001;
		this.recipeBaseId = 603009;
		this.levelBaseId = 603017;
		this.expBarBaseId = 603025;
		this.panelId = 603033;
		this.footerId = 603034;
		this.slotCount = 7;
		this.expScale = 142;
		this.recipeBars = new UiLabel[7];
		// There are four bars against seven of each other control, matching the four bar lookups
		// in onInit.
		this.expBars = new UiLabel[4];
		this.expPairs = new int[7 * 2];
		this.cellViews = new NumberLabel[7];
		this.cellHighlights = new NumberLabel[7];
		this.buffer = new StringBuffer();
		this.nameFields = new UiLabel[7];
		this.levelFields = new UiLabel[7];
		this.plainStyle = new Sprite(1410000, 0);
		this.okStyleA = new Sprite(1961014, 0);
		this.okStyleB = new Sprite(1960814, 0);
		this.altStyleA = new Sprite(1961014, 1);
		this.altStyleB = new Sprite(1960814, 1);
		this.barStyle = new Sprite(1400819);
		this.barStyleAlt = new Sprite(1400619);
		this.skillList = new PassiveSkill[7];
	}
}
