/*
 * Shows the number of auto-battle rounds left, read from AutoBattleState, and offers buttons that
 * open other panels, turn auto mode off or close the panel.
 */
package pmsj.work.ui2;

import game.work.main.AutoBattleState;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

/**
 * 自动战斗
 * 
 */
public final class RoundPanel extends CtrlContainer {

	final int panelId = 108002, itemsButtonId = 108003,
			endTurnButtonId = 108004, timeoutId = 108005, roundLabelId = 108006,
			menuId = 108009, infoButtonId = 108007;

	/**
	 * Builds the text from marker codes; *2 is used at 3 or fewer rounds and *3 otherwise, so 5
	 * rounds gives "*9剩*35*9回合".
	 */
	@Override
	public final void refreshView() {
		final ItemList roundLabel = (ItemList) findCtrl(roundLabelId);
		final int remaining = AutoBattleState.getInstance().getRemaining();
		final StringBuffer buffer = new StringBuffer();
		buffer.append("*9");
		buffer.append("剩");
		if (remaining <= 3) {
			buffer.append("*2");
		} else {
			buffer.append("*3");
		}
		roundLabel.setText(buffer.append(remaining).append("*9").append("回合").toString());
	}

	@Override
	protected final void onEvent(final UiComponent event) {
		switch (event.groupId) {
			case itemsButtonId: {
				// Opens panel 107, the code ItemPickPanel checks for the settings panel.
				UiManager.getInstance().getPanel(107);
				break;
			}
			case infoButtonId: {
				UiManager.getInstance().getPanel(21);
				break;
			}
			case endTurnButtonId: {
				// Ending turns auto mode off before closing; a timeout only closes the panel and
				// leaves the setting as it is.
				AutoBattleState.getInstance().setAutoOn(false);
				closeCurrent();
				break;
			}
			case timeoutId: {
				closeCurrent();
				break;
			}
		}
	}

	public RoundPanel() {
	}

	@Override
	protected final void onInit() {
		addStyle2(8193);
	}
}
