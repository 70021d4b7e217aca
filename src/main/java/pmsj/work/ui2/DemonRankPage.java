/*
 * Shows the demon ranking as a paged list and lets the player view a boss or walk to it.
 * requestPage asks for a page using the list scroller's page count and step. onPacket merges the
 * returned records into entries by id and adds a coloured row for each new one. onCtrlRemoved asks
 * for more when the scroller reports the slot after the loaded records as visible. Rows are added
 * only for records appended to entries, so the selected index lines up with both.
 */
package pmsj.work.ui2;

import app.net.Record;
import java.util.Vector;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class DemonRankPage extends CtrlContainer{
	private ItemList infoForm;
	private ItemList rankList;
	private StringBuffer lineBuilder;
	private ScrollModel selector;
	/**
	 * onEvent matches the literal 301002, so changing listId also means changing that case.
	 */
	private final int infoId = 301003;
	private final int listId = 301002;
	private Vector entries;
	private final byte codeZero = 0;
	private final byte codeOne = 1;
	private final byte codeTwo = 2;
	private final byte codeThree = 3;
	private final byte codeFour = 4;
	private final byte codeFive = 5;
	private final byte codeSix = 6;
	/**
	 * Cached once; its level is read when each packet arrives, so colours reflect the level at
	 * that time.
	 */
	private PlayerActor player;

	public DemonRankPage() {
		this.entries = new Vector(5);
		this.player = PlayerActor.getInstance();
	}
	
	private void requestPage() {
		PacketHelper.sendPacket(1072, (byte)0, (byte)this.selector.getPageCount(), (byte)this.selector.getStep());
		GameScreen.beginLoading(true, false);
	}
	
	@Override
	public final void onInputPopupShown() {
		// The status text explains the four name colours onPacket picks from the level gap.
		UiManager.getInstance().setStatusText("*4【封魔榜】_*9【*1灰黑色BOSS*9】：_*9表示人物等级超出该怪物10级以上。_*9【*3草绿色BOSS*9】：_*9表示人物等级超出该怪物0~10级。_*9【*6深黄色BOSS*9】：_*9表示人物等级低于该怪物0~5级。_*9【*2红色BOSS*9】：_*9表示人物等级低于该怪物5级以上。");
	}

	/**
	 * 索引0编号
	 * 1名字
	 * 2等级
	 * 3拥有者
	 * 4mapId
	 * 5mapX
	 * 6mapY
	 */
	@Override
	public final void onPacket(PacketHelper packet) {
		short total = packet.getShortAt(1);
		byte len = packet.getByteAt(2);
		// Style 8 is added when the number of records in this packet equals the reported total.
		if (len == total) {
			this.rankList.addStyle(8);
		}
		int entryLen;
		if(len > 0) {
			// Entries after the first three are split evenly; 23 entries and 4 records give (23 -
			// 3) / 4 = 5 each, with record i starting at 3 + 5i.
			entryLen = (packet.entries.size() - 3) / len;
		} else {
			entryLen = 0;
		}
		for(int i = 0; i < len; ++i) {
			Record record = packet.getItemArray(entryLen, i * entryLen + 3);
			int id = record.getInt(0);
			int j ;
			int index = -1;
			// Searching by id keeps a record received twice, such as from a repeated page request,
			// from getting a second row.
			for (j = 0; j < this.entries.size(); j++) {
				// 判断是不是已经在记录里
				if (id == ((Record)this.entries.elementAt(j)).getInt(0)) {
					index = j;
					break;
				}
			}
			// 如果不在就添加
			if (-1 == index) {
				this.entries.addElement(record);
				if(this.lineBuilder == null) {
					this.lineBuilder = new StringBuffer();
				}
				this.lineBuilder.setLength(0);
				int levelGap = this.player.getLevel() - record.getInt(2);
				// 根据等级来区分boss类型
				if(levelGap > 10) {
					this.lineBuilder.append("*1");
				} else if(levelGap > 0 && levelGap <= 10) {
					this.lineBuilder.append("*3");
				} else if(levelGap <= 0 && levelGap > -5) {
					this.lineBuilder.append("*6");
				} else {
					this.lineBuilder.append("*2");
				}
				
				this.lineBuilder.append(record.getString(1));
				this.rankList.addTextRow(this.lineBuilder.toString());
				this.lineBuilder.setLength(0);
				this.lineBuilder.append(record.getString(3));
				this.rankList.appendToLast(this.lineBuilder.toString());
			}
		}
		// 最大的封魔榜数量
		this.selector.setUpper(total);
		GameScreen.beginLoading(false, false);

	}

	@Override
	protected final void onEvent(UiComponent event) {
		switch(event.groupId) {
		case 301002:
			if(this.rankList.getSelected() < this.entries.size()) {
				String[] options = new String[]{"查看目标", "自动寻路"};
				UiManager.getInstance().showTipPanelDefault(options, this);
			}
			return;
		default:
			return;
		}
	}

	@Override
	public final boolean onMenuSelect(String command) {
		// 选择列表
		if(this.rankList.getSelected() < this.entries.size()) {
			Record record = (Record)this.entries.elementAt(this.rankList.getSelected());
			if(command.equals("查看目标")) {
				//封魔查看
				UiManager.getInstance().getPanel(333);
				PacketHelper.sendPacket(1072, (byte)1, record.getInt(0));
			} else if(command.equals("自动寻路")) {
				if(!PlayerActor.getInstance().canMove2()) {
					UiManager.getInstance().createTextPanel("当前状态下不可移动。");
					return true;
				}

				int selected;
				// Fields 4, 5 and 6 of the target hold map id and cell, used as in the boss page's
				// move button.
				if((selected = this.rankList.getSelected()) < this.entries.size()) {
					Record target = (Record)this.entries.elementAt(selected);
					this.closeCurrent();
					if(target.getInt(4) == TileMap.getInstance().getStartX()) {
						PlayerActor.getInstance().moveTo2(target.getInt(5), target.getInt(6), true);
						return true;
					}

					GameScreen.beginLoading(true, false);
					PacketHelper.sendPacket(1145, (byte)0, target.getInt(4), (byte)target.getInt(5), (byte)target.getInt(6));
				}
			}
		}

		return true;
	}

	@Override
	protected final void onInit() {
		this.setTitle("封魔榜");
		this.rankList = (ItemList)this.findCtrl(listId);
		this.rankList.addStyle(3);
		this.infoForm = (ItemList)this.findCtrl(infoId);
		// Leaves the same margin on the right as the list header's left offset.
		this.infoForm.width = this.width - this.infoForm.posX * 2;
		// 列表头
		this.infoForm.addTextRow("BOSS");
		this.infoForm.appendToLast("封魔英雄");
		this.selector = this.rankList.getScroller();
		// The first page is requested as soon as the page opens.
		this.requestPage();
		this.showInputPopup();
	}

	// 列表翻到未加载的位置时请求下一页
	@Override
	protected final void onCtrlRemoved(UiComponent List) {
		if(this.rankList == List && this.selector.isVisible(this.entries.size())) {
			this.requestPage();
		}
	}

}
