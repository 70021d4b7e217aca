/*
 * Sends packet 1127 to select an item, with subtype 15 for a raw id or 9 for a station's type id,
 * and opens the matching info panel; the station variant attaches a copy of the station to that
 * panel.
 */
package game.work.main;

import game.work.skill.Station;

public final class ActionDispatcher
{
    public static void selectItemById(int id)
    {
        PacketHelper.sendPacket(1127, (byte)15, id);
        pmsj.work.ui.UiManager.getInstance();
		pmsj.work.ui.UiManager.openInfoPanel(id);
    }
    
    public static void selectItemEntry(Station station)
    {
        PacketHelper.sendPacket(1127, (byte)9, station.getTypeId());
        pmsj.work.ui.UiManager.getInstance();
		pmsj.work.ui.UiManager.openInfoPanel(station.getTypeId()).setStation(station.copy());
    }
}
