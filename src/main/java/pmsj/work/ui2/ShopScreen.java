/*
 * Shop screen built on RouteListScene. A two-entry menu maps to type codes 2000 and 2100, and four
 * action buttons send purchase or claim requests. When the menu gets focus the type codes are
 * passed to selectIndex. onListLoaded then shows one row control per item inside sub-container 612
 * and hides rows left over from a longer earlier list. Clicking a row sends the index from
 * handleKeyEvent in a 1067 request.
 */
package pmsj.work.ui2;

import java.util.Vector;

import game.work.main.GameScreen;
import game.work.main.MyMidlet;
import game.work.main.PacketHelper;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * 商城界面
 */
public final class ShopScreen extends RouteListScene {
    private UiLabel[] categoryButtons; // 分类按钮数组 (611002-611005)
    private int itemCount; // 商品项数
    /**
     * Rows shown by the last load. It is used to hide extra rows and to bound row clicks.
     */
    private int previousItemCount; // 之前的商品项数
    private int[] typeCodes; // 类型代码数组 [2000, 2100]
    private final int menuId = 611001; // 菜单ID (611001)
    private final int listContainerId = 612000; // 列表容器ID (612000)
    private final int firstRowId = 612001; // 第一行ID (612001)
    private final int firstCategoryId = 611002; // 第一个分类ID (611002)
    private final int categoryCount = 4; // 分类数量: 充值, 领仙晶, 领礼包, 领奖码
    private Sprite headerStyle = new Sprite(1933734, 0); // 头部样式 (1933734)
    private Sprite footerStyle = new Sprite(1931234, 0); // 底部样式 (1931234)

    @Override
    protected final void onListLoaded(Vector itemList) {
        // 显示商品列表
        int size = itemList.size();
        if (size != 0 && itemList != null) {
            // Stops at the first missing row control, so items beyond the available rows are not
            // shown.
            for (int i = 0; i < size && this.owner != null; i++) {
                UiLabel ctrl = (UiLabel)this.owner.findCtrl(612001 + i);
                if (ctrl == null) {
                    break;
                }
                ctrl.setVisible(true);
                ctrl.setText(textAt(itemList, i)); // 设置文字
                ctrl.textColor = GameConstants.PALETTE[9];
                ctrl.setSprites(this.headerStyle, this.footerStyle);
                ctrl.addStyle(4096);
                this.itemCount++;
            }
            // E.g. 5 rows shown before and 3 now hides 612004 and 612005.
            if (this.itemCount < this.previousItemCount) {
                for (int k = this.itemCount; k < this.previousItemCount; k++) {
                    this.owner.findCtrl(612001 + k).setVisible(false);
                }
            }
            this.previousItemCount = this.itemCount;
            // Reset so the next load counts from zero.
            this.itemCount = 0;
            this.owner.recalcFocusRange();
        } else {
            // An empty list shows a notice and leaves the earlier rows as they were.
            UiManager.getInstance().createTextPanel("当前无此分类");
        }
    }

    @Override
    protected final void onEvent(UiComponent component) {
        final int groupId = component.groupId;
        // 处理商品行
        if (groupId >= 612001 && groupId <= this.previousItemCount + 612001) {
            int index = this.handleKeyEvent(groupId - 612001);
            if (index == -1) {
                return;
            }
            PacketHelper.sendPacket(1067, (byte)1, 612, index);
            GameScreen.beginLoading(true, false);
        }
        // The action button ids lie below the row range, so at most one of the two branches
        // matches.
        switch (groupId) {
        case 611002: // 充值
            MyMidlet.purchase();
            return;
        case 611003: // 领仙晶
            PacketHelper.sendPacket(1534, (byte)2);
            return;
        case 611004: // 领礼包
            PacketHelper.sendPacket(1534, (byte)1);
            return;
        case 611005: // 领奖码
            PacketHelper.sendPacket(1534, (byte)0);
            return;
        }
    }

    @Override
    protected final void onInit() {
        setTitle("商城");
        // 主要分类
        final String[] categories = {"仙晶商城", "仙石商城"};
        // 快捷操作按钮
        final String[] actionLabels = {"充值", "领仙晶", "领礼包", "领奖码"};
        // 初始化列表
        this.setupMenu(611001, categories);
        // 类型代码映射
        this.typeCodes = new int[]{2000, 2100};
        // 精灵
        final Sprite sprite1 = new Sprite(1341328, 0);
        final Sprite sprite2 = new Sprite(1341028, 0);
        // 初始化分类按钮
        this.categoryButtons = new UiLabel[4];
        for (int i = 0; i < 4; i++) {
            this.categoryButtons[i] = (UiLabel)this.findCtrl(611002 + i);
            this.categoryButtons[i].setSprites(sprite1, sprite2);
            if (i < actionLabels.length) {
                this.categoryButtons[i].setLabel(actionLabels[i], 1, 1);
                // 注册快捷键
                this.bindKey(i + 12, 611002 + i);
            } else {
                break;
            }
        }
        // 初始化商品列表容器
        this.owner = createSubContainer(612);
        // Places the sub-container 2 below the menu in coordinates relative to this screen, plus
        // half the gap between the screen height and this height; e.g. 320 and 280 add 20.
        this.owner.setPosition(this.menu.posX, this.menu.getBottomBound() + 2 - this.posY + (GameScreen.screenHeight - this.height >> 1));
        this.owner.addStyle2(8192);
        super.groupId = 611;
        // Calls the focus handler directly so the type codes are applied at startup, before any
        // real focus change.
        this.onCtrlFocus(this.menu);
    }

    @Override
    protected final void onCtrlFocus(UiComponent component) {
        if (component == this.menu) {
            // 设置类型代码
            selectIndex(this.typeCodes);
            // 设置初始选中索引
            this.setScrollIndex(getStyle());
        }
    }
}
