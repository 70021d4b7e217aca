/*
 * Shows 14 weapon slots with icons and calls decorate on the icon of each weapon whose bit in a
 * PetRegistry mask is clear. A short delay after a slot gains focus, it shows that weapon's
 * activation condition and name. Conditions come from PetRegistry.records; when lookupIndex finds
 * none, command 1025 op 0 requests the condition for that weapon index.
 */
package pmsj.work.ui2;

import app.net.Timeout;
import app.net.Value;
import game.work.main.PacketHelper;
import game.work.skill.PetRegistry;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;

public final class WeaponPanel extends CtrlContainer {
    // 控件ID
    private final int firstSlotId; // 第一个武器格的ID
    // 控件
    private ItemList infoList; // 激活条件
    private UiLabel weaponIcon; // 显示选中的武器图片
    private final int infoListId;
    private final int iconId;
    private UiLabel[] slots; // 武器列表
    private final int slotCount;
    private Sprite slotBackground;
    // var 变量
    private Timeout refreshTimer; // 刷新延时

    public WeaponPanel() {
        firstSlotId = 604001;
        infoListId = 604015;
        iconId = 604016;
        slotCount = 14; // 武器数量14
        // Sized 14 to match slotCount; onInit fills it from the IDs 604001 to 604014.
        slots = new UiLabel[14];
        slotBackground = new Sprite(1410000);
        refreshTimer = new Timeout();
    }

    @Override
    protected final void onInit() {
        setTitle("武器掌握");

        // 14种武器列表
        for (int i = 0; i < slotCount; i++) {
            slots[i] = (UiLabel) findCtrl(firstSlotId + i);
            slots[i].setBackground(slotBackground);
        }

        // 激活条件
        infoList = (ItemList) findCtrl(infoListId);
        infoList.addStyle(8388610);
        infoList.initTimers();

        // 选中的武器图片
        weaponIcon = (UiLabel) (findCtrl(iconId));
        weaponIcon.setSprites(new Sprite(1984537), new Sprite(1981837));
        weaponIcon.addStyle(4096);
        // 第一行被选中
        setFocusById(firstSlotId);

        // 未掌握的武器隐藏图片
        int itemMask = PetRegistry.ItemText.getSlotWidth((byte) 63);
        // Bit i of the mask stands for weapon i. For example, mask 5 leaves weapons 0 and 2 plain
        // and decorates the rest. The loop length comes from weaponNames but indexes slots.
        for (int i = 0; i < GameConstants.weaponNames.length; i++) {
            Sprite sprite = new Sprite(3812424, i);
            if ((itemMask & (1 << i)) == 0) {
                sprite.decorate();
            }
            slots[i].setIcon(sprite);
        }
    }

    @Override
    protected final void onCtrlFocus(UiComponent uic) {
        int fid = uic.groupId;
        // Only the slot IDs 604001 to 604014 start the delay; the info list and icon IDs do not.
        if (firstSlotId <= fid && infoListId > fid) {
            refreshTimer.start(200);
        }
    }

    @Override
    protected final void onTick() {
        if (refreshTimer.isExpired()) {
            infoList.reset();
            infoList.addTextRow("");

            // 取出选中武器的激活条件，未缓存时向服务器请求
            int weaponIndex = getFocusId() % 604000 - 1;

            int recordIndex = PetRegistry.lookupIndex(weaponIndex);
            // A missing record leaves only the blank row; the reply is not read in this method.
            if (-1 == recordIndex) {
                PacketHelper.sendPacket(1025, (byte) 0, (byte) weaponIndex);
            } else {
                Value[] fields = (Value[])PetRegistry.records.elementAt(recordIndex);
                infoList.addTextRow(fields[1].toString());
            }
            
            // 显示武器名称
            weaponIcon.setText(GameConstants.weaponNames[weaponIndex]);
            // Stopping the timer limits this to one refresh per focus change.
            refreshTimer.stop();
        }
    }

    // 重新显示
    public final void visibleTop() {
        // Adds the focused weapon's cached condition without clearing infoList first and without
        // requesting missing data.
        int fid = getFocusId();
        if (fid != -1) {
            int recordIndex = PetRegistry.lookupIndex(fid % 604000 - 1);
            if (-1 != recordIndex) {
                if (PetRegistry.records != null) {
                    if (PetRegistry.records.size() > recordIndex) {
                        Value[] fields = (Value[])PetRegistry.records.elementAt(recordIndex);
                        infoList.addTextRow(fields[1].toString());
                    }
                }
            }
        }
    }
}
