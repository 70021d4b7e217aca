/*
 * Fills item lists for a tabbed item dialog and renders the selected item's details into a second
 * list. loadControls wires the main list, the detail list and an optional tab bar, and sizes
 * itemLists with one Vector per tab; subclasses store each tab's items through setTabItems.
 * Selection changes clear the detail list and start timer, and onTick renders details through
 * onSelectAction once it expires. The static detail methods remember the last list and item shown,
 * so scrollDownBy can render them again when it is called with that item's id.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.CommonUtil;
import app.net.Timeout;
import game.work.main.PacketHelper;
import game.work.skill.Equipment;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PlayerActor;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

// === base dialog with tabbed lists ===
public class BasePanel extends CtrlContainer {

	/**
	 * Last list and item passed to showItemDetails, shared by every panel and read by
	 * scrollDownBy.
	 */
	static ItemList activeList;
	static Item activeItem;
	
	protected ScrollModel selection;
	protected int savedIndex;
	protected ItemList mainList;
	protected ItemList subList;
	protected ItemList actionList;
	protected ListBox tabBar;
	Vector[] itemLists;
	Timeout timer = new Timeout();
	protected int defaultColor = CommonUtil.baseSalt;

	/**
	 * Re-renders the remembered item, with no owner at offsets 8,9, only when slot equals its id
	 * (slotX, or slotY when slotX is 0) and the list's frame is not positive; this is the same id
	 * used to look up and request the item text at the end of showItemDetails.
	 */
	public static void scrollDownBy(int slot) {
		if (activeList != null && activeItem != null && 
				activeList.getFrame() <= 0){
			int code = activeItem.slotX != 0 ? activeItem.slotX : activeItem.slotY;
			if (slot == code)
				showItem(activeList, activeItem, null);
		}
	}

	/**
	 * Skips null and non-craftable items; nextFrame is called before rendering, and getFrame is
	 * what showItemDetails uses to choose between stat rows and text rows.
	 */
	public static void showItemAt(ItemList list, Item item, int x, int y) {
		if (item != null && item.isCraftable()){
			list.nextFrame();
			showItemDetails(list, item, null, x, y);
		}
	}

	// item detail popup
	public static void showItem(ItemList list, Item item, CtrlContainer owner) {
		showItemDetails(list, item, owner, 8, 9);
	}

	/**
	 * Clears the list first, so each call replaces its rows; a null item leaves the list empty but
	 * still becomes the active item.
	 */
	public static void showItemDetails(ItemList list, Item item, CtrlContainer owner, int x, int y) {
		list.clear();
		if (owner != null)
			owner.setHint("");
		activeList = list;
		activeItem = item;
		if (item != null){
			if (owner != null){
				// The hint on panel 31 changes only when an owner is given; a missing panel is
				// skipped.
				TabbedPartyMenu tabMenu = (TabbedPartyMenu)UiManager.getInstance().findByCode(31);
				if (item.isCraftable()){
					if (tabMenu != null)
						tabMenu.setHint("*\u952e\u6216\u70b9\u51fb\u5207\u6362\u4fe1\u606f");
				} else if (tabMenu != null){
					tabMenu.setHint("");
				}
			}
			// Stat view needs a positive frame and a craftable item, which is then cast to
			// Equipment.
			if (list.getFrame() > 0 && item.isCraftable()){
				Equipment equip = (Equipment)item;
				StringBuffer buffer = new StringBuffer();
				for (byte attrIdx = 0; attrIdx < 8; attrIdx++) {
					int attrValue = equip.getAttribute(attrIdx);
					if (attrValue > 0){
						buffer.append(GameConstants.combatStatNames[attrIdx]);
						buffer.append(":");
						buffer.append(attrValue);
						list.addRow(buffer.toString(), x, y);
						buffer.setLength(0);
					}
				}
				// Base and bonus are printed only when non-zero: base 12 with bonus 3 gives the
				// label then 12+3, base 0 with bonus 5 gives the label then +5.
				for (byte groupIdx = 0; groupIdx < 5; groupIdx++) {
					int baseValue = equip.getBaseStat(groupIdx);
					int bonusValue = equip.getBonusStat(groupIdx);
					if (baseValue != 0 || bonusValue != 0){
						buffer.append(GameConstants.statLabelsColon[groupIdx]);
						if (baseValue != 0)
							buffer.append(baseValue);
						if (bonusValue != 0) {
							buffer.append("+");
							buffer.append(bonusValue);
						}
						list.addRow(buffer.toString(), x, y);
						buffer.setLength(0);
					}
				}
			} else {
				StringBuffer buffer = new StringBuffer();
				// Usable items are cast to Equipment to get their display name.
				if (item.isUsable()){
					list.addRow(((Equipment)item).getDisplayName(), x, y);
					if (item.getMaxStack() > 0){
						buffer.append("\u54c1\u8d28:");
						buffer.append(item.getSubtitle());
						list.addRow(buffer.toString(), x, y);
						buffer.setLength(0);
					}
				} else
					list.addTextRow(item.getTitle());
				if (item.hasItemFlag(8)){
					// timed item: remaining time, or expired
					if (item.durability >= 0){
						buffer.setLength(0);
						// durability is treated as minutes: 30 gives 1800 seconds, and 600 seconds
						// after startTime formatHoursMinutes receives 1200. Zero takes the other
						// branch, and a negative value adds no row.
						if (item.durability > 0){
							buffer.append("*3");
							buffer.append("\u6301\u7eed\u65f6\u95f4");
							buffer.append(":");
							buffer.append(CommonUtil.formatHoursMinutes((int)((item.durability * 60) - ((System.currentTimeMillis() - item.startTime) / 1000L))));
							list.addRow(buffer.toString(), x, y);
						} else {
							buffer.append("*2");
							buffer.append("\u5df2\u8fc7\u671f");
							list.addRow(buffer.toString(), x, y);
						}
					}
					buffer.setLength(0);
				}
				// Flags 512 and 1024 each add a requirement row, with 512 taking precedence; the
				// star and COLOR_RED marker is added when hasOddFlag() is true for 512 and false
				// for 1024.
				if (item.hasFlag(512)){
					buffer.append("\u6027\u522b\u9700\u6c42:");
					if (PlayerActor.getInstance().hasOddFlag()){
						buffer.append("*");
						buffer.append(GameConstants.COLOR_RED);
					}
					buffer.append("\u7537");
					list.addRow(buffer.toString(), x, y);
					buffer.setLength(0);
				} else if (item.hasFlag(1024)){
					buffer.append("\u6027\u522b\u9700\u6c42:");
					if (!PlayerActor.getInstance().hasOddFlag()){
						buffer.append("*");
						buffer.append(GameConstants.COLOR_RED);
					}
					buffer.append("\u5973");
					list.addRow(buffer.toString(), x, y);
					buffer.setLength(0);
				}
				// For stacking items the level text is joined to the previous row instead of
				// getting its own row.
				String levelText = item.getLevelText(PlayerActor.getInstance().getLevel());
				if (levelText != null){
					if (item.getMaxStack() > 0)
						list.appendToLast(levelText);
					else
						list.addRow(levelText, x, y);
				}
				int itemId = item.slotX != 0 ? item.slotX : item.slotY;
				String itemText = ItemBook.getText(itemId);
				// Without cached text, a 1009 packet carrying the id is sent and no text rows are
				// added; scrollDownBy can render the item again later.
				if (itemText == null)
					PacketHelper.sendPacket(1009, (short)82, itemId);
				else
					list.addSplitRows(itemText, x, y);
			}
		}
	}

	private int tabIndex() {
		return tabBar == null ? 0 : tabBar.getCursor();
	}

	/**
	 * Despite its name, this sets up the tab bar. mainList must already be assigned, since the tab
	 * bar is added to it. With ctrlId 0 and no tab bar, itemLists gets one slot, which tabIndex()
	 * 0 then uses.
	 */
	protected void handleKeyEvent(int ctrlId) {
		if (ctrlId != 0) {
			tabBar = (ListBox)findCtrl(ctrlId);
			tabBar.setRenderMode(3, 3);
			mainList.addList(tabBar);
			tabBar.addStyle(8388752);
			tabBar.setSelectIcons(new Sprite(1111638, 1), new Sprite(1111238, 1));
			for (int i = 0; i < tabBar.getItemCount(); i++)
				loadControls(i + 10, tabBar);
			tabBar.addStyle(524288);
		}
		itemLists = new Vector[tabBar == null ? 1 : tabBar.getItemCount()];
	}

	// create tab model
	protected final void loadControls(int mainListId, int subListId, int tabListId, int subListOptionalId) {
		// Must run before the other methods here: mainList is assigned before handleKeyEvent uses
		// it, and actionList and selection are set as well. A zero subListOptionalId leaves
		// subList null.
		mainList = (ItemList)findCtrl(mainListId);
		actionList = (ItemList)findCtrl(subListId);
		handleKeyEvent(tabListId);
		mainList.addStyle(49154);
		actionList.addStyle(524298);
		actionList.initTimers();
		if (subListOptionalId != 0){
			subList = (ItemList)findCtrl(subListOptionalId);
			subList.setDefaultColors();
			subList.addStyle(2);
		}
		loadControls(7, actionList);
		selection = mainList.getScroller();
	}

	/**
	 * Stores items only for tabs 0 to 2; calls made while a later tab is selected are ignored.
	 */
	protected final void setTabItems(Vector vector) {
		if (tabIndex() < 3){
			itemLists[tabIndex()] = vector;
		}
	}

	protected void onItemSelected(Item item) {
	}

	@Override
	protected void onEvent(UiComponent ctrl) {
		// Detail list events go through showItemAt, so only craftable items react, rendered at
		// offset 0,0.
		if (actionList == ctrl){
			Item item = visibleTop();
			showItemAt(actionList, item, 0, 0);
		} else if (tabBar == ctrl){
			// savedIndex is not updated when the selected tab's label equals that literal, so
			// refreshTabs later returns to the last other tab.
			if (!tabBar.getSelectedItem().equals("\u4ed3\u5e93"))
				savedIndex = tabBar.getCursor();
			tabBar.setFocus(tabBar.getCursor());
			tabBar.getSelectedItem().equals("\u4ed3\u5e93");
			// scrollBarHeight appends, so both lists are cleared first; timer.start(1) lets the
			// next expired tick render the new selection.
			mainList.clear();
			if (actionList != null)
				actionList.clear();
			scrollBarHeight();
			timer.start(1);
		}
	}

	@Override
	protected void onCtrlAdded(UiComponent ctrl) {
		if (mainList == ctrl) {
			Item item = visibleTop();
			if (item != null)
				onItemSelected(item);
		}
	}

	@Override
	protected final void onCtrlFocus(UiComponent ctrl) {
		// Each focus move clears the details and calls start(200) again, so details render only
		// once focus rests.
		if (mainList == ctrl){
			actionList.clear();
			timer.start(200);
		}
	}

	@Override
	public final void onTick() {
		// Stopping before onSelectAction means each start produces a single render.
		if (timer.isRunning() && timer.isExpired()) {
			timer.stop();
			onSelectAction();
		}
	}

	/**
	 * Returns null when the tab has no vector or the selection is past its end, for example
	 * selection 5 in a 5-item tab.
	 */
	protected final Item visibleTop() {
		Vector vector = visibleBottom();
		Item item;
		if (vector == null){
			item = null;
		} else {
			int selected = mainList.getSelected();
			item = selected >= vector.size() ? null : (Item)vector.elementAt(selected);
		}
		return item;
	}

	/**
	 * Tabs above 3 have no vector.
	 */
	protected final Vector visibleBottom() {
		return tabIndex() > 3 ? null : itemLists[tabIndex()];
	}

	protected final void topFocusCtrl() {
		mainList.clear();
		scrollBarHeight();
		mainList.normalizeSelection();
		timer.start(1);
	}

	protected final void prepareScroll() {
		timer.start(1);
	}

	/**
	 * Adds one row per item, the title followed by the stack text. Rows are appended, not
	 * replaced.
	 */
	protected void scrollBarHeight() {
		Vector vector = visibleBottom();
		if (vector != null){
			int size = vector.size();
			for (int i = 0; i < size; i++) {
				Item item = (Item)vector.elementAt(i);
				mainList.addTextRow(item.getTitle() + item.getStackText());
			}
		}
	}

	/**
	 * Restores the tab saved in onEvent before refilling the list.
	 */
	protected final void refreshTabs() {
		tabBar.setFocus(savedIndex);
		tabBar.setCursor(savedIndex);
		scrollBarHeight();
		timer.start(1);
	}

	protected final void refreshList() {
		scrollBarHeight();
	}

	/**
	 * The default timer action renders the current item with this panel as owner, which also
	 * updates the hint.
	 */
	protected void onSelectAction() {
		Item item = visibleTop();
		showItem(actionList, item, this);
	}
	
}
