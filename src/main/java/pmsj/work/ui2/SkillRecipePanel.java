/*
 * Shows the recipe list the server sends for one life skill and, when a row with a recipe is
 * chosen, hands the skill and the row to the craft screen. onPacket fills the grid and keeps one
 * Record per row in recipes, and onEvent reads those records back by the selected row.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.Record;
import game.work.skill.PassiveSkill;
import game.work.skill.PetRegistry;
import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class SkillRecipePanel extends CtrlContainer
{
	private GridWidget recipeList;
	private PassiveSkill selectedSkill;
	private final int listId;
	private Vector recipes;
	final byte modeOff;
	final byte modeOn;
	@Override
	public final void onPacket(PacketHelper message)
	{
		if(PetRegistry.skillTable != null)
		{
			// Int 1 of the message is the skill id; byte 2 is the row count, and entries from 3 on
			// are the grid cells.
			this.selectedSkill = (PassiveSkill)PetRegistry.skillTable.findById(message.getIntAt(1));
			if(this.selectedSkill != null)
			{
				StringBuffer title = new StringBuffer();
				
				if(this.selectedSkill.getSecondValue() > 0)
				{
					title.append(this.selectedSkill.getTitle());
					title.append(' ');
					int level = this.selectedSkill.getSecondValue();
					int skillId = this.selectedSkill.getId();
					// Skills 22, 23 and 40 keep their raw level; others wrap, so 15 shows as 5 and
					// 20 as 10.
					if(level > 10 && skillId != 22 && skillId != 23 && skillId != 40)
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
					title.append(level);
					title.append("级");
				}
				// A skill whose second value is 0 or less gets an empty title.
				this.setTitle(title.toString());
			}
			this.recipeList.setItemCount(message.getByteAt(2) * this.recipeList.getColumnCount());
			byte rowCount = message.getByteAt(2);

			// even cells hold item names, odd cells their counts
			for(int i = 0; i < message.entries.size() - 3; ++i)
			{
				if(i%2 == 0)
				{
					this.recipeList.createLabel(i, message.getStringAt(i + 3));
				}
				else
				{

					this.recipeList.createLabel(i, message.getByteAt(i + 3) + "个");
				}
			}
			int perRow;
			if(rowCount > 0)
			{
				// For example, 12 cells and 3 rows give 4 cells per row, so row 1 starts at entry
				// 1*4+3 = 7; a row count of 0 gives no records.
				perRow = (message.entries.size() - 3) / rowCount;
			}
			else
			{
				perRow = 0;
			}
			this.recipes.removeAllElements();
			for(int row = 0; row < rowCount; ++row)
			{
				Record record = message.getItemArray(perRow, row*perRow + 3);
				// Records from the previous message are cleared above, so the list holds only
				// the rows of this message.
				this.recipes.addElement(record);
			}
		}
	}
	@Override
	protected final void onEvent(UiComponent component)
	{

		if(component.groupId == listId)
		{
			byte row = (byte)this.recipeList.getRow();
			if(row < this.recipes.size() && this.selectedSkill != null)
			{
				// When int 1 of a row's record is 0 or below, there is no recipe at that level,
				// and a text panel says so.
				if(((Record)this.recipes.elementAt(row)).getInt(1) <= 0)
				{
					UiManager.getInstance().createTextPanel("该级别无配方");
				}
				else
				{
					int value = this.selectedSkill.getAttr(1);


					SkillCraftScreen craftScreen = (SkillCraftScreen)UiManager.getInstance().getPanel(326);
					craftScreen.setTarget(value, row);
					craftScreen.visibleTop();
					// Closes this panel after the craft screen has been shown.
					this.closeCurrent();
				}
			}
		}
	}
	@Override
	protected final void onInit()
	{
		this.addStyle2(2);
		this.recipeList = (GridWidget)this.findCtrl(this.listId);
		this.recipeList.addStyle(4);
		this.findCtrl(44002).setPosition(0, this.findCtrl(this.listId).posY);
		this.findCtrl(44002).setVisible(false);
	}
	public SkillRecipePanel()
	{
		this.listId = 44001;
		this.recipes = new Vector();
		this.modeOff = 0;
		this.modeOn = 1;
	}
}
