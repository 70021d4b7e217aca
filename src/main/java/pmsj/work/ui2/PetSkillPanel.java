/*
 * Lets the player put a pet in a slot, pick a book from the bag and have the pet learn from it.
 * The slot holds a copy of a Station. refreshView reloads that copy from PetRegistry and draws its
 * skills into skillGrid, keyed by each skill's KIND_10_ALT attribute, so the grid cursor maps back
 * to a skill. Picking a book goes through canUseItem, and the Learn button opens a confirm window
 * whose result sends the request. onPacket handles the reply, redraws the grid and starts a
 * SkillFlashTask on the learned skill's cell.
 */
package pmsj.work.ui2;

import java.util.Vector;
import app.net.CommonUtil;
import game.work.main.ActionDispatcher;
import game.work.main.PacketHelper;
import game.work.skill.Actor;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.Skill;
import game.work.skill.Station;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class PetSkillPanel extends CtrlContainer
{

    private UiLabel petSlot;

    private UiLabel skillLabel;

    /**
     * Package-visible because SkillFlashTask reads cells from it on its own thread.
     */
    GridWidget skillGrid;

    /**
     * Shows the chosen book; its value offset and value go into the learn request.
     */
    private UiLabel learnPanel;

    /**
     * Copy of the pet in the slot, or null when the slot is empty; refreshView replaces it with
     * the registry's current object.
     */
    private Station pet;

    /**
     * Set by canUseItem, named in the success message, and cleared after a reply.
     */
    private Item selectedSkill;

    private final int ACTION_BUTTON_ID = 515002;

    private final int SKILL_PICKER_ID = 515003;

    private final int SKILL_GRID_ID = 515004;

    private final int LEARN_BUTTON_ID = 515005;

    private final int LEARN_PANEL_ID = 515008;

    private final int HINT_LABEL_ID = 515009;

    private final byte state = 0;

    public PetSkillPanel() {}

    /**
     * Searches the pet's skills in order for the first whose KIND_10_ALT equals the given grid
     * index, and returns null if none does. Callers must first check that pet and nextTower are
     * non-null.
     */
    private Skill handleKeyEvent(int keyCode)
    {
        for (int i = 0; i < pet.nextTower.size(); i++)
        {
            Skill skill = pet.nextTower.get(i);

            if (skill.getAttr(Skill.KIND_10_ALT) == keyCode)
            {
                return skill;
            }
        }

        return null;
    }

    private Vector listAvailablePets()
    {
        // Returns every registered pet except those with the same type id as the slotted pet; with
        // an empty slot it returns all of them.
        Vector available = new Vector(2);
        int totalPets = PetRegistry.pets.size();

        for (int i = 0; i < totalPets; i++)
        {
            Station station = (Station) PetRegistry.pets.elementAt(i);

            // 跳过当前正在使用的宠物
            if ((pet == null) || (pet.getTypeId() != station.getTypeId()))
            {
                available.addElement(station);
            }
        }

        return available;
    }

    @Override
    public final void onInputPopupShown()
    {
        UiManager.getInstance()
            .setStatusText("*4【宠物技能】_ "
                         + "*5技能领悟：_*9宠物在每次升级时有一定几率领悟技能。_ "
                         + "*5技能学习：_"
                         + "*91、宠物学习技能是100%成功，但是宠物技能越多时，学会新技能时也越容易遗忘原有技能。_"
                         + "*92、建议学习宠物技能，先不断学习低级技能书，技能数量学够后再学习顶级技能书，以防已学会的顶级技能在学习新技能时被遗忘。_"
                         + "*5技能释放：_"
                         + "*91、被动技能是在战斗开始时就自动释放，宠物或主人得到增益状态，状态持续到战斗结束为止。_"
                         + "*92、除了被动技能，其他宠物技能都是随机释放，玩家无法操控宠物释放技能，宠物会在自己操作回合按技能概率随机释放自身技能_"
                         + "*93、建议宠物多学习技能，所有技能总概率达到100%以上时可以每回合都释放技能，不足100%则有几率进行普通攻击。");
    }

    @Override
    public final void onPacket(PacketHelper pack)
    {
        // Replies for any pet other than the one shown, or with id 0, are dropped. A reply
        // arriving after the pet was removed is dropped as well.
        int pet_id = pack.getIntAt(1);

        if ((pet_id == 0) || (pet == null) || (pet_id != pet.getTypeId()))
        {
            return;
        }

        // Results 1 and 2 both reset the picker. Only 1 also shows a success message, which must
        // run before selectedSkill is cleared below. Any other result changes nothing.
        int result = pack.getIntAt(2);

        if (result == 1)
        {
            UiManager.getInstance()
                .createTextPanel("你的宠物" + pet.getSlotText((byte) 3)
                               + "已成功学习新技能" + selectedSkill.getName());
        }

        switch (result)
        {
        case 1:
        case 2:
            selectedSkill = null;
            // Restoring this placeholder text is what makes the Learn button ask for a skill
            // again.
            skillLabel.setText("选择技能");
            learnPanel.reset();
            refreshView();

            // Looks the learned skill up in the refreshed list and flashes its grid cell for two
            // seconds; that cell's index is the skill's KIND_10_ALT value.
            final int pet_skill_id = pack.getIntAt(3);
            final Skill skill = pet.nextTower.findById(pet_skill_id);

            if (skill != null)
            {
                final int id = skill.getAttr(Skill.KIND_10_ALT);

                SkillFlashTask task = new SkillFlashTask(this, id);

                new Thread(task).start();
            }

            break;
        }
    }

    @Override
    public final boolean canUseItem(Item entry)
    {
        // The label text also serves as the Learn button's test for whether a book has been
        // chosen.
        skillLabel.setText(entry.getName());
        learnPanel.setItem(entry);
        selectedSkill = entry;

        return true;
    }

    @Override
    public final void refreshView()
    {
        // Clearing the grid first means an empty slot, a pet missing from the registry, or a pet
        // whose skill list is still unknown all show no skills.
        skillGrid.clearCells();

        if (pet != null)
        {
            Station latest = PetRegistry.findPet(pet.getTypeId());

            if (latest != null)
            {
                pet = latest;

                if (pet.nextTower == null)
                {
                    // With no skill list yet, it sends a request for one; the grid stays empty
                    // until a later refresh finds the list filled.
                    PacketHelper.sendPacket(1103, (byte) 10, pet.getTypeId());
                }

                if (pet.nextTower != null)
                {
                    for (int i = 0; i < pet.nextTower.size(); i++)
                    {
                        UiLabel label_obj = new UiLabel("", 0, 0);
                        final Skill skill = pet.nextTower.get(i);
                        label_obj.setIcon(
                            CommonUtil.decodeIconSprite(skill.getAttr(Skill.KIND_4)));
                        // The cell index is the skill's KIND_10_ALT value, the same key that
                        // handleKeyEvent and SkillFlashTask use.
                        skillGrid.setCell(label_obj, skill.getAttr(Skill.KIND_10_ALT));
                    }
                }
            }
        }
    }

    @Override
    protected final void onEvent(UiComponent obj)
    {
        switch (obj.groupId)
        {
        case 515002: // Button action
            // No badge means no pet is in the slot, so it offers the pet list with put-in and view
            // actions. Otherwise the view, swap and remove options are handled in onMenuSelect.
            if (petSlot.getBadge() == null)
            {
                // Select idle pet
                UiManager.getInstance()
                    .createMessagePanelSimple(listAvailablePets(),
                                              new String[]{"放入", "查看"},
                                              this);
            }
            else
            {
                String[] options = new String[]{"查看", "更换", "卸下"};
                UiManager.getInstance().showTipPanelDefault(options, this);
            }

            break;

        case 515003: // Skill picker
            final Vector items = new Vector(2);
            final Vector bag = ItemBook.getBag();
            final int bagSize = bag.size();

            // Offers bag items whose slotY lies in the range below, leaving out the item already
            // on the learn panel.
            for (int i = 0; i < bagSize; i++)
            {
                Item item = (Item) bag.elementAt(i);

                if (item.slotY != learnPanel.getValueOffset())
                {
                    int v = item.slotY;
                    if (v >= 399010011
                        && v <= 399050321)
                    {
                        items.addElement(item);
                    }
                }
            }
            UiManager.getInstance().createListPanel(this, items);
            break;

        case 515004:
            // Opens the info screen, panel 370, for the skill under the grid cursor, if a skill is
            // placed there.
            if ((pet != null) && (pet.nextTower != null))
            {
                Skill skill = handleKeyEvent(skillGrid.getCursor());

                if (skill != null)
                {
                    ((SkillInfoScreen) UiManager.getInstance()
                     .getPanel(
                         370)).showSkill(skill, pet);
                }
            }
            break;

        case 515005: // Learn
            if (pet == null)
            {
                UiManager.getInstance().createTextPanel("请把宠物放入宠物栏中");
                setFocusById(515002);
            }
            else
            {
                // The placeholder label means no book has been chosen yet; otherwise the confirm
                // window's answer arrives in onDialogResult.
                if (skillLabel.getText().equals("选择技能") == true)
                {
                    UiManager.getInstance().createTextPanel("请选择要学习的技能！");
                }
                else
                {
                    UiManager.getInstance()
                        .createWindow("确定要学习该技能吗？", 0, this);
                }
            }
            break;
        }
    }

    @Override
    public final boolean onMenuSelect(String obj)
    {
        // Each action applies only while the pet slot has focus, and the method returns true in
        // every case.
        if ((obj.equals("查看")) == true)
        {
            if (petSlot.isFocused())
            {
                ActionDispatcher.selectItemEntry(pet); // View actor profile
            }
        }
        else if ((obj.equals("更换")) == true)
        {
            if (petSlot.isFocused())
            {
                UiManager.getInstance()
                    .createMessagePanelSimple(listAvailablePets(),
                    new String[]{"放入", "查看"}, this); // Swap actor
            }
        }
        else if ((obj.equals("卸下")) == true)
        {
            if (petSlot.isFocused())
            {
                petSlot.clearIcons();
                pet = null;
                skillGrid.clearCells();
            }
        }

        return true;
    }

    @Override
    public final boolean acceptTarget(Actor obj)
    {
        // Casts without a check, so the target must be a Station. The slot gets a copy of the pet
        // and a badge from its image, then the grid is redrawn; when the slot is not focused,
        // nothing changes.
        Station station = (Station) obj;

        if (petSlot.isFocused())
        {
            pet = station.copy();
            petSlot.setBadgeRenderer(station.createImage());
            refreshView();
        }

        return true;
    }

    @Override
    protected final void onInit()
    {
        super.setTitle("宠物技能学习");
        this.showInputPopup();
        petSlot = (UiLabel) findCtrl(ACTION_BUTTON_ID);
        petSlot.setSprites(new Sprite(2260550), new Sprite(2261050));
        petSlot.addStyle(4096);
        skillLabel = (UiLabel) findCtrl(SKILL_PICKER_ID);
        learnPanel = (UiLabel) findCtrl(LEARN_PANEL_ID);
        learnPanel.addSprite(new Sprite(250000));
        skillGrid = (GridWidget) findCtrl(SKILL_GRID_ID);
        skillGrid.addStyle(256);
        findCtrl(HINT_LABEL_ID)
            .setText("*2宠物先用低级技能书增加技能数量，再用高级技能书升级技能");
    }

    @Override
    public final void onDialogResult(int selectedIndex)
    {
        switch (selectedIndex)
        {
        case 0: // Learn skill button
            int itemSlot = learnPanel.getValueOffset();
            int itemCount = learnPanel.getValue();
            // Sends the pet id with the book's type code and id taken from the learn panel. Only
            // index 0 of the confirm window reaches this point, and the Learn button only opens
            // that window when a pet is set.
            PacketHelper.sendPacket(1130, (byte) 50, pet.getTypeId(), itemSlot,
                                    itemCount);
        }
    }

    /* (non-Javadoc)
     * @see pmsj.work.ui.CtrlContainer#onRefreshEvent(pmsj.work.ui.UiComponent)
     */
    @Override
    protected final void onCtrlFocus(UiComponent obj)
    {
        super.setTips(null);

        // Clears the tips on every focus change and sets them again only when the grid has focus
        // and its cursor is on a skill, showing that skill's KIND_0 text.
        if ((getFocusId() == SKILL_GRID_ID) && (pet != null) &&
                (pet.nextTower != null))
        {
            Skill skill = handleKeyEvent(skillGrid.getCursor());

            if (skill != null)
            {
                super.setTips(new String[]{skill.getAttrText(Skill.KIND_0)});
            }
        }
    }
}
