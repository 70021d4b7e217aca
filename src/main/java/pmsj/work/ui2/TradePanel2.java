/*
 * Shows a chosen list of bag items, either as a grid whose column count is mode or, when mode is
 * not positive, as a text list, and lets the player act on them. open() stores the caller's item
 * list, selection vector and options, lays out the view and refreshes it. Picks go through
 * onItemSelected, which either toggles an item in the caller's selected vector (up to capacity) or
 * opens the choices menu. Menu answers reach onMenuSelect, which checks item flags and then sends
 * a packet, asks for confirmation (window ids 11 and 12, answered in onDialogResult) or asks for a
 * price (ids 13 and 14, answered in onDialogInput). setPendingMessage arms a packet that the left
 * key sends once the list is empty, and paint blinks its label meanwhile.
 */
package pmsj.work.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.IntValue;
import game.work.main.GameController;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Equipment;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.UiManager;

public final class TradePanel2 extends BagPanel
{
	/**
	 * Above zero this is the grid column count; otherwise items are shown as a text list.
	 */
	private byte mode;
	private String[] choices;
	// 多选时被选中的物品列表
	private Vector selected;
	// 可选物品个数上限
	private int capacity;
	/**
	 * Equipment that onSelectAction compares the highlighted item against.
	 */
	private Equipment refItem;
	private boolean sellMode;
	private String title;
	/**
	 * Byte argument sent along with pendingAction.
	 */
	private byte actionArg;
	/**
	 * These values match the dialog and window ids used as literals: 10 quantity, 11 sell confirm,
	 * 12 give confirm, 13 consign price, 14 stall price.
	 */
	private final byte cmdQuantity = 10;
	private final byte cmdSell = 11;
	private final byte cmdGive = 12;
	private final byte cmdSellPrice = 13;
	private final byte cmdStallPrice = 14;
	/**
	 * Packet command sent by the left key when the list is empty; -1 means none, and
	 * setPendingMessage sets it to 1024.
	 */
	private int pendingAction = -1;
	/**
	 * Start of the current 800 ms blink cycle used by paint.
	 */
	private long blinkStart;

	public TradePanel2()
	{
		this.blinkStart = System.currentTimeMillis();
	}

	private void updateRemainingHint()
	{
		// A null selection counts as zero, so with capacity 5 and 2 picked the title reads 3 left.
		int usedCount = this.selected != null ? this.selected.size() : 0;
		setTitle("还可选择" + (this.capacity - usedCount) + "个");
	}

	private void showCount(String s, int count)
	{
		StringBuffer buffer = new StringBuffer(s);
		buffer.append("*");
		// The sign is added only for positive counts, because negative numbers print their own
		// minus: diff 4 gives "label*" + o + "+4", while diff -3 gives "label*" + n + "-3".
		if (count > 0)
		{
			buffer.append(GameConstants.o);
			buffer.append("+");
		}
		else
		{
			buffer.append(GameConstants.n);
		}
		StringBuffer tmp = buffer.append(count);
		actionList.addTextRow(tmp.toString());
	}

	private static void sendSell(Item item)
	{
		// Sub-code 2 on command 1033, with the selected map id, the item's slot and a count of 1.
		ServerPacketHandler.sendCommand1033((byte) 2, TileMap.getInstance().getSelectedId(), item.slotX, (short) 1);
	}

	/**
	 * 尝试把某项目取消选择
	 * 
	 * @return true表示找到对应的项目并做了取消操作
	 */
	private boolean deselectItem(Item item)
	{
		if (this.selected != null)
		{
			int size = this.selected.size();
			for (int i = 0; i < size; i++)
			{
				// Compares by identity, so only this exact Item object matches, and only its first
				// occurrence is removed.
				if (item == this.selected.elementAt(i))
				{
					this.selected.removeElementAt(i);
					return true;
				}
			}
		}
		return false;
	}

	private void toggleItem(Item item)
	{
		if (this.selected != null)
		{
			if (deselectItem(item))
			{
				// An item that was already picked is unpicked; otherwise it is added if there is
				// room.
				mainList.clear();
				updateRemainingHint();
				return;
			}
			if (this.selected.size() < this.capacity)
			{
				this.selected.addElement(item);
				String text = TextLayout.buildColorTag(3990000, 0);
				this.mainList.setText(text);
				updateRemainingHint();
			}
			else
			{
				// Once capacity is reached, the title is shown in a text panel instead of adding
				// the item.
				UiManager.getInstance().createTextPanel(this.title);
			}
		}
		else
		{
			// With no selection vector this is single-pick mode, so the item is applied right
			// away.
			applyItem(item);
		}
	}

	private void applyItem(Item item)
	{
		// Nothing happens if the parent refuses the item; on success the panel closes before the
		// chat input is opened over the chat window.
		if (this.parentContainer.canUseItem(item))
		{
			closeCurrent();
			if (this.parentContainer instanceof ChatWindow)
			{
				ChatWindow chat = (ChatWindow) this.parentContainer;
				pmsj.work.input.TextLimitView.show("聊天", 80, 0, chat.visibleTop(), chat);
			}
		}
	}

	@Override
	protected final void handleKeyEvent(int index)
	{
		if (index != 0)
		{
			// Builds the tab bar from the control at index and loads one set of controls per tab,
			// with ids starting at 10.
			tabBar = (ListBox) findCtrl(index);
			tabBar.reset();
			tabBar.setRenderMode(3, 3);
			tabBar.setColumns(GameConstants.an);
			mainList.addList(tabBar);
			tabBar.addStyle(8388752);
			tabBar.setSelectIcons(new Sprite(1111638, 1), new Sprite(1111238, 1));
			for (int i = 0; i < tabBar.getItemCount(); i++)
			{
				loadControls(i + 10, tabBar);
			}
			tabBar.addStyle(524288);
		}
		// One item list per tab plus one extra, or a single list when no tab bar exists.
		this.itemLists = new Vector[this.tabBar == null ? 1 : this.tabBar.getItemCount() + 1];
	}

	public final void setCapacity(int cap)
	{
		this.capacity = cap;
		updateRemainingHint();
	}

	/**
	 * @param mode >0时为物品格子的列数, 否则以列表显示
	 */
	public final void open(Vector items, byte mode, String[] choices, Vector selected, int capacity, Equipment refItem, int targetId,
			int cursorIndex, boolean sellMode, String title)
	{
		addStyle2(16);
		setTitle(title);
		this.title = title;
		this.mode = mode;
		this.choices = choices;
		this.selected = selected;
		this.refItem = refItem;
		this.sellMode = sellMode;
		// Relies on tabBar already having been built by handleKeyEvent.
		this.tabBar.setCursor(cursorIndex);
		if (this.mode > 0)
		{
			if (capacity > 0)
			{
				setCapacity(capacity);
			}
			else
			{
				setTitle(sellMode ? "选择卖出" : "选择物品");
			}
		}
		else
		{
			setTitle("");
		}
		setLeftSoftKeyLabel("选择");
		// The caller's vector is kept as given and changed in place; onBack hands it back to the
		// parent.
		if (selected != null)
		{
			setRightSoftKeyLabel("完成");
		}
		this.bagItems = items;
		if (this.mode > 0)
		{
			if (this.mode != this.tabBar.getItemCount())
			{
				// 按列数比例调整格子宽度
				tabBar.width = tabBar.width * this.mode / tabBar.getItemCount();
				tabBar.setColumns(this.mode);
			}
		}
		else
		{
			this.tabBar.setVisible(false);
			this.bagGrid.setVisible(false);
			// List mode: two thirds of the panel width and five sixths of the old height,
			// right-aligned 15 px inside the centred panel and placed 3 px above actionList.
			mainList.setSize(width / 3 * 2, this.mainList.height * 5 / 6);
			this.mainList.posX = (short) ((GameScreen.screenWidth + width) / 2 - this.mainList.width - 15);
			this.mainList.posY = (short) (this.actionList.posY - this.mainList.height - 3);
			if (this.subList != null)
			{
				this.subList.setVisible(false);
				this.mainList.addStyle(2);
				this.actionList.addStyle(2);
			}
			addStyle2(8);
		}
		refreshView();
		// After refreshing, the first visible item whose slot equals targetId is selected; return
		// ends the search there.
		if (targetId != 0)
		{
			Vector visibleItems = visibleBottom();
			int size = visibleItems.size();
			for (int i = 0; i < size; i++)
			{
				if (((Item) visibleItems.elementAt(i)).slotX == targetId)
				{
					mainList.setSelected(i);
					return;
				}
			}
		}
	}

	@Override
	public final void paint(Graphics g, int x, int y)
	{
		super.paint(g, x, y);
		if (this.pendingAction > 0 && !hasItems())
		{
			final int barY = GameScreen.screenHeight - 35;
			// The label is hidden for the first 400 ms and shown for the next 400 ms, and then the
			// cycle restarts.
			if (System.currentTimeMillis() - this.blinkStart > 400)
			{
				CommonUtil.drawFrameBar(g, 2, barY, RETURN_KEY_CODE + 10, (byte) 1);
				CommonUtil.drawShadowText(g, getLeftSoftKeyLabel(), 7, barY + (35 - GameConstants.fontHeight) / 2, 0xf8f8a0);
			}
			if (System.currentTimeMillis() - this.blinkStart > 800)
			{
				this.blinkStart = System.currentTimeMillis();
			}
		}
	}

	@Override
	public final boolean onDialogInput(int id, String input)
	{
		if (10 == id)
		{
			// Every input error returns false; a missing highlighted item or a valid value returns
			// true.
			if (input.length() == 0)
			{
				return false;
			}
			int number = Integer.parseInt(input);
			Item item = visibleTop();
			if (item == null)
			{
				return true;
			}
			// The count must be from 1 to the item's stackCount.
			if (number <= 0 || number > item.stackCount)
			{
				UiManager.getInstance().createTextPanel("输入的个数大于物品数量,请重新输入");
				return false;
			}
			applyItem(item);
		}
		else if (13 == id || 14 == id)
		{
			if (input.length() == 0)
			{
				return false;
			}
			int price = Integer.parseInt(input);
			if (price <= 0)
			{
				UiManager.getInstance().createTextPanel("输入的价格必须大于0");
				return false;
			}
			Item item = visibleTop();
			if (item == null)
			{
				return true;
			}
			// Only upgradable items send their stack count, which is narrowed to a byte; all
			// others send 1.
			short stack = item.isUpgradable() ? item.stackCount : 1;
			if (13 == id)
			{
				// Consign: command 1138 with sub-code 9, slot, the selected map id, count and
				// price.
				PacketHelper.sendPacket(1138, new ByteValue((byte) 9), new IntValue(item.slotX), new ByteValue((byte) 1),
						new IntValue(TileMap.getInstance().getSelectedId()), new ByteValue((byte) stack), new IntValue(price));
			}
			else if (14 == id)
			{
				// Stall: command 1731 with sub-code 5, slot and price.
				PacketHelper.sendPacket(1731, (byte) 5, item.slotX, price, (byte) 0);
			}
		}
		return true;
	}

	@Override
	public final void refreshView()
	{
		if (this.mode > 0)
		{
			super.refreshView();
		}
		else
		{
			// The items as they are now (an answer replaces an item that changed); those gone leave.
			for (int i = this.bagItems.size() - 1; i >= 0; i--)
			{
				Item now = ItemBook.findItem(((Item)this.bagItems.elementAt(i)).slotX);
				if (now == null)
				{
					this.bagItems.removeElementAt(i);
				}
				else
				{
					this.bagItems.setElementAt(now, i);
				}
			}
			setTabItems(this.bagItems);
			topFocusCtrl();
		}
	}

	/**
	 * Does nothing in this panel, since its contents come from the bagItems given to open.
	 */
	@Override
	protected final void refreshBagView()
	{
	}

	public final void resetCursor()
	{
		this.tabBar.setCursor(0);
		this.tabBar.setFocus(0);
	}

	public final boolean hasItems()
	{
		return this.bagItems.size() > 0;
	}

	@Override
	protected final void onItemSelected(Item item)
	{
		// Unpicking takes priority, so a picked item is cleared even when a choices menu exists.
		if (deselectItem(item))
		{
			mainList.clear();
			updateRemainingHint();
		}
		else if (this.choices != null)
		{
			// The chosen text comes back to onMenuSelect, because this panel is the listener.
			UiManager.getInstance().showTipPanelDefault(this.choices, this);
		}
		else
		{
			toggleItem(item);
		}
	}

	@Override
	public final boolean onMenuSelect(String s)
	{
		// Every check below works on the item highlighted when the menu answer arrives.
		super.onMenuSelect(s);
		Item item = visibleTop();
		if (item != null)
		{
			if (s.equals("存放"))
			{
				// Category 51 is rejected first; the messages call these task items.
				if (51 == item.category)
				{
					UiManager.getInstance().createTextPanel("任务物品不允许" + s);
				}
				else if (item.hasItemFlag(2))
				{
					UiManager.getInstance().createTextPanel("该物品不允许存放仓库");
				}
				else if (this.capacity == 0)
				{
					UiManager.getInstance().createTextPanel("仓库已满");
				}
				else if (getStyle() == 1)
				{
					PacketHelper.sendPacket(1009, (short) 47, item.slotX);
				}
				else
				{
					PacketHelper.sendPacket(1009, (short) 29, item.slotX, TileMap.getInstance().getSelectedId());
				}
			}
			else if (s.equals("交易") || s.equals("卖出") || s.equals("赠送") || s.equals("寄售")
					|| s.equals("摆摊"))
			{
				// 任务物品不允许卖出
				if (51 == item.category)
				{
					UiManager.getInstance().createTextPanel("任务物品不允许" + s);
				}
				else if (item.hasExtraFlag(1))
				{
					UiManager.getInstance().createTextPanel("此物品为赠品,不允许" + s);
				}
				// 绑定的物品只允许卖出
				else if ((item.hasExtraFlag(4)) && (!s.equals("卖出")))
				{
					UiManager.getInstance().createTextPanel("绑定中，不允许" + s);
				}
				else if ((!s.equals("卖出")) && item.hasItemFlag(32))
				{
					UiManager.getInstance().createTextPanel("此物品不允许" + s);
				}
				else if (item.hasExtraFlag(8))
				{
					UiManager.getInstance().createTextPanel("已激活的物品不可" + s);
				}
				else if (s.equals("交易"))
				{
					toggleItem(item);
				}
				else if (s.equals("卖出"))
				{
					if (item.hasItemFlag(1))
					{
						UiManager.getInstance().createTextPanel("该物品不允许卖出");
					}
					else if (item.hasItemFlag(4))
					{
						// 贵重物品
						StringBuffer buffer = new StringBuffer("*").append(GameConstants.n).append(item.name)
								.append("*0").append("为贵重物品，").append("确定卖出？").append(' ');
						// 价格
						buffer.append("卖出价格:");
						buffer.append("*").append(GameConstants.o).append(item.getValueText());
						// Window id 11 waits for confirmation, and onDialogResult then sends the
						// sale.
						UiManager.getInstance().createWindow(buffer.toString(), 11, this);
					}
					else
					{
						sendSell(item);
					}
				}
				else if (s.equals("赠送"))
				{
					if (item.hasItemFlag(4))
					{
						StringBuffer buffer = new StringBuffer("*").append(GameConstants.n).append(item.name).append("*0")
								.append("为贵重物品，").append("确定送出?");
						// Window id 12 waits for confirmation, and onDialogResult then toggles the
						// item.
						UiManager.getInstance().createWindow(buffer.toString(), 12, this);
					}
					else
					{
						toggleItem(item);
					}
				}
				else if (s.equals("寄售"))
				{
					if (this.capacity == 0)
					{
						String limitText = s.equals("寄售") ? "寄售物总数已到上限" : "摆摊物总数已到上限";
						UiManager.getInstance().createTextPanel(limitText);
					}
					else
					{
						int inputCode = s.equals("寄售") ? 13 : 14;
						StringBuffer buffer = new StringBuffer("请输入").append(' ').append(item.getTitle())
								.append(item.getStackText()).append("的售价");
						// The price arrives in onDialogInput under id 13 or 14.
						UiManager.getInstance().addWindow(buffer.toString(), inputCode, this, 9, "请输入售价", 2, "");
					}
				}
				else if (s.equals("摆摊"))// 用的是命令1731，与寄售1138不同
				{
					if (this.capacity == 0)
					{
						String limitText = s.equals("寄售") ? "寄售物总数已到上限" : "摆摊物总数已到上限";
						UiManager.getInstance().createTextPanel(limitText);
					}
					else
					{
						int inputCode = s.equals("寄售") ? 13 : 14;
						StringBuffer buffer = new StringBuffer("请输入售价").append(' ').append(item.getTitle())
								.append(item.getStackText());
						UiManager.getInstance().addWindow(buffer.toString(), inputCode, this, 9, "请输入售价", 2, "");
					}
				}
			}
			else if (s.equals("使用物品:"))
			{
				GameController.sendItemAction(item);
			}
		}
		return true;
	}

	@Override
	protected final void onInit()
	{
		super.onInit();
		// Control 5002 is created by the base onInit, so the style can only be added after that
		// call.
		findCtrl(5002).addStyle(1);
	}

	@Override
	public final void onDialogResult(int menuId)
	{
		super.onDialogResult(menuId);
		if (menuId == 11)
		{
			// Acts on the item highlighted at confirmation time, not the one from when the window
			// opened.
			sendSell(visibleTop());
		}
		else if (menuId == 12)
		{
			toggleItem(visibleTop());
		}
	}

	@Override
	protected final void onBack()
	{
		if (this.selected != null)
		{
			// In multi-pick mode, going back submits the picks to the parent instead of plainly
			// closing.
			this.parentContainer.validateList(this.selected);
			closeCurrent();
		}
		else
		{
			super.onBack();
		}
	}

	public final void setPendingMessage(String s)
	{
		this.pendingAction = 1024;
		this.actionArg = 40;
		// A null or empty message keeps the current left-key label.
		if (s != null && !"".equals(s))
		{
			setLeftSoftKeyLabel(s);
		}
	}

	@Override
	protected final boolean handleLeftKey()
	{
		boolean z;
		if (!hasItems() && this.pendingAction > 0)
		{
			// Fires only when the list is empty and an action is pending: it shows loading, sends
			// the packet and closes the panel.
			GameScreen.beginLoading(false, true);
			PacketHelper.sendPacket(this.pendingAction, this.actionArg);
			closeCurrent();
			z = true;
		}
		else
		{
			z = super.handleLeftKey();
		}
		return z;
	}

	@Override
	protected final void scrollBarHeight()
	{
		// Sell mode adds each item's value after its name and stack text.
		if (this.sellMode)
		{
			Vector list = visibleBottom();
			for (int i = 0, count = list.size(); i < count; i++)
			{
				Item item = (Item) list.elementAt(i);
				mainList.addLine(item.getTitle() + item.getStackText());
				mainList.appendToLast(item.getValueText());
			}
		}
		else if ((this.selected != null) && (this.selected.size() > 0))
		{
			// 给勾选的物品附加标记
			Vector list = visibleBottom();
			for (int col = 0, count = list.size(); col < count; ++col)
			{
				Item item = (Item) list.elementAt(col);
				mainList.addLine(item.getTitle() + item.getStackText());
				// 是否选中
				for (int k = 0; k < this.selected.size(); ++k)
				{
					if (item == selected.elementAt(k))
					{
						String s = TextLayout.buildFontTag(0, 9900, 0, 0);
						mainList.appendToLast(s);
						break;
					}
				}
			}
		}
		else
		{
			super.scrollBarHeight();
		}
	}

	@Override
	protected final void onSelectAction()
	{
		Item item = visibleTop();
		// Comparison is shown only for a craftable item on tab 1 with a reference item set; all
		// other cases use the base behaviour.
		if ((item == null) || (!item.isCraftable()) || (this.refItem == null) || (1 != tabBar.getCursor()))
		{
			super.onSelectAction();
			return;
		}
		actionList.clear();
		int i;
		int diff;
		// The cast depends on craftable items being Equipment objects.
		Equipment equip = (Equipment) item;
		// 装备基本属性
		for (i = 0; i < 8; ++i)
		{
			// Only non-zero differences are listed; for example 12 against a reference of 9 gives
			// +3.
			diff = equip.getAttribute((byte) i) - refItem.getAttribute((byte) i);
			if (diff != 0)
			{
				showCount(GameConstants.ax[i], diff);
			}
		}
		// 卡片属性
		for (i = 0; i < 5; ++i)
		{
			diff = equip.getBonusStat((byte) i) - refItem.getBonusStat((byte) i);
			if (diff != 0)
			{
				showCount(GameConstants.statLabelsColon[i], diff);
			}
		}
	}

	// 使道具栏内容往下移动一个ListBox1行
	@Override
	protected final void layoutBag()
	{
		// Everything moves down by 36 - 6 = 30 px, the two lists shrink by the same 30 px to keep
		// their bottoms, and the top bar is set to 36.
		final int singleGridHeight = 36;
		tabBar.posY = (short) (tabBar.posY + singleGridHeight - 6);
		bagGrid.posY = (short) (bagGrid.posY + singleGridHeight - 6);
		weightLabel.posY = (short) (weightLabel.posY + singleGridHeight - 6);
		mainList.posY = (short) (mainList.posY + singleGridHeight - 6);
		mainList.setHeight(mainList.height - singleGridHeight + 6);
		subList.posY = (short) (subList.posY + singleGridHeight - 6);
		subList.setHeight(subList.height - singleGridHeight + 6);
		setTopBarHeight(singleGridHeight);
	}
}
