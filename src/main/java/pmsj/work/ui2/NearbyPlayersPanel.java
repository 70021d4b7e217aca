/*
 * Lists the heroes around the player, lets the user pick one and runs a mode-specific action on
 * that hero. handleKeyEvent refills players from the tile map, filtered by mode, and mirrors them
 * into the three-column playerList. It then builds menuItems for the current selection. A tap on
 * the list opens that menu, and onMenuSelect dispatches the chosen label as a packet, a dialog or
 * a chat panel; the blacklist label goes through a confirm window whose result lands in
 * onDialogResult. players, menuItems and the list selection are shared by all these steps, and
 * onInit must bind playerList before handleKeyEvent runs.
 */
package pmsj.work.ui2;

import java.util.Vector;
import game.work.skill.Hero;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.TeamManager;
import game.work.skill.TileMap;
import game.work.main.GameCore;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public class NearbyPlayersPanel extends CtrlContainer
{
    private String tradeTip;
    /**
     * Group id of the hero list control, stored by bindWidgets so onEvent can tell list taps from
     * other events.
     */
    private int widgetId;
    protected ItemList playerList;
    private final int panelId = 319003;
    private final int headerId = 319004;
    private final int listId = 319005;
    /**
     * Heroes shown in the list, in the same order as its rows, so a list index is also an index
     * into this vector.
     */
    private Vector players = new Vector();
    /**
     * Labels of the action menu for the selected hero; onMenuSelect matches them by exact string,
     * inner spaces included.
     */
    private Vector menuItems = new Vector();
    /**
     * Left offsets of the sect name and level columns as fractions of the list width: for a width
     * of 176 the sect column starts at 76 and the level column at 148, each product cut to int.
     */
    private double nameColumnRatio = 0.43181818181818182D;
    private double levelColumnRatio = 0.8409090909090909D;
    private final byte mode = 1;

    /**
     * Builds menuItems for the selected player according to the mode. Items from an earlier call
     * are cleared first. With no players, or a null hero at the selection, the menu gets nothing
     * at all.
     */
    private void scrollDownBy(int scrollPos)
    {
        menuItems.removeAllElements();

        if (players.size() > 0)
        {
            // The index is read right after handleKeyEvent refilled the list, so it refers to the
            // new order of players.
            Hero hero = (Hero)players.elementAt(playerList.getSelected());

            if (hero != null)
            {
                menuItems.addElement("玩家详情");

                // Each mode adds its own actions after the details entry; mode 12 offers five at
                // once, and a mode not listed here leaves only the details entry.
                switch (scrollPos)
                {
                    case 1:
                        menuItems.addElement("邀请加入");

                        break;

                    case 6:
                        menuItems.addElement("邀请入帮");

                        break;

                    case 9:
                        menuItems.addElement("物品交易");
                        tradeTip = "*5交易说明_*91.该界面显示周围玩家信息，自己可以与他们交易物品和银两";

                        break;

                    case 11:
                        menuItems.addElement("加为好友");

                        break;

                    case 12:
                        menuItems.addElement("物品交易");
                        menuItems.addElement("加为好友");
                        menuItems.addElement("私        聊");
                        menuItems.addElement("邀请入帮");
                        menuItems.addElement("邀请加入");

                        break;

                    case 10:

                        // Block is offered only for heroes not already blacklisted, so the
                        // duplicate check in onMenuSelect acts as a second guard.
                        if (!PetRegistry.isBlacklisted(hero.getText()))
                        {
                            menuItems.addElement("拉黑");
                        }

                        menuItems.addElement("PK");
                }
            }
        }
    }

    /**
     * Rebuilds the whole panel for a mode: the mode picks both which heroes are listed and which
     * actions the menu offers.
     */
    public final void handleKeyEvent(int scrollPos)
    {
        // Cleared first so repeated calls do not stack earlier heroes on top of the new ones.
        players.removeAllElements();

        Vector nearbyPlayers = TileMap.getInstance().getNpcs();
        int size = nearbyPlayers.size();

        for (int i = 0; i < size; i++)
        {
            Hero hero = (Hero)nearbyPlayers.elementAt(i);

            // Mode 1 drops heroes already in a team, and mode 6 drops heroes whose cost type
            // equals that of PetRegistry.ItemText; every other mode keeps all heroes. For example,
            // in mode 1 three nearby heroes with one of them in a team yield two rows.
            if (((scrollPos != 1) || !hero.isInTeam()) &&
                    ((scrollPos != 6) ||
                         (PetRegistry.ItemText.getCostType() != hero.getCostType())))
            {
                players.addElement(hero);
            }
        }

        // The list is cleared and refilled from players so that row i always shows element i of
        // players.
        playerList.clear();

        int nPlayers = players.size();

        for (int i = 0; i < nPlayers; i++)
        {
            Hero hero = (Hero)players.elementAt(i);
            playerList.addTextRow(hero.getText());
            playerList.appendLabel(hero.getSectName(),
                                   (int)(playerList.width * nameColumnRatio));
            // The level column shows getLevel() as text.
            playerList.appendLabel(hero.getLevel() + "",
                                   (int)(playerList.width * levelColumnRatio));
        }

        // Runs last because it reads the selection of the freshly filled list.
        scrollDownBy(scrollPos);
    }

    @Override
    public final void onInputPopupShown()
    {
        UiManager.getInstance().setStatusText(
                "*5交易说明_*91.该界面显示周围玩家信息，自己可以与他们交易物品和银两");
    }

    /**
     * Styles the header control with 1024, gives the caption control end sprites, spacing, the
     * sect caption and name/level split labels, and binds the hero list with style 8194; the ids
     * are header, caption and list in that order.
     */
    protected final void bindWidgets(int headerLabel, int caption,
                                     int listBorder)
    {
        ((ItemList)findCtrl(headerLabel)).addStyle(1024);

        ItemList craftFrame = (ItemList)findCtrl(caption);
        craftFrame.setCaps(new Sprite(2061229), new Sprite(2061029));
        craftFrame.setSpacing(1);
        craftFrame.setCaption("门派");
        craftFrame.drawSplitLabels(0.05D, "名称", "等级");
        playerList = (ItemList)findCtrl(listBorder);
        // Kept so onEvent can recognise events that come from this list.
        widgetId = listBorder;
        playerList.addStyle(8194);
    }

    /**
     * Sends packet 1009 with code 81, the given item's slotX and the type id of whichever hero
     * PetRegistry.selectedHero holds at call time; it returns false on every call.
     */
    @Override
    public final boolean canUseItem(Item pnCount)
    {
        PacketHelper.sendPacket(1009, (short) 81,
                pnCount.slotX, PetRegistry.selectedHero.getTypeId());

        return false;
    }

    @Override
    protected final void onEvent(UiComponent item)
    {
        // Only events from the hero list are handled. When the selection index is not below the
        // hero count, which includes an empty list where index 0 meets size 0, a short notice is
        // shown instead of the menu.
        if (item.groupId == widgetId)
        {
            if (playerList.getSelected() >= players.size())
            {
                UiManager.getInstance().createTextPanelWithLimit(
                        "您周围没有玩家！", 1000);
            }
            else
            {
                UiManager.getInstance().openTextPanel(menuItems, this);
            }
        }
    }

    @Override
    public final boolean onMenuSelect(String actionKey)
    {
        // A selection past the end of players does nothing and still returns true.
        if (playerList.getSelected() < players.size())
        {
            Hero hero = (Hero)players.elementAt(playerList.getSelected());

            if (hero != null)
            {
                // The selected hero is stored globally before dispatch, because the PK and spar
                // branches read the target from PetRegistry.selectedHero.
                PetRegistry.selectedHero = hero;

                // Branches that finish normally close the panel below; the already-friend,
                // already-blacklisted and teammate-PK branches return early and leave it open.
                if (actionKey != null)
                {
                    if (actionKey.equals("邀请加入"))
                    {
                        TeamManager.requestJoin(hero.getTypeId());
                    }
                    else if (actionKey.equals("玩家详情"))
                    {
                        ServerPacketHandler.sendOnlineStatus(hero.getTypeId());
                    }
                    else if (actionKey.equals("加为好友"))
                    {
                        if (PetRegistry.isFriend(hero.getTypeId()))
                        {
                            UiManager.getInstance().createTextPanel("对方已在你的好友名单中");

                            return true;
                        }

                        GameCore.addFriend(hero.getTypeId(), hero.getText());
                    }
                    else if (actionKey.equals("拉黑"))
                    {
                        if (PetRegistry.isBlacklisted(hero.getText()))
                        {
                            UiManager.getInstance().createTextPanel(
                                    "添加失败！对方已在黑名单中，黑名单数量不超过二十个");

                            return true;
                        }

                        // Blacklisting is not done here; the confirm window carries action code 1,
                        // the only code onDialogResult acts on.
                        StringBuffer dialogTextBuf = new StringBuffer();
                        dialogTextBuf.append("您确定要将").append(hero.getText())
                                     .append("拉入黑名单？");
                        UiManager.getInstance().createWindow(dialogTextBuf.toString(),
                                                             1, this);
                    }
                    else if (actionKey.equals("物品交易"))
                    {
                        ServerPacketHandler.sendRequest1056(hero.getTypeId());
                    }
                    else if (actionKey.equals("宠物交易"))
                    {
                        ServerPacketHandler.sendRequest1056(hero.getTypeId());
                    }
                    else if (actionKey.equals("私        聊"))
                    {
                        ChatWindow chatPanel = (ChatWindow)UiManager.getInstance()
                                                                  .getPanel(21);
                        chatPanel.openPrivateChat(hero.getText());
                    }
                    else if (actionKey.equals("邀请入帮"))
                    {
                        PacketHelper.sendPacket(1107, (short) 29,
                                hero.getTypeId());
                    }else if (actionKey.equals("切磋")||actionKey.equals("切        磋"))
                    {
                        PacketHelper.sendPacket(1157, (byte) 2,
                                PetRegistry.ItemText.getTypeId(),
                                PetRegistry.selectedHero.getTypeId());
                    }else if(actionKey.equals("PK"))
                    {
                         // Members of the player's own team cannot be chosen as PK targets.
                         if (!TeamManager.hasMember(PetRegistry.selectedHero.getTypeId()))
                         {
                             PacketHelper.sendPacket(1158, (byte) 2,
                                        PetRegistry.ItemText.getTypeId(),
                                        PetRegistry.selectedHero.getTypeId());
                         }else
                         {
                             UiManager.getInstance().createTextPanelWithLimit(
                                     "不可以选择队友PK!", 2000);
                            return true;
                         }

                    }else if (actionKey.equals("增送礼物"))
                    {
                            UiManager.openGiftMenu(ItemBook.getBag(), hero.getText(), this);
                    }

                    // Also reached for keys that match no branch, which then only close the panel.
                    closeCurrent();
                }
            }
        }

        return true;
    }

    @Override
    protected void onInit()
    {
        setTitle("周围玩家");
        // The ids passed are the values of panelId, headerId and listId, in that order.
        bindWidgets(319003, 319004, 319005);
    }

    @Override
    public final void onDialogResult(int actionCode)
    {
        // Uses the current list selection, so the hero blacklisted is whichever row is selected
        // when the window answers.
        Hero hero = (Hero)players.elementAt(playerList.getSelected());

        if (hero != null)
        {
            // Only action code 1, from the blacklist confirm window, is handled; a false result
            // from addToBlacklist shows the same failure text as the duplicate check in
            // onMenuSelect.
            switch (actionCode)
            {
                case 1:

                    if (PetRegistry.addToBlacklist(hero.getText()))
                    {
                        UiManager.getInstance()
                                 .createTextPanel("已将对方拉入黑名单");
                    }
                    else
                    {
                        UiManager.getInstance().createTextPanel(
                                "添加失败！对方已在黑名单中，黑名单数量不超过二十个");
                    }
            }
        }
    }
}
