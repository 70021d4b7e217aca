/*
 * Shows one boss's details and a list of records from a single server packet, and lets the player
 * walk to the boss's map cell or act on a listed entry. onPacket writes name, level and location
 * rows into the location box and keeps the map id and cell in mapId, mapX and mapY. It then passes
 * the packet to loadBosses, which slices the remaining entries into records and calls refreshView
 * to add them as list rows. The move button reads the stored map fields, so it depends on a packet
 * having arrived first. The list and its menu share the bosses vector by selected index.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import app.net.Value;
import java.util.Vector;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class BossInfoPage extends CtrlContainer {
	private ItemList bossList;
	private int mapId;
	private int mapX;
	private int mapY;
	private ItemList infoForm;
	private ItemList locationLabel;
	/**
	 * Control ids looked up in onInit; onEvent matches the literals 333001 and 333004, so changing
	 * moveButtonId or listId also means changing those cases.
	 */
	protected final int infoFormId = 333003;
	protected final int listId = 333004;
	protected final int locFormId = 333002;
	protected final int moveButtonId = 333001;

	/**
	 * Each element is a Value[] record: index 0 id, 1 name, 2 level, 3 sect index into
	 * GameConstants.sectNames.
	 */
	private Vector bosses = new Vector();
	private final byte codeZero = 0;
	private final byte codeOne = 1;
	private final byte codeTwo = 2;
	private final byte codeThree = 3;
	private final byte codeFour = 4;
	private final byte codeFive = 5;
	private final byte codeSix = 6;
	private final byte codeSeven = 7;
	private final byte codeEight = 8;
	private final byte codeNine = 9;
	private final byte colId = 0;
	private final byte colName = 1;
	private final byte colLevel = 2;
	private final byte colSect = 3;

	/** 数据包：2名称 3等级 5出没地图名 6地图编号 7坐标X 8坐标Y 9记录数，
	之后每条记录依次为编号、名字、等级、门派
	**/
	private void loadBosses(PacketHelper packet) {
		byte bossNum = packet.getByteAt(9);
		// A zero or negative count adds nothing and skips the refresh.
		if(bossNum > 0) {
			// All entries after the first ten are split evenly among the records; e.g. 22 entries
			// and 3 records give (22 - 10) / 3 = 4, so record i starts at entry 10 + 4i; integer
			// division drops any leftover entries.
			int itemSize = (packet.entries.size() - 10) / bossNum;
			for(int i = 0; i < bossNum; ++i) {
				Value[] record = CommonUtil.getItemRange(itemSize, i * itemSize + 10, packet);
				this.bosses.addElement(record);
			}
			this.refreshView();
		}
	}
	
	@Override
	public final void onPacket(PacketHelper packet) {
		GameScreen.beginLoading(false, false);
		StringBuffer builder = new StringBuffer();
		builder.append("名称：");
		builder.append(packet.getStringAt(2));
		this.locationLabel.addTextRow(builder.toString());
		builder.setLength(0);
		builder.append("等级：");
		builder.append(packet.getShortAt(3));
		this.locationLabel.addTextRow(builder.toString());
		builder.setLength(0);
		// Kept for the move button: mapId decides between walking on this map and requesting a map
		// change, and mapX and mapY are the target cell.
		this.mapId = packet.getIntAt(6);
		this.mapX = packet.getIntAt(7);
		this.mapY = packet.getIntAt(8);
		this.locationLabel.addTextRow("出没地点：");
		// The builder was emptied above, so this row is the map name followed by the cell, such as
		// a name then (12,30).
		StringBuffer location = builder.append(packet.getStringAt(5));
		builder = location.append('(').append(this.mapX).append(',').append(this.mapY).append(')');
		this.locationLabel.addTextRow(builder.toString());
		// 读取列表记录
		this.loadBosses(packet);
	}

	@Override
	public final void refreshView() {
		for(int i = 0; i < this.bosses.size(); ++i) {
			Value[] record = (Value[])this.bosses.elementAt(i);
			// One row per record: name as text, level centered, sect name appended; record[3] must
			// be a valid sectNames index.
			this.bossList.addTextRow(record[1].toString());
			this.bossList.setCentered(record[2].toString());
			this.bossList.appendToLast(GameConstants.sectNames[record[3].intValue()]);
		}
	}
	
	@Override
	protected final void onEvent(UiComponent event) {
		switch(event.groupId) {
		case 333001:
			// 寻路到boss出没地点
			// 判断能否寻路
			if(!PlayerActor.getInstance().canMove2()) {
				UiManager.getInstance().createTextPanel("当前状态下不可移动。");
				return;
			}
			// 是否是当前地图
			this.closeCurrent();
			UiManager.getInstance().getPanel(332);
			// A match with the current map walks straight to the cell; otherwise a request with
			// the map id and both coordinates narrowed to bytes is sent while loading is shown.
			if(this.mapId == TileMap.getInstance().getStartX()) {
				PlayerActor.getInstance().moveTo2(this.mapX, this.mapY, true);
				return;
			}
			GameScreen.beginLoading(true, false);
			PacketHelper.sendPacket(1145, (byte)0, this.mapId, (byte)this.mapX, (byte)this.mapY);
			return;
		case 333004:
			// The menu opens only for a selection inside the stored records whose id differs from
			// the player's own typeId, so the player's own row gets no menu.
			if(this.bossList.getSelected() < this.bosses.size()
					&& ((Value[])this.bosses.elementAt(this.bossList.getSelected()))[0].intValue() != PlayerActor.getInstance().getTypeId()) {
				String[] options = new String[] {"查看", "加友", "私聊"};
				UiManager.getInstance().showTipPanelDefault(options, this);
			}
			return;
		default:
			return;
		}
	}

	@Override
	public final boolean onMenuSelect(String command) {
		int selected;
		// A selection past the stored records does nothing; true is returned for every command.
		if((selected = this.bossList.getSelected()) < this.bosses.size()) {
			Value[] record = (Value[])this.bosses.elementAt(selected);
			if(command.equals("查看")) {
				ServerPacketHandler.sendOnlineStatus(record[0].intValue());
			} else if(command.equals("加友")) {
				GameCore.addFriend(0, record[1].toString());
			} else if(command.equals("私聊")) {
				((ChatWindow)UiManager.getInstance().getPanel(21))
					.openPrivateChat(record[1].toString());
			}
		}
		return true;
	}

	@Override
	protected final void onInit() {
		this.setTitle("BOSS信息");
		this.infoForm = (ItemList)this.findCtrl(infoFormId);
		this.infoForm.addTextRow("封魔英雄");
		this.infoForm.setCentered("等级");
		this.infoForm.appendToLast("门派");
		this.bossList = (ItemList)this.findCtrl(listId);
		this.bossList.addStyle(2);
		this.locationLabel = (ItemList)this.findCtrl(locFormId);
		this.locationLabel.addStyle(2);
		this.locationLabel.removeStyle(262144);
		// Page 333 (shared with 338, 397 and 421) gives the location box less than four rows; it
		// holds 名称, 等级, 出没地点： and the map with its cell (rows and a 3 px frame above and
		// below); the header and the list move down by what it gains, and the page grows by it.
		final int gain = 4 * GameConstants.itemHeight + 6 - this.locationLabel.height;
		this.locationLabel.setHeight(this.locationLabel.height + gain);
		this.infoForm.posY = (short)(this.infoForm.posY + gain);
		this.bossList.posY = (short)(this.bossList.posY + gain);
		this.setHeight(this.height + gain);
		this.locationLabel.initTimers();
		this.setFocusById(moveButtonId);
	}

	public BossInfoPage() {
	}
}
