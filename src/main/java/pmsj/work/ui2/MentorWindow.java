/*
 * Lists the player's master in one list and disciples in another, and keeps both in step with
 * replies on message 1082. onInit styles the headers and tabs and sends request 0. Replies of type
 * 0 load records, type 1 replaces one record and type 2 removes one, each repainting the affected
 * list. Each record is a Value array read by fixed indexes for id, name, level, online status and
 * relation. Clicking a row opens a four-item menu, and onMenuSelect either acts at once or opens a
 * confirm dialog. The dialog's code, back in onDialogResult, selects the request sent for the
 * master or the selected disciple.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import app.net.Value;
import java.util.Vector;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.PlayerActor;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * 师徒面板
 */
public final class MentorWindow extends CtrlContainer
{

	/**
	 * 用于显示师傅信息
	 */
	private ItemList masterList;

	/**
	 * 用于显示徒弟信息
	 */
	private ItemList discipleList;

	/**
	 * 关系标签
	 */
	private UiLabel relationTab;

	private int capacity;

	/**
	 * 师傅的数据记录
	 */
	private Value[] masterRecord;

	/**
	 * 徒弟关系元组的集合
	 */
	private Vector discipleRecords = new Vector();

	/**
	 * These ids are used with findCtrl, while onEvent and onMenuSelect compare against the literal
	 * values 607003, 607004, 607016 and 607017 directly.
	 */
	private final int masterFieldsId = 607001;

	private final int masterTableId = 607002;

	/**
	 * 徒弟头部标签id
	 */
	private final int discipleTableId = 607009;

	/**
	 * 徒弟标签id
	 */
	private final int discipleFieldsId = 607008;

	/**
	 * 关系信息标签id
	 */
	private final int relationBaseId = 607003;

	/**
	 * 师傅信息标签id
	 */
	private final int masterRowId = 607016;

	/**
	 * 徒弟信息标签id
	 */
	private final int discipleRowId = 607017;

	/**
	 * 各头部标签的标签id
	 */
	private final int headerBaseId = 607010;

	private PlayerActor player = PlayerActor.getInstance();

	/**
	 * 最低等级
	 */
	private final int minLevel = 30;

	private final int typeNone = 0;

	private final int typeMaster = 1;

	private final int typeDisciple = 2;

	/**
	 * 离师请求数据
	 */
	private byte leaveCode = 0;

	/**
	 * 出师请求数据
	 */
	private byte graduateCode = 1;

	/**
	 * 逐徒请求数据
	 */
	private byte expelCode = 2;

	/**
	 * 传功请求数据
	 */
	private byte transferCode = 3;

	/**
	 * 状态字符
	 */
	private String[] statusLabels =
	{
		"离线",
		"在线"
	};

	/**
	 * ID下标
	 */
	private final byte idIndex = 0;

	/**
	 * 名字下标
	 */
	private final byte nameIndex = 1;

	/**
	 * 等级下标
	 */
	private final byte levelIndex = 2;

	/**
	 * 在线状态下标
	 */
	private final byte statusIndex = 3;

	/**
	 * 关系下标
	 */
	private final byte relationIndex = 4;

	/**
	 * 师傅状态
	 */
	private final byte masterRelation = 1;

	/**
	 * 徒弟状态
	 */
	private final byte discipleRelation = 2;

	public MentorWindow()
	{
	}

	/**
	 * 通过ID，得到徒弟记录的下标
	 */
	private byte findDiscipleIndex(int id)
	{
		int i;
		// Linear scan that compares the id held in element 0 of each stored record, returning -1
		// when none matches.
		for(byte index = 0; (i = discipleRecords.size()) > index; index++)
		{
			if(id == ((Value[])discipleRecords.elementAt(index))[0].intValue())
			{
				return index;
			}
		}
		return -1;
	}

	/**
	 * 填充列表
	 * 
	 * @param record
	 *            元素
	 * @param list
	 *            列表
	 */
	private void fillRow(Value[] record, ItemList list)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.setLength(0);

		// Any status other than 1 counts as offline and gets style 1, while online gets style 0.
		// The digit after "*" prefixes every cell of the row.
		boolean isOffline = record[statusIndex].intValue() != 1;
		int style = isOffline ? 1 : 0;

		// The name opens a new row, the level is added centred and the status label is appended
		// last, so these calls must run in this order. Status must be 0 or 1 because it indexes
		// statusLabels.
		buffer.append("*").append(style).append(record[nameIndex].toString());
		list.addTextRow(buffer.toString());

		buffer.setLength(0);
		buffer.append("*").append(style).append(record[levelIndex].intValue());
		list.setCentered(buffer.toString());

		buffer.setLength(0);
		list.appendToLast(buffer.append("*").append(style)
				.append(statusLabels[record[statusIndex].intValue()]).toString());
	}

	/**
	 * 刷新师傅信息
	 */
	private void visibleTop()
	{
		// The list is reset even when there is no master, so a null or empty record leaves it
		// blank.
		masterList.reset();

		if((masterRecord == null) || (masterRecord.length == 0))
		{
			return;
		}

		fillRow(masterRecord, masterList);
	}

	/**
	 * 当收到徒弟信息变化，重新显示这个信息
	 */
	private void visibleBottom()
	{
		int i;
		StringBuffer buffer = new StringBuffer();

		// This method does not clear discipleList, so callers clear it first. Every stored record
		// is then re-added in vector order.
		for(i = 0; i < discipleRecords.size(); i++)
		{
			buffer.setLength(0);
			fillRow((Value[])discipleRecords.elementAt(i), discipleList);
		}
	}

	@Override
	public final void onInputPopupShown()
	{
		UiManager.getInstance()
				.setStatusText(
						"*7【师徒基本信息】_*5我的师傅：_*9显示师傅的信息，点击师傅后，可以进行【查看】，【私聊】，【出师】，【离师】等操作。"
								+ "_*4出师:*9只有等级大于*330级*9后才可以出师。_*4离师:*9对师傅不满的徒弟，可以选择离师来强制解除师徒关系，"
								+ "执行此操作后，在*372小时*9内无法再次拜师。_*5我的徒弟：_*9显示徒弟的信息，点击徒弟后，可以进行【查看】，【私聊】，"
								+ "【传功】，【逐徒】等操作。_*4传功:*9师傅可以选择一个徒弟，进行传功，增加徒弟经验，加快徒弟成长。"
								+ "传功后需要休息一阵才可继续传功，师傅的等级越高，休息的时间越短。_*4逐徒:*9师傅对徒弟不满，可以"
								+ "选择逐徒来强制解除师徒关系，执行此操作后，在*372小时*9内无法再次收徒。_*5师徒关系:_*9在这个界面可以"
								+ "查看到为师相关信息或者为徒相关信息。可以查询或领取为师奖励（为师奖励需要手动点击“为师奖励”来领取）；"
								+ "可以查询出师奖励（出师奖励只要出师后就自动获得)_ _");
	}

	@Override
	public final void onPacket(PacketHelper packet)
	{
		switch(packet.getByteAt(0))
		{
		case 0:
			// Type 0: entry 1 is the record count, and the remaining entries are split into equal
			// slices. For example, 12 entries with a count of 2 give (12 - 2) / 2 = 5 values per
			// record, starting at entries 2 and 7.
			byte count = packet.getByteAt(1);
			if(count > 0)
			{
				int index;
				int rowCount = (packet.entries.size() - 2) / count;
				for(index = 0; index < count; index++)
				{
					Value[] record = CommonUtil.getItemRange(rowCount, index
							* rowCount + 2, packet);
					// Relation 1 replaces the master. Relation 2 adds a disciple only if its id is
					// not stored yet, appending a row without clearing the list.
					if(record[relationIndex].intValue() == masterRelation)
					{
						masterRecord = record;
						visibleTop();
					}
					else if(record[relationIndex].intValue() == discipleRelation
							&& -1 == findDiscipleIndex(record[idIndex].intValue()))
					{
						fillRow(record, discipleList);
						discipleRecords.addElement(record);
					}
				}
				break;
			}
			// With a count of zero or less the method returns here, before beginLoading runs.
			return;

		case 1:
			// Type 1: entries from 2 onward form one updated record. Its id is matched against the
			// disciples first and then the master, and an unmatched record is dropped.
			Value[] record = new Value[packet.entries.size() - 2];
			for(int i1 = 0; i1 < packet.entries.size() - 2; i1++)
			{
				record[i1] = (Value)packet.entries.elementAt(i1 + 2);
			}

			byte idx = findDiscipleIndex(record[idIndex].intValue());
			if(-1 != idx)
			{
				discipleRecords.setElementAt(record, idx);
				// The disciple list is rebuilt from scratch so row order keeps matching
				// discipleRecords.
				discipleList.clear();
				visibleBottom();
			}
			else
			{
				if((masterRecord != null)
						&& (record[idIndex].intValue() == masterRecord[idIndex].intValue()))
				{
					masterRecord = record;
					visibleTop();
				}
			}
			break;

		case 2:
			// Type 2: entry 1 is the int id to remove, checked against the disciples first and
			// then the master.
			int id = packet.getIntAt(1);
			idx = findDiscipleIndex(id);
			if(-1 != idx)
			{
				discipleRecords.removeElementAt(idx);
				discipleList.clear();
				visibleBottom();
				// Runs after the rebuild, now that the list has one row fewer.
				discipleList.normalizeSelection();
			}
			else
			{
				if((masterRecord != null) && (masterRecord[idIndex].intValue() == id))
				{
					masterRecord = null;
					visibleTop();
				}
			}
			break;
		}

		// Reached for every packet type except type 0 with no records.
		GameScreen.beginLoading(false, false);
	}

	@Override
	protected final void onEvent(UiComponent event)
	{
		switch(event.groupId)
		{
		case 607003:
			// 607003 passes when any disciple is stored or the player is at least level 30.
			// getPanel(608) is called before request 10 is sent.
			boolean isDisciple = (discipleRecords.size() > 0)
					|| (PlayerActor.getInstance().getLevel() >= 30);
			if(!isDisciple)
			{
				UiManager.getInstance().createTextPanel("你还没有和其他玩家建立师徒关系！");
			}
			else
			{
				UiManager.getInstance().getPanel(608);
				PacketHelper.sendPacket(1082, (byte) 10);
			}
			break;

		case 607004:
			// 607004 requires a stored master record before it sends request 11.
			boolean isMaster = (masterRecord != null)
					&& (masterRecord.length > 0);
			if(!isMaster)
			{
				UiManager.getInstance().createTextPanel("你还没有和其他玩家建立师徒关系！");
			}
			else
			{
				UiManager.getInstance().getPanel(608);
				PacketHelper.sendPacket(1082, (byte) 11);
			}
			break;

		case 607016:
			// The master menu opens only when a master exists and the disciple selection index is
			// 0 or below.
			if((masterRecord != null) && (discipleList.getSelected() <= 0))
			{
				UiManager.getInstance().showTipPanelDefault(
						new String[]
						{
								"查看",
								"私聊",
								"出师",
								"离师"
						}, this);
			}
			break;

		case 607017:
			// The disciple menu requires the selected index to be below the number of stored
			// records.
			if(discipleList.getSelected() < discipleRecords.size())
			{
				UiManager.getInstance().showTipPanelDefault(
						new String[]
						{
								"查看",
								"私聊",
								"传功",
								"逐徒"
						}, this);
			}
			break;
		}
	}

	@Override
	public final boolean onMenuSelect(String label)
	{
		// 查看详细信息
		if(label.equals("查看"))
		{
			// The focused id tells which row the menu came from: 607016 is the master, and 607017
			// is the disciple at the list's selected index. This is why list rows and
			// discipleRecords must stay in the same order.
			if(getFocusId() == 607016)
			{
				ServerPacketHandler.sendOnlineStatus(masterRecord[idIndex]
						.intValue());
			}
			else if(getFocusId() == 607017)
			{
				ServerPacketHandler.sendOnlineStatus(((Value[]) discipleRecords
						.elementAt(discipleList.getSelected()))[idIndex].intValue());
			}
		} // 私聊
		else if(label.equals("私聊"))
		{
			ChatWindow chatWindow = (ChatWindow)UiManager.getInstance()
					.getPanel(21);
			if(getFocusId() == 607016)
			{
				chatWindow.openPrivateChat(masterRecord[nameIndex].toString());
			}
			else if(getFocusId() == 607017)
			{
				chatWindow.openPrivateChat(((Value[]) discipleRecords
						.elementAt(discipleList.getSelected()))[nameIndex]
						.toString());
			}
		} // 传功
		else if(label.equals("传功"))
		{
			// 传功 and 逐徒 act on the selected disciple, and 出师 and 离师 act on the master. Each only
			// opens a confirm window carrying its code, and the request itself is sent from
			// onDialogResult.
			int index = discipleList.getSelected();
			Value[] record = ((Value[])discipleRecords.elementAt(index));
			StringBuffer buffer = new StringBuffer("你确定要传功与")
					.append("*2").append(record[nameIndex].toString()).append(
							"*0").append("？");
			UiManager.getInstance().createWindow(buffer.toString(),
					transferCode, this);
		} // 逐徒
		else if(label.equals("逐徒"))
		{
			Value[] record = (Value[])discipleRecords.elementAt(discipleList
					.getSelected());
			StringBuffer buffer = new StringBuffer("您确定要将").append("*2")
					.append(record[nameIndex].toString()).append("*0").append(
							"逐出师门吗？");
			UiManager.getInstance().createWindow(buffer.toString(), expelCode,
					this);
		} // 出师
		else if(label.equals("出师"))
		{
			StringBuffer buffer = new StringBuffer("你确定要出师并与").append(
					"*2").append(masterRecord[nameIndex].toString()).append(
					"*0").append("脱离师徒关系？");
			UiManager.getInstance().createWindow(buffer.toString(),
					graduateCode, this);
		} // 离师
		else if(label.equals("离师"))
		{
			StringBuffer buffer = new StringBuffer("师恩深似海，你确定要脱离")
					.append("*2").append(masterRecord[nameIndex].toString())
					.append("*0").append("的门墙？");
			UiManager.getInstance().createWindow(buffer.toString(), leaveCode,
					this);
		}
		// Always returns true, which OptionPopup uses to close itself when it has not closed
		// already.
		return true;
	}

	@Override
	protected final void onInit()
	{
		addStyle2(16);
		this.addStyle2(8200);

		capacity = player.getSlotWidth((byte) 11);

		ItemList fields = (ItemList)findCtrl(masterFieldsId);
		fields.addStyle(2);

		UiLabel tab = (UiLabel)findCtrl(masterTableId);
		tab.setSprites(new Sprite(2061229, 0), new Sprite(2061029, 0));
		tab.addStyle(4096);

		Sprite spriteA = new Sprite(1341328, 0);
		Sprite spriteB = new Sprite(1341028, 0);

		String[] txts =
		{
				"为师关系",
				"为徒关系"
		};
		// Both relation tabs, 607003 and 607004, get a label and the same sprite pair, so
		// relationTab ends up holding the second tab.
		for(int i = 0; i < 2; i++)
		{
			relationTab = (UiLabel)findCtrl(relationBaseId + i);
			relationTab.setLabel(txts[i], 1, 3);
			relationTab.setSprites(spriteA, spriteB);
		}

		fields = (ItemList)findCtrl(discipleFieldsId);
		fields.addStyle(2);

		tab = (UiLabel)findCtrl(discipleTableId);
		tab.setSprites(new Sprite(2061229, 0), new Sprite(2061029, 0));
		tab.addStyle(4096);

		// Asks for the full relation list, which comes back as a type 0 reply in onPacket.
		PacketHelper.sendPacket(1082, (byte) 0);

		masterList = (ItemList)findCtrl(masterRowId);
		discipleList = (ItemList)findCtrl(discipleRowId);
		discipleList.addStyle(16384);

		String[] labelTexts =
		{
				"师傅",
				"等级",
				"状态",
				"徒弟",
				"等级",
				"状态"
		};
		// Header ids 607010 through 607015 receive the six column titles in order.
		for(int i = 0; i < labelTexts.length; i++)
		{
			((UiLabel)findCtrl(headerBaseId + i)).setLabel(labelTexts[i], 0, 2);
		}
	}

	@Override
	public final void onDialogResult(int result)
	{
		// Dialog codes map to request types on 1082. Leave (0) sends 6 and graduate (1) sends 7,
		// both with the master id. Expel (2) sends 5 and transfer (3) sends 8, both with the
		// selected disciple's id.
		if(result == leaveCode)
		{
			PacketHelper
					.sendPacket(1082, (byte) 6, masterRecord[idIndex].intValue());
		}
		else if(result == graduateCode)
		{
			PacketHelper
					.sendPacket(1082, (byte) 7, masterRecord[idIndex].intValue());
		}
		else if(result == expelCode)
		{
			PacketHelper.sendPacket(1082, (byte) 5, ((Value[]) discipleRecords
					.elementAt(discipleList.getSelected()))[idIndex].intValue());
		}
		else if(result == transferCode)
		{
			PacketHelper.sendPacket(1082, (byte) 8, ((Value[]) discipleRecords
					.elementAt(discipleList.getSelected()))[idIndex].intValue());
		}
	}

	@Override
	protected final boolean onPreKey(int key)
	{
		int targetId;

		// Keys 14 and 15 of GameConstants.keyCodes forward controls 607005 and 607006 to onEvent.
		// The method returns false in every case.
		if(key == GameConstants.keyCodes[14])
		{
			targetId = 607005;
		}
		else if(key == GameConstants.keyCodes[15])
		{
			targetId = 607006;
		}
		else
		{
			targetId = -1;
		}

		if(targetId != -1)
		{
			onEvent(findCtrl(targetId));
		}

		return false;
	}
}
