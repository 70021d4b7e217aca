/*
 * Lists the goods the player has on consignment and lets them add items or pets or withdraw listed
 * goods. onInit requests the current listing; each list packet appends 7-entry records to entries
 * and rows to itemList, and removal packets drop the record with a matching id and rebuild every
 * row. updateCapacityLabel runs after each change, showing used/capacity and passing the remaining
 * space to an open TradePanel2. Menu commands act on the record at the list's selected index, so
 * entries and itemList rows must stay in the same order.
 */
package pmsj.work.ui2;

import app.map.TileCache;
import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.IntValue;
import app.net.Record;
import java.util.Vector;
import game.work.main.PacketHelper;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * 寄售的主页面，用于下架已经寄售的物品
 * 
 */
public final class ConsignPage extends CtrlContainer{
	private ItemList itemList;
	private final int sellButtonId = 70001;
	private final int reserveId = 70002;
	private final int listId = 70003;
	private final int detailId = 70004;
	private final int totalId = 70005;
	private final int petSellButtonId = 70006;
	private final int hintId = 70007;
	private final int priceId = 70008;
	/**
	 * Set to 10 by the constructor; nothing in this class changes it.
	 */
	private byte capacity;
	private Vector entries;
	/**
	 * Record indexes matching the literals used in addEntryLine and onMenuSelect: 0 type, 1 id, 2
	 * code, 3 count, 4 price, 5 name, 6 quality.
	 */
	private final byte recType = 0;
	private final byte recId = 1;
	private final byte recCode = 2;
	private final byte recCount = 3;
	private final byte recPrice = 4;
	private final byte recName = 5;
	private final byte recQuality = 6;

	public ConsignPage() {
		capacity = 10;
		entries = new Vector();
	}
	// 一行：品质颜色、名称、数量，再追加价格
	private void addEntryLine(Record record) {
		// The slot passed to the font tag is looked up only for type 1 records; other types use 0.
		int slot = 0;
		if (1 == record.getInt(0)) {
			slot = Item.getSlot(record.getInt(2));
		}
		StringBuffer text= new StringBuffer(TextLayout.buildFontTag(0, record.getInt(6), slot, 0));
		text.append(' ');
		text.append(record.getString(5));
		int count = record.getInt(3);
		// A count of 1 or less shows just the name; a count of 5 gives the name followed by ×5.
		if(count > 1) {
			text.append('×');
			text.append(count);
		}
		this.itemList.addTextRow(text.toString());
		this.itemList.appendToLast(CommonUtil.intToString(record.getInt(4)));
	}

	private void updateCapacityLabel() {
		ItemList totalLabel = (ItemList)this.findCtrl(totalId);
		StringBuffer text = new StringBuffer();
		// When full, for example 10 used of 10, a colour prefix built from alertColor goes before
		// the numbers.
		if(this.entries.size() >= this.capacity) {
			text.append("*" + (int)GameConstants.alertColor);
		}

		text.append(this.entries.size() + "/" + this.capacity);
		totalLabel.setText("容量：" + text.toString());
		UiComponent panel;
		// Only when a panel with code 11 is open is it told the remaining space; a full list
		// passes 0.
		if((panel = UiManager.getInstance().findByCode(11)) != null) {
			((TradePanel2)panel).setCapacity(this.remainingCapacity());
		}
	}

	private int remainingCapacity() {
		return this.capacity - this.entries.size();
	}

	@Override
	public final void onPacket(PacketHelper packet) {
		switch(packet.getByteAt(0)) {
		case 7:
		case 9:
			byte count = packet.getByteAt(1);

			for(int i = 0; i < count; ++i) {
				Record record;
				// Records are 7 entries each after the type byte and count, so record i starts at
				// entry 2 + 7i; the third record starts at 16.
				this.entries.addElement(record = packet.getItemArray(7, i * 7 + 2));
				this.addEntryLine(record);
			}

			this.updateCapacityLabel();
			return;
		case 8:
		case 10:
		case 11:
		case 12:
		case 13:
		default:
			return;
		case 14:
		case 15:
			int id= packet.getIntValueAt(1);
			int size = this.entries.size();

			// Only the first record with a matching id is removed, and an unknown id changes
			// nothing; the rebuild reuses i and then returns, so the outer loop never resumes.
			for(int i = 0; i < size; ++i) {
				if(id == ((Record)this.entries.elementAt(i)).getInt(1)) {
					this.entries.removeElementAt(i);
					this.itemList.clear();
					size = this.entries.size();

					for(i = 0; i < size; ++i) {
						this.addEntryLine((Record)this.entries.elementAt(i));
					}

					// Brings the selection back into range of the shorter list.
					this.itemList.normalizeSelection();
					this.updateCapacityLabel();
					return;
				}
			}
		}

	}

	@Override
	protected final void onEvent(UiComponent component) {
		int remaining;
		switch(component.groupId) {
		case 70001:
			remaining = this.remainingCapacity();
			// The remaining space is also passed on as the picker's limit, with the message it
			// shows once that many are chosen.
			if(remaining <= 0) {
				UiManager.getInstance().createTextPanel("寄售物总数已到上限");
				return;
			} else {
				String[] options = new String[]{"寄售", "查看", "丢弃"};
				UiManager.getInstance().createListPanelWithData(this,
						ItemBook.getBag(), ItemBook.kindFour, options, 0, null,
						remaining, "可放入个数已到上限");
				return;
			}
		case 70006:
			if(this.remainingCapacity() <= 0) {
				UiManager.getInstance().createTextPanel("寄售物总数已到上限");
				return;
			} else {
				String[] options = new String[]{"寄售", "查看"};
				UiManager.getInstance().createMessagePanel(PetRegistry.pets,
						options, 0, true, false, null);
				return;
			}
		default:
			return;
		}
	}

	@Override
	public final boolean onMenuSelect(String command) {
		int selected;
		if((selected = this.itemList.getSelected()) < this.entries.size()) {
			Record record = (Record)entries.elementAt(selected);
			if(command.equals("下架")) {
				// Withdraw request carrying the record id, the record type narrowed to a byte and
				// TileMap's selected id.
				PacketHelper.sendPacket(1138, new ByteValue((byte)2),
						new IntValue(record.getInt(1)),
						new ByteValue((byte)record.getInt(0)),
						new IntValue(TileMap.getInstance().getSelectedId()));
			} else if(command.equals("查看")) {
				// Type 1 and type 3 records use different requests, type 3 also opening the info
				// panel for the id; other types do nothing.
				if(1 == record.getInt(0)) {
					PacketHelper.sendPacket(1032, (byte)9, record.getInt(1));
				} else if(3 == record.getInt(0)) {
					PacketHelper.sendPacket(1127, (byte)6, record.getInt(1));
					UiManager.openInfoPanel(record.getInt(1));
				}
			}
		}

		return true;
	}

	@Override
	protected final void onInit() {
		//建立列表
		this.itemList = (ItemList)this.findCtrl(this.listId);
		this.itemList.addStyle(3);
		this.setTitle("已寄售物品");
		// Runs before any listing arrives, so the label first shows 0/10.
		this.updateCapacityLabel();
		// Requests the listing with byte 7, the same code onPacket handles as a list packet.
		PacketHelper.sendPacket(1138, (byte)7, TileMap.getInstance().getSelectedId());
		// 添加物品按钮
		Sprite firstCap= new Sprite(1341328, 0);
		Sprite secondCap= new Sprite(1341028, 0);
		UiLabel addItemButton = (UiLabel)this.findCtrl(70001);
		addItemButton.setSprites(firstCap, secondCap);
		// 添加宠物按钮
		UiLabel addPetButton= (UiLabel)this.findCtrl(70006);
		addPetButton.setSprites(firstCap, secondCap);
		// 列表边框
		this.itemList.setGradient(TileCache.getTile(6250000), TileCache.getTile(6260000));
		this.itemList.addStyle(50176);
		addItemButton.setLabel("添加物品", 1, 2);
		addPetButton.setLabel("添加宠物", 1, 2);
		((ItemList)this.findCtrl(70007)).addStyle(2);
		ItemList header= (ItemList)this.findCtrl(70008);
		header.setCaps(new Sprite(2061229), new Sprite(2061029));
		header.setSpacing(1);
		header.drawSplitLabels(0.06D, "已寄售物品", "价格");
	}

	@Override
	protected final void onCtrlAdded(UiComponent component) {
		// Choosing a list row opens the 下架/查看 menu; onMenuSelect applies the choice to the
		// selected record.
		if(component.groupId == this.listId) {
			String[] options = new String[]{"下架", "查看"};
			UiManager.getInstance().showTipPanelDefault(options, this);
		}

	}

}
