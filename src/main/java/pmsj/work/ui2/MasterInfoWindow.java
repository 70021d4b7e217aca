/*
 * Shows a single reward text block and, depending on each server reply, reveals one of two reward
 * buttons. onInit looks up the controls, hides both buttons and the hint, sizes the reward list to
 * sit under the buttons, and then calls showInputPopup. onInputPopupShown writes the help text to
 * the status line. Pressing either button sends request 12 or 13 on message 1082, and each reply
 * replaces the list content.
 */
package pmsj.work.ui2;

import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * 为师信息面板
 */
public final class MasterInfoWindow extends CtrlContainer
{

	private UiLabel graduateRewardButton;

	private ItemList rewardList;

	private UiLabel masterRewardButton;

	private final int masterRewardButtonId = 104001;

	private final int graduateRewardButtonId = 104002;

	/**
	 * 奖励列表框的ID
	 */
	private final int rewardListId = 104003;

	private final int rewardHintId = 104004;

	public MasterInfoWindow()
	{
	}

	@Override
	public final void onInputPopupShown()
	{
		UiManager
				.getInstance()
				.setStatusText(
						"*7【为师信息】_*5为师奖励：_*9徒弟出师后，作为导师也会有相应的奖励。点击*3为师奖励*9可以查询/领取当前所有的为师奖励。"
								+ "_*7【为徒信息】_*5出师奖励：_*930级后的徒弟可以出师，出师后，会自动获得大量*3经验*9和*3福缘*9的奖励，"
								+ "出师前可以点击*3出师奖励*9，查询看看当前出师，可以获得的奖励的具体数值。");
	}

	@Override
	public final void onPacket(PacketHelper packet)
	{
		// The list is reset before the string at entry 1 is added, so only the latest reply's text
		// stays.
		rewardList.reset();
		rewardList.addIfFits(packet.getStringAt(1));

		// Entry 0 picks the button to reveal: 10 shows the master reward button and 11 the
		// graduate one. Any other value reveals neither, and no reply hides a button once it is
		// shown.
		switch(packet.getByteAt(0))
		{
		case 10:
			masterRewardButton.setVisible(true);
			break;

		case 11:
			graduateRewardButton.setVisible(true);
			break;
		}
	}

	@Override
	protected final void onEvent(UiComponent comp)
	{
		switch(comp.groupId)
		{
		case 104001:
			PacketHelper.sendPacket(1082, (byte) 12);
			break;

		case 104002:
			PacketHelper.sendPacket(1082, (byte) 13);
			break;
		}
	}

	@Override
	protected final void onInit()
	{
		this.rewardList = (ItemList)this.findCtrl(104003);

		this.findCtrl(104004).setVisible(false);

		masterRewardButton = (UiLabel)this.findCtrl(masterRewardButtonId);
		masterRewardButton.setText("为师奖励");
		masterRewardButton.setVisible(false);

		graduateRewardButton = (UiLabel)this.findCtrl(graduateRewardButtonId);
		graduateRewardButton.setText("出师奖励");
		graduateRewardButton.setVisible(false);

		// The list starts 2 pixels below the graduate button, and its height leaves 235 pixels
		// free under it. For example, a 640-high screen with posY 100 gives 640 - 100 - 235 = 305.
		rewardList.posY = (short) (graduateRewardButton.getBottomBound() + 2);
		rewardList.setHeight(GameScreen.screenHeight - this.rewardList.posY
				- 35 - 200);

		this.showInputPopup();
	}
}
