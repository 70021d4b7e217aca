package pmsj.work.ui2;

import app.net.IntValue;
import app.net.StringParam;
import app.net.Value;
import game.work.main.GameCore;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.TeamManager;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

/**
 * Team join requests. Each entry in TeamManager.invites is a Value array of id, name, level, and a
 * school index into GameConstants.schoolNames.
 */
public final class JoinRequestPage extends CtrlContainer {
	ItemList requestList;
	ItemList nameLabel;
	final int listId = 301002;
	final int labelId = 301003;
	final byte modeSelect = 1;

	private void refreshRequests() {
		requestList.reset();
		int count = TeamManager.invites.size();
		for (int index = 0; index < count; index++) {
			Value[] is = (Value[]) TeamManager.invites
					.elementAt(index);
			requestList.addTextRow(is[1].toString());
			// The school name is placed halfway across the header width.
			requestList.appendLabel(GameConstants.sectNames[is[3].intValue()],
					(nameLabel.width * 3) / 6);
			requestList.appendToLast(is[2].toString());
		}
	}

	@Override
	final public void refreshView() {
		refreshRequests();
	}

	@Override
	final protected void onEvent(UiComponent uicomponent) {
		switch (uicomponent.groupId) {
		case 301002: {
			String[] strings = { "允许加入", "拒绝加入", "查看对方", "私       聊",
					"加为好友", "全部清空" };
			UiManager.getInstance().showTipPanelDefault(strings,
					this);
			break;
		}
		}
	}

	@Override
	final public boolean onMenuSelect(String string) {
		int i = requestList.getSelected();
		// The index is checked first, since the list can be shorter than the selection after
		// removals.
		if (i < TeamManager.invites.size()) {
			Value[] is = (Value[]) TeamManager.invites
					.elementAt(i);
			IntValue idValue = (IntValue) is[0];
			String name = ((StringParam) is[1]).toString();
			if (string.equals("允许加入")) {
				PacketHelper.sendPacket(1023, ((short) 7),
						is[0].intValue());
			} else if (string.equals("拒绝加入")) {
				// Declining also removes the entry locally and redraws the list, without waiting
				// for the server.
				PacketHelper.sendPacket(1023, ((short) 8),
						is[0].intValue());
				TeamManager.removeInvite(is[0].intValue());
				refreshRequests();
			} else if (string.equals("查看对方")) {
				ServerPacketHandler.sendOnlineStatus(
						idValue.value);
			} else if (string.equals("私       聊")) {
				((ChatWindow) UiManager.getInstance()
						.getPanel(21)).openPrivateChat(name);
			} else if (string.equals("加为好友")) {
				GameCore.addFriend(idValue.value, name);
			} else if (string.equals("全部清空")) {
				UiManager.getInstance().createWindow(
						"清空列表全部申请?", 1, this);
			}
		}
		return true;
	}

	@Override
	final protected void onInit() {
		setTitle("申请列表");
		nameLabel = (ItemList) findCtrl(301003);
		nameLabel.addTextRow("名称");
		nameLabel.setCentered("门派");
		nameLabel.appendToLast("等级");
		requestList = (ItemList) findCtrl(301002);
		requestList.addStyle(3);
		refreshRequests();
	}

	@Override
	final public void onDialogResult(int result) {
		switch (result) {
		case modeSelect: {
			// Clearing all is sent once to the server and then the local list is emptied as well.
			PacketHelper.sendPacket(1023, (short) 9);
			TeamManager.invites.removeAllElements();
			requestList.reset();
		}
			break;
		}
	}
}
