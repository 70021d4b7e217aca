package pmsj.work.ui2;

import app.net.Timeout;
import app.net.Value;
import javax.microedition.lcdui.Graphics;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;

/**
 * 属性变化浮层面板 — CtrlContainer 子类，用于显示升级属性变化与奖励信息。
 *
 * <h3>动画流程</h3>
 * <ol>
 *   <li>{@link #showUpgradeResult} 填入 ItemList → pendingSlide=true</li>
 *   <li>{@link #visibleTop()} 逐步向下滑入屏幕 (offsetStep++)</li>
 *   <li>到达可见位置 (posY>0) → 开始 slideTimer 倒计时</li>
 *   <li>倒计时到期 → 向上滑出屏幕 (offsetStep 递减)</li>
 *   <li>完全离开屏幕 (底部 ≤ 0) → setVisible(false)</li>
 * </ol>
 *
 * <h3>未使用的字段</h3>
 * 属性索引常量 (lifeIdx, noneIdx 等) 当前未在逻辑中使用。
 */
public final class StatPanel extends CtrlContainer {

    /** 内嵌的滚动式文字列表 (ID=309001) */
    private ItemList scrollPanel;

    /** 面板 ID */
    final int panelId = 309001;

    // ===== 属性索引常量 (保留备用) =====
    private final byte lifeIdx = 3;
    private final byte magicPowerIdx = 4;
    private final byte physAtkIdx = 5;
    private final byte physDefIdx = 6;
    private final byte speedIdx = 7;
    private final byte dodgeIdx = 8;
    private final byte hitIdx = 9;
    private final byte magicAtkIdx = 10;
    private final byte magicDefIdx = 11;
    private final byte extraIdx = 4;
    private final byte noneIdx = 0;

    /** 屏幕停留计时器，到期后开始滑出 */
    private Timeout slideTimer = new Timeout();

    /** 屏幕停留时长 (3000) */
    private final short moveDelay = 3000;

    /** 最小移动步长 */
    private final byte moveStep = 1;

    /** 当前滑入/滑出偏移量 (递增或递减) */
    private int offsetStep = moveStep;

    /** 最大偏移量 (控制滑入/滑出距离) */
    private int maxOffset = 10;

    /** 是否处于滑入阶段 */
    private boolean pendingSlide = false;

    /**
     * 将一个属性变化追加到 ItemList 的文本行中。
     *
     * <p>逻辑：当前行累计 3 个属性 → 追加一行 → 清空缓冲。
     * 变化值不大于 0 时不追加。
     *
     * @param name          属性名称
     * @param delta         变化值 (正值=增加, 0=不变)
     * @param count         当前行已有属性数量
     * @param reusableBuffer  预创建的 StringBuffer (复用)
     * @return              更新后的属性行累计数
     */
    private int appendStat(String name, int delta, int count, StringBuffer reusableBuffer) {
        StringBuffer lineBuf = reusableBuffer;
        if (lineBuf == null) lineBuf = new StringBuffer();

        if (delta > 0) {
            ++count;
            lineBuf.append(name);
            lineBuf.append(delta);
            lineBuf.append(' ');
        }

        // The row is flushed when count reaches exactly 3. A caller that passes a count above 3
        // never gets a flush here, and its leftover text has to be written out by the caller.
        if (count == 3) {
            scrollPanel.addTextRow(lineBuf.toString());
            lineBuf.delete(0, lineBuf.length());
            count = 0;
        }

        return count;
    }

    /**
     * 显示属性变化/奖励面板。
     *
     * <p>处理流程：
     * <ol>
     *   <li>清空文本列表</li>
     *   <li>根据 style 格式化输出：
     *     <ul>
     *       <li>style=1 (升级): 收集所有正值属性差值，逐属性追加</li>
     *       <li>style=2 (奖励): 显示经验/宠物经验/银两/修为变化</li>
     *       <li>style=3: 显示第一个值的文本</li>
     *     </ul>
     *   </li>
     *   <li>调用 resetContentHeight() 计算总高度</li>
     *   <li>设置 scrollPanel.posY 到面板顶部外 (开始滑入动画)</li>
     *   <li>pendingSlide = true</li>
     * </ol></p>
     */
    public final void showUpgradeResult(Value[] deltaValues, byte style) {
        scrollPanel.reset();

        if (style == 1) {
            // ===== 升级: 收集正值属性差值 =====
            StringBuffer lineBuf = new StringBuffer();
            lineBuf.append("*3");
            lineBuf.append("恭喜升级");
            lineBuf.append(":  ");
            lineBuf.append("*0");

            // This seeds the count at 1 so the header already occupies a slot; the first row holds
            // the header plus two stats. The delta is 0, so nothing is appended.
            int statCount = appendStat("", 0, 1, lineBuf);
            // The deltaValues indices follow the index constants (3 = life through 11 = magic
            // defence), so the array needs at least 12 entries.
            statCount = appendStat("物攻", deltaValues[5].intValue(), statCount, lineBuf);     // physAtk
            statCount = appendStat("物防", deltaValues[6].intValue(), statCount, lineBuf);     // physDef
            statCount = appendStat("法攻", deltaValues[10].intValue(), statCount, lineBuf);     // magicAtk
            statCount = appendStat("法防", deltaValues[11].intValue(), statCount, lineBuf);     // magicDef
            statCount = appendStat("生命", deltaValues[3].intValue(), statCount, lineBuf);     // life
            // Some labels carry a colon and others do not; each label is appended directly before
            // its number with no separator.
            statCount = appendStat("法力:", deltaValues[4].intValue(), statCount, lineBuf);     // magicPower
            statCount = appendStat("速度", deltaValues[7].intValue(), statCount, lineBuf);     // speed
            statCount = appendStat("躲避:", deltaValues[8].intValue(), statCount, lineBuf);     // dodge
            statCount = appendStat("命中:", deltaValues[9].intValue(), statCount, lineBuf);     // hit

            // 追加剩余属性（不满 3 个条目的行）
            if (lineBuf.length() > 0) {
                scrollPanel.addTextRow(lineBuf.toString());
            }
        } else if (style == 2) {
            // ===== 奖励: 逐项显示数值变化 =====
            String[] labels = new String[] {"经验+", "宠物经验+", "银两+", "修为+"};

            // Only the first length-1 entries are treated as numbers and matched to labels, so at
            // most four labels are used; more than five values would overrun the labels array. The
            // last entry is read separately below.
            for (int i = 0; i < deltaValues.length - 1; i++) {
                if (deltaValues[i].intValue() != 0) {
                    scrollPanel.addTextRow(labels[i] + deltaValues[i].intValue());
                }
            }

            // 额外信息 (获得物品)
            if (deltaValues[4].toString().length() != 0) {
                // This appends the item text itself. For example, "ab" shows 获得  ab.
                scrollPanel.addTextRow("获得  " + deltaValues[4].toString());
            }
        } else if (style == 3 && deltaValues[0].toString().length() > 0) {
            // ===== 显示第一个值的文本 =====
            scrollPanel.addIfFits(deltaValues[0].toString());
        }

        // The height must be recomputed before posY is derived from it on the next line.
        scrollPanel.resetContentHeight();
        // 将面板推到屏幕上方不可见位置 (开始滑入动画)
        scrollPanel.posY = (short) ((posY) - scrollPanel.height);
        // Restarts the slide-in even if a slide-out was in progress; offsetStep keeps whatever
        // value it last had.
        slideTimer.stop();
        pendingSlide = true;
    }

    /** 不绘制背景 (只绘制内嵌的 scrollPanel 文字列表) */
    @Override
    protected final void drawTitleBar(Graphics g) {
    }

    @Override
    protected final void onInit() {
        addStyle2(8200);
        scrollPanel = (ItemList) findCtrl(panelId);
        scrollPanel.addStyle(2);
    }

    /**
     * 面板自动滑入/滑出动画。
     *
     * <p>滑入阶段 (pendingSlide=true):
     * <pre>
     *   posY += offsetStep     (逐渐下移, 从屏幕顶部外到可见位置)
     *   offsetStep++           (加速)
     *   if posY > 0: stop slide, start timer
     * </pre>
     *
     * <p>滑出阶段 (slideTimer.isExpired()):
     * <pre>
     *   posY -= offsetStep     (逐渐上移)
     *   offsetStep--           (减速)
     *   if bottom ≤ 0: stop timer, setVisible(false)
     * </pre>
     */
    public final void visibleTop() {
        // ===== 滑入阶段 =====
        if (pendingSlide) {
            // Caps the fall speed at maxOffset-1, so per-frame moves run 1,2,...,9,9,...
            if (offsetStep >= maxOffset) {
                offsetStep = maxOffset - 1;
            }
            int newPosY = scrollPanel.posY + offsetStep;
            // Once the next step would cross zero, the panel snaps to y=1 instead of overshooting.
            if (newPosY > 0) {
                // 到达可见位置 → 停止滑入, 启动停留倒计时
                pendingSlide = false;
                // The timer is stopped before start so that a stale expired state cannot trigger
                // the slide-out in the same call.
                slideTimer.stop();
                scrollPanel.posY = 1;
                slideTimer.start(moveDelay);
            } else {
                scrollPanel.posY = (short) newPosY;
                ++offsetStep;
            }
        }

        // ===== 滑出阶段 =====
        if (slideTimer.isExpired()) {
            // 防御边界
            if (offsetStep >= maxOffset) {
                // Clamps the step into the range [moveStep, maxOffset], because the slide-out
                // reuses the step left over from the slide-in.
                offsetStep = maxOffset;
            } else if (offsetStep <= moveStep) {
                offsetStep = moveStep;
            }

            // Hides the panel only when it is fully above the top edge; the step is reset so the
            // next slide-in starts slow.
            if (scrollPanel.getBottomBound() <= 0) {
                // 完全离开屏幕 → 隐藏
                slideTimer.stop();
                offsetStep = moveStep;
                scrollPanel.posY = (short) (-scrollPanel.height);
                setVisible(false);
            } else {
                // Each frame moves up by the current step and then decreases it, bottoming out at
                // 1 px per frame.
                scrollPanel.posY = (short) ((int) (scrollPanel.posY - offsetStep));
                --offsetStep;
            }
        }
    }
}
