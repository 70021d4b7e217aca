/*
 * Sets up a NearbyPlayersPanel layout for a shop: onInit binds three widget ids, adds panel style
 * flags, and gives the inherited playerList extra styles and a gradient made from two tiles loaded
 * from TileCache.
 */
package pmsj.work.ui2;

import app.map.TileCache;
import app.map.TiledSprite;

public final class ItemShopScreen extends NearbyPlayersPanel {
    private final int shopPanelId = 615001;
    private final int shopHeaderId = 615002;
    private final int shopListId = 615003;

    public ItemShopScreen() {
    }

    @Override // pmsj.work.ui2.NearbyPlayersPanel
    protected final void onInit() {
        bindWidgets(615001, 615002, 615003);
        addStyle2(8216);
        TiledSprite gradientStart = TileCache.getTile(6250000);
        TiledSprite gradientEnd = TileCache.getTile(6260000);
        this.playerList.addStyle(17408);
        this.playerList.setGradient(gradientStart, gradientEnd);
    }
}
