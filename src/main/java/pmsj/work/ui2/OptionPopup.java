/*
 * Shows a grid-shaped list menu, placed at the centre of the parent's focused control, or centred
 * on the parent when nothing else is focused. showMenu fills the list, and if the menu would pass
 * the lower limit it retries with one more item per row. A selection is forwarded to the parent's
 * onMenuSelect. With closeOnAction set the popup closes first; otherwise it closes only when the
 * parent returns true. onInit sets the command bar's soft keys, which onBack and a handled
 * selection restore.
 */
package pmsj.work.ui2;

import javax.microedition.lcdui.Graphics;
import game.work.main.GameScreen;
import game.work.main.WorldScreen;
import game.work.skill.Actor;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class OptionPopup extends CtrlContainer
{

	/**
	 * 菜单栏
	 */
	private ListBox popupMenu;

	/**
	 * 是否在点后关闭
	 */
	private boolean closeOnAction;

	/**
	 * 菜单ID
	 */
	private final int popupMenuId = 28001;

	/**
	 * 弹出位置的x偏移量
	 */
	private int offsetX = 0;

	/**
	 * 弹出位置的y偏移量
	 */
	private int offsetY = 0;

	/**
	 * 是否定位在自己身上
	 */
	private boolean anchoredToSelf;

	/**
	 * 命令栏
	 */
	private WorldScreen commandBar = null;

	public OptionPopup()
	{
	}

	/**
	 * 选中指定下标的项
	 * @param index 项所在下标
	 */
	public final void handleKeyEvent(int index)
	{
		popupMenu.selectIndex(index);
	}

	/**
	 * 不需要绘制
	 */
	@Override
	public final void drawSoftKeys(Graphics g, int destX, int destY)
	{
    }

	/**
	 * 填充菜单并计算弹出的位置
	 */
	public final void showMenu(String[] items, int itemsPerRow,
			boolean autoClose, byte[] icons, int[] values)
	{
		int newX, newY;

		// The loop runs only while a parent exists. It re-runs with one more item per row whenever
		// a menu of more than one row is too tall to fit, and ends with break once it is placed.
		while(parentContainer != null)
		{
			closeOnAction = autoClose;
			addStyle2(1);

			// 菜单行数
			int menuRows = items.length / itemsPerRow;
			if((items.length % itemsPerRow) > 0)
			{
				menuRows++;
			}

			// 单项宽度
			int maxItemWidth = 0;
			for(int i = 0; i < items.length; i++)
			{
				// The cell width becomes the widest text plus 40, but it is raised only when a
				// text is wider than the current width minus 20. For example, texts 50 and 65 wide
				// give 90, since 90 - 20 = 70 is not below 65.
				if(maxItemWidth - 20 < GameConstants.defaultFont.stringWidth(items[i]))
				{
					maxItemWidth = GameConstants.defaultFont.stringWidth(items[i]) + 40;
				}
			}

			// 初始化菜单
			popupMenu.reset();
			popupMenu.width = itemsPerRow * maxItemWidth;
			popupMenu.maxState = 1;
			popupMenu.height = menuRows * 27;
			popupMenu.setCellSize(maxItemWidth, 27);
			popupMenu.setItems(items);
			popupMenu.setValues(values);

			if(icons != null)
			{
				popupMenu.setIcons(icons);
			}
			else
			{
				int count = popupMenu.getItemCount();
				for(int i = 0; i < count; i++)
				{
					// Without icons, keys 10 onward are bound to the menu, one key per item.
					bindKey(i + 10, popupMenuId);
				}
			}

			// 获取位置
			UiComponent ctrl = parentContainer.focusCtrl;
			// When another control has focus, the menu anchors at that control's centre. Otherwise
			// it is centred in the parent, and anchoredToSelf makes onBack clear the map focus.
			if((ctrl != null) && (ctrl != this))
			{
				anchoredToSelf = false;
				newX = ctrl.getCenterXValue();
				newY = ctrl.getCenterYValue();
			}
			else
			{
				anchoredToSelf = true;
				newX = parentContainer.posX
						+ (parentContainer.width - popupMenu.width) / 2;
				newY = parentContainer.posY
						+ (parentContainer.height - popupMenu.height) / 2;
			}

			// Past the right edge the menu flips to the left of the anchor, and if that goes
			// negative it is centred on the screen.
			if((popupMenu.width + newX) > GameScreen.screenWidth)
			{
				newX -= popupMenu.width;
				if(newX < 0)
				{
					newX = GameScreen.screenWidth / 2 - popupMenu.width / 2;
				}
			}

			// The limit is 35 above the midpoint of the screen and parent heights. For example, a
			// screen 320 high and a parent 200 high give maxY 260 and a limit of 225, so an
			// 81-high menu at y 180 moves up to 144.
			int maxY = (GameScreen.screenHeight + parentContainer.height) / 2;
			if((popupMenu.height + newY) > (maxY - 35))
			{
				newY -= newY + popupMenu.height - (maxY - 35);

				// 放不下时增加每行的项数后重新排列
				if((newY < parentContainer.posY + 26) && (itemsPerRow < items.length))
				{
					itemsPerRow++;
					continue;
				}
				else
				{
					if(newY < 0)
					{
						newY = maxY >> 1 - popupMenu.height >> 1;
					}
				}
			}

			int renderedX = newX + offsetX;
			int renderedY = newY + offsetY;

			// 最终坐标校正
			if(renderedX <= 0)
			{
				renderedX = 0;
			}

			if(renderedY <= 0)
			{
				renderedY = 0;
			}

			// 设置位置
			popupMenu.setPosition(renderedX, renderedY);
			// The container frames the list with a 5-pixel margin on each side, hence the -5 on
			// position and +10 on size.
			this.setPosition(renderedX - 5, renderedY - 5);
			width = popupMenu.width + 10;
			this.setHeight(popupMenu.height + 10);
			break;
		}
	}

	@Override
	protected final void onEvent(UiComponent event)
	{
		// When the parent returns true and the popup did not close first, the soft keys are
		// restored before closing.
		if(closeOnAction)
		{
			this.closeCurrent();
		}

		if((parentContainer != null)
				&& (parentContainer.onMenuSelect(popupMenu.getSelectedItem()))
				&& (!closeOnAction))
		{
			if(commandBar != null)
			{
				commandBar.setSoftKeyLabels("菜单", "操作");
			}
			this.closeCurrent();
		}
	}

	@Override
	public final boolean onMenuSelect(String label)
	{
		if(closeOnAction)
		{
			this.closeCurrent();
		}

		// With no parent the result stays true.
		boolean result = true;
		if(parentContainer != null)
		{
			result = parentContainer.onMenuSelect(label);
			if((!closeOnAction) && (result))
			{
				this.closeCurrent();
			}
		}

		return result;
	}

	@Override
	protected final void onInit()
	{
		popupMenu = (ListBox)findCtrl(popupMenuId);
		popupMenu.addStyle(0x800022);

		// The control found by code 3 is cast to WorldScreen. When it is present, its soft keys
		// read 操作/返回 while the popup is up.
		commandBar = (WorldScreen)UiManager.getInstance().findByCode(3);

		if(commandBar != null)
		{
			commandBar.setSoftKeyLabels("操作", "返回");
		}
	}

	@Override
	protected final void onBack()
	{
		this.closeCurrent();

		if(commandBar != null)
		{
			commandBar.setSoftKeyLabels("菜单", "操作");
		}

		// Only a popup centred on its parent clears the map focus when dismissed.
		if(anchoredToSelf)
		{
			TileMap.getInstance().setFocus((Actor) null);
		}

		if(parentContainer != null)
		{
			parentContainer.onShow();
		}
	}

	/**
	 * 设置菜单的显示模式
	 */
	public final void setPosition2(int size, int maxState)
	{
		popupMenu.setRenderMode(size, maxState);
	}

	/**
	 * 设置弹出位置的偏移
	 * 
	 * @param offsetX
	 *            x偏移量
	 * @param offsetY
	 *            y偏移量
	 */
	public final void setOffset(int offsetX, int offsetY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	@Override
	protected final void initScroll()
	{
	}
}
