/*
 * Keeps a list of entries, each a Value array holding an id first and a text value second, fetched
 * from the server per scroll row and cached in PetRegistry.routeCache. setScrollIndex looks up the
 * key groupId*10000+style and either requests the list or reuses a cached copy. onPacket case 0
 * parses a reply into entries, passes them to the onListLoaded hook and caches a copy. Subclasses
 * read entries through textAt, containsId and handleKeyEvent.
 */
package pmsj.work.ui2;

import java.util.Vector;
import app.net.CommonUtil;
import app.net.Value;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.tables.KeyValueCursor;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ListBox;
import game.work.skill.PetRegistry;

/**
 * 带菜单的列表场景，列表数据按分组缓存。
 */
public class RouteListScene extends CtrlContainer {

	protected ListBox menu;
	protected CtrlContainer owner;
	protected Vector entries = new Vector();
	protected final byte TYPE_FIRST = 0;
	protected final byte TYPE_SECOND = 1;
	
	protected static String textAt(Vector v, int id) {
		int len;
		return (len = v.size()) != 0 && v != null && id < len ? ((Value[]) v.elementAt(id))[1]
				.toString() : null;
	}

	protected static boolean containsId(final int keyId, Vector v) {
		int len;
		if (v == null || (len = v.size()) == 0) {
			return false;
		}
		Value[] vs;
		for (int i = 0; i < len; i++) {
			vs = (Value[]) v.elementAt(i);
			if (vs[0].intValue() == keyId)
				return true;
		}
		return false;
	}

	/**
	 * Makes a shallow copy, so the cache and entries hold separate Vectors that share the Value
	 * arrays; it returns null, not an empty Vector, for null or empty input.
	 */
	private static Vector copyList(Vector list) {
		Vector clone = null;
		int i, len;
		if (list != null && (len = list.size()) != 0) {
			clone = new Vector();
			for (i = 0; i < list.size(); i++) {
				clone.addElement(list.elementAt(i));
			}
			return clone;
		}
		return clone;
	}

	/**
	 * Maps a row index to that entry's id, or returns -1 when the index is negative or past the
	 * end.
	 */
	protected final int handleKeyEvent(final int keyId) {
		int len = entries.size();
		return keyId >= 0 && entries != null && entries.size() != 0
				&& entries.size() > keyId ? ((Value[]) entries.elementAt(keyId))[0]
				.intValue()
				: -1;

	}

	/**
	 * 初始化菜单控件。
	 * 
	 * @param itemId
	 *            控件id
	 * @param menuItems
	 *            菜单项名称列表
	 */
	protected final void setupMenu(final int itemId, final String[] menuItems) {
		menu = (ListBox) findCtrl(itemId);
		menu.setItems(menuItems);
		menu.setRenderMode(1, 3);
		menu.addStyle(0x800090);
		for (int i = 0, iLen = menu.getItemCount(); i < iLen; i++) {
			loadControls(i + 10, menu);
		}
	}

	protected void onListLoaded(Vector entries) {

	}
	@Override
	public void onPacket(PacketHelper hp) {
		switch (hp.getByteAt(0)) {
		/**
		 * 提取目录列表
		 */
		case 0: {
			// Byte 3 is the entry count; when it is 0, the current entries and the cache stay
			// untouched.
			byte tag = hp.getByteAt(3);
			if (tag == 0)
				return;

			// Each entry gets an equal share of the values after the 4-value header. For example,
			// 16 values and a count of 3 give entryLen 4 at offsets 4, 8 and 12.
			int entryLen = (hp.entries.size() - 4) / tag;
			Value[] words = null;
			if (entries.size() != 0) {
				entries.removeAllElements();
			}
			int i;
			for (i = 0; i < tag; i++) {
				words = CommonUtil.getItemRange(entryLen, i * entryLen + 4, hp);
				// An entry that repeats an earlier id is dropped, so the first one is kept.
				if (containsId(words[0].intValue(), entries))
					continue;
				entries.addElement(words);
			}
			onListLoaded(entries);

			if (PetRegistry.routeCache == null)
				PetRegistry.routeCache = new KeyValueCursor();
			// Uses the same key form as setScrollIndex: 7 with style 3 gives 70003, so a later
			// setScrollIndex with groupId 7 finds this copy.
			final int rKey = hp.getIntAt(1) * 10000 + getStyle();
			PetRegistry.routeCache.put(rKey, copyList(entries));
			break;
		}
		/**
		 * 重设标题
		 */
		case 2:
			setTitle(hp.getStringAt(2));
			break;
		}
	}
	
	protected final void selectIndex(final int[] nodeMap) {
		if (menu == null)
			return;
		// nodeMap holds the scroll row for each menu item and is used only when its length equals
		// the item count.
		if (menu.getItemCount() == nodeMap.length) {
			int focus;
			if ((focus = menu.getCursor()) < menu.getItemCount())
				super.setScrollIndex(nodeMap[focus]);
		}
	}
	@Override
	public void setScrollIndex(int row) {
		super.setScrollIndex(row);
		final int rKey = groupId * 10000 + getStyle();
		if (PetRegistry.routeCache == null
				|| !PetRegistry.routeCache.containsKey(rKey)) {
			// On a cache miss, both request 0 (the list) and request 2 (the title) are sent and
			// loading starts. On a hit, only the title is requested and the cached list is copied,
			// so later changes to entries leave the cache alone.
			PacketHelper.sendPacket(1067, (byte) 0, groupId, row);
			PacketHelper.sendPacket(1067, (byte) 2, groupId, row);
			GameScreen.beginLoading(true, false);
		} else {
			PacketHelper.sendPacket(1067, (byte) 2, groupId, row);
			entries = copyList((Vector) PetRegistry.routeCache.get(rKey));
			onListLoaded(entries);
		}
	}
	
}
