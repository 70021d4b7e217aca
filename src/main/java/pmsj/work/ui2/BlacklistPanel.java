/*
 * Lists the names held in PetRegistry.blacklist and, through a two-item menu, lets the user look
 * one up on the server or remove it. List rows are added in vector order, so a row index is used
 * directly as the index into the blacklist.
 */
package pmsj.work.ui2;

import app.net.ByteValue;
import app.net.IntValue;
import app.net.StringParam;
import java.util.Vector;
import game.work.main.PacketHelper;
import game.work.skill.PetRegistry;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class BlacklistPanel extends CtrlContainer {

	private ItemList listView;

	final int listId = 301002, headerId = 301003;
	
	final byte categoryCode = 2, stateCode = 1;

	/**
	 * Clears first so removals do not leave stale rows. A null or empty blacklist leaves the list
	 * empty.
	 */
	private void refreshList() {
		listView.clear();
		if (PetRegistry.blacklist != null) {
			final int size = PetRegistry.blacklist.size();
			if (size > 0) {
				for (short i = 0; i < size; i++) {
					listView.addTextRow((String) PetRegistry.blacklist.elementAt(i));
				}
			}
		}
	}

	@Override
	protected final void onEvent(final UiComponent event) {
		switch (event.groupId) {
			case listId: {
				if (PetRegistry.blacklist != null) {
					// The menu opens only when the selected row has a blacklist entry, which keeps
					// onMenuSelect's elementAt within range.
					if (listView.getSelected() < PetRegistry.blacklist.size()) {
						final Vector options = new Vector();
						options.addElement("查看");
						options.addElement("删除");
						UiManager.getInstance().openTextPanel(options, this);
					}
				}
				break;
			}
		}
	}

	@Override
	public final boolean onMenuSelect(final String item) {
		// Relies on row order matching the vector, as set up by refreshList.
		final String name = (String) PetRegistry.blacklist.elementAt(listView
				.getSelected());
		if (name != null) {
			if (item.equals("查看")) {
				// The lookup request carries categoryCode, a zero int and the name.
				PacketHelper.sendPacket(1303,
						new ByteValue(categoryCode), new IntValue(0),
						new StringParam(name));
			} else if (item.equals("删除")) {
				// The list is redrawn and a notice is shown only when the registry reports an
				// actual removal.
				if (PetRegistry.removeBlacklist(name)) {
					refreshList();
					UiManager.getInstance().createTextPanel("已将对方从黑名单中解除");
				}
			}
		}
		return true;
	}

	@Override
	protected final void onInit() {
		setTitle("黑名单");
		final ItemList headerView = (ItemList) findCtrl(headerId);
		headerView.addTextRow("人物名称");
		headerView.appendToLast("等级");
		listView = (ItemList) findCtrl(listId);
		// setSize must come before refreshList fills the rows.
		listView.setSize(2);
		refreshList();
	}
}
