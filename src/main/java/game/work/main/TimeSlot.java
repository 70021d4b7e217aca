/*
 * Describes one slot entry by a type and an id, decoded from a single combined number. setValue
 * fills in the amount and label from a name table, the bag or the pet skills, depending on the
 * type. resolveCode turns the amount into a code, and toSprite splits that code into two Sprite
 * arguments.
 */
package game.work.main;

import app.net.CommonUtil;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.Skill;

public final class TimeSlot
{

    public byte type;
    public int value;
    /**
     * Chooses the name table for type-0 entries, so setSource must be called before setValue.
     */
    private byte source;
    public int amount;
    public String label;

    public TimeSlot()
    {
        type = 0;
        value = 0;
    }

    public final int resolveCode()
    {
        // An amount of 0 is checked before the type, so an empty slot always gets the fixed
        // default code.
        if(amount == 0)
            return 398242400;
				
        switch(type)
        {
        case 0: // '\0'
            // Type 0 uses the amount directly as the code; types 1 and 2 pass it through
            // CommonUtil.encodeCode.
            return amount;
				
        case 1: // '\001'
            return CommonUtil.encodeCode(amount);
				
        case 2: // '\002'
            return CommonUtil.encodeCode(amount);

        default:
            return 398242400;
        }
    }

    public final void setSource(byte byte0)
    {
        source = byte0;
    }

    public final void setValue(int i, int j)
    {
        // The billions digit is the type and the remainder is the id. For example, 1000000123
        // gives type 1 and value 123.
        type = (byte)(i / 1000000000);
        value = i % 1000000000;
        switch(type)
        {
        case 0: // '\0'
            amount = j;
            // Source 1, 0 and 2 each pick their own table. Any other source leaves the label as it
            // was.
            if(source == 1)
                label = GameConstants.petActionNames[value];
            else
                if(source == 0)
                    label = GameConstants.mainMenuNames[value];
                else
                    if(source == 2)
                        label = GameConstants.petActionNamesPadded[value];
            break;
				
        case 1: // '\001'
        {
			Item item = ItemBook.findInBag(value);
            if(item != null)
            {
                amount = item.attack;
                label = item.name;
            } else
            {
                // When the item is not in the bag, only the label changes and the amount keeps its
                // previous value.
                label = "已用完";
            }
			
			break;
        }

        case 2: // '\002'
        {
				Skill skill = PetRegistry.skills.findById(value);
            if(skill != null)
            {
                // Skill entries take their amount from the skill's KIND_4 attribute. A missing
                // skill changes only the label.
                amount = skill.getAttr(Skill.KIND_4);
                label = skill.getTitle();
            } else
            {
                label = "已忘却";
            }
		}
		break;
        }
    }

    public final Sprite toSprite()
    {
        int i = resolveCode();
        // Splits the code into its quotient and remainder by 100. For example, a type-0 amount of
        // 1234 gives Sprite(12, 34).
        return new Sprite(i / 100, i % 100);
    }
}
