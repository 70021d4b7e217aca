/*
 * Keeps logged messages in a static Vector, newest first, and fills list control 23003 with them
 * on init and on every refreshView.
 */
package pmsj.work.ui2;

import java.util.Vector;

import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;

public final class Logger extends CtrlContainer {

	// newest message first
	public static void log(String message) {
		messages.insertElementAt(message, 0);
	}

	@Override
	public final void refreshView() {
		listView.clear();
		for (int i = 0; i < messages.size(); i++) {
			String message = (String)messages.elementAt(i);
			listView.addIfFits(message);
		}
	}

	@Override
	protected final void onInit() {
		listView = (ItemList)findCtrl(23003);
		listView.addStyle(2);
		refreshView();
	}

	
	  /**
	   * Static, so messages logged before the panel opens appear once onInit runs.
	   */
	  public static Vector messages = new Vector();
	  ItemList listView;
	  final int listId = 23003;
	
}
