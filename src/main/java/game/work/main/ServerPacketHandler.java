package game.work.main;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import android.os.Bundle;

import app.map.TileCache;
import app.net.BaseConnection;
import app.net.CommonUtil;
import app.net.ByteValue;
import app.net.IntValue;
import app.net.LongValue;
import app.net.Record;
import app.net.ShortParam;
import app.net.StringParam;
import app.net.Value;
import game.work.skill.Action;
import game.work.skill.Actor;
import game.work.skill.Hero;
import game.work.skill.MapView;
import game.work.skill.Pet;
import game.work.skill.Entity;
import game.work.skill.Equipment;
import game.work.skill.Fighter;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.Structure;
import game.work.skill.TeamManager;
import game.work.skill.Station;
import game.work.skill.AttackSkill;
import game.work.skill.PassiveSkill;
import game.work.skill.Skill;
import game.work.skill.SkillList;
import game.work.skill.TileMap;
import game.work.skill.Turret;
import pmsj.work.tables.KeyValueCursor;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.BankScreen;
import pmsj.work.ui2.BasePanel;
import pmsj.work.ui2.BattleScreen;
import pmsj.work.ui2.CharSelectScreen;
import pmsj.work.ui2.CharacterSkillPanel;
import pmsj.work.ui2.CultivatePanel;
import pmsj.work.ui2.DivineInfoScreen;
import pmsj.work.ui2.EnemyPanel;
import pmsj.work.ui2.FriendScreen;
import pmsj.work.ui2.LifeSkillPanel;
import pmsj.work.ui2.ElixirUpgradePanel;
import pmsj.work.ui2.EvolvePanel;
import pmsj.work.ui2.MainMenuScreen;
import pmsj.work.ui2.MountPanel;
import pmsj.work.ui2.PetAttributePanel;
import pmsj.work.ui2.PetFusionPanel;
import pmsj.work.ui2.PetInfoPanel;
import pmsj.work.ui2.SchoolSkillPanel;
import pmsj.work.ui2.ServerSelectScreen;
import pmsj.work.ui2.TabbedActionMenu;
import pmsj.work.ui2.TabbedPartyMenu;
import pmsj.work.ui2.TaskDetailScreen;
import pmsj.work.ui2.TaskListPage;
import pmsj.work.ui2.TaskListScreen;
import pmsj.work.ui2.TextDialog;
import pmsj.work.ui2.WeaponPanel;
import pmsj.work.ui2.TradeWindow;

/**
 * Decodes each received packet into PacketHelper's entries and hands it to its consumer, and
 * builds the requests whose layout the panels leave to it. All in-game requests go out through
 * connection, the primary channel.
 *
 * A packet is a u16 command followed by typed values up to its end, each a type byte and its
 * payload: 2 byte, 3 short, 4 int, 5 and 9 long, 6 string (u16 length and UTF-8), and 7 a byte
 * array (u16 length and the bytes), which is stored as a raw byte[] for getBytesAt. Type 7 is
 * used by no Value, so the two cannot be confused.
 */
public final class ServerPacketHandler
{
    /**
     * Every new ServerPacketHandler overwrites this with its GameCore's primary channel.
     */
    public static BaseConnection connection;
    /** The player whose challenge (1158) is on screen; the answer sends it back. */
    public static int challengerId;
    
    public ServerPacketHandler(final GameCore gameCore) {
        ServerPacketHandler.connection = gameCore.primaryChannel;
    }
    
    public static void handle(final DataInputStream in) throws IOException {
        final PacketHelper packet = PacketHelper.getInstance();
        // The helper is cleared before filling so that this packet's values start at entry 0.
        // Anything a consumer keeps from it must be copied out before the next packet arrives.
        packet.clear();
        // The command is read apart from the values and is not an entry, so entry 0 is the first
        // typed value. Every index in dispatch counts from there.
        final int cmd = in.readUnsignedShort();
        // The loop reads until the stream runs dry, so the stream must hold exactly one packet.
        // Bytes from a following packet would be decoded as more values of this one.
        while (in.available() > 0) {
            switch (in.readByte()) {
                case 2:
                    packet.entries.addElement(new ByteValue(in.readByte()));
                    break;
                case 3:
                    packet.entries.addElement(new ShortParam(in.readShort()));
                    break;
                case 4:
                    packet.entries.addElement(new IntValue(in.readInt()));
                    break;
                case 5:
                // Types 5 and 9 both become a LongValue, so consumers cannot tell them apart.
                case 9:
                    packet.entries.addElement(new LongValue(in.readLong()));
                    break;
                case 6: {
                    // The length is unsigned, 0 to 65535. A length of 0 gives an empty string or
                    // an empty array.
                    final byte[] text = new byte[in.readUnsignedShort()];
                    // A packet shorter than its declared length makes readFully throw
                    // EOFException, so dispatch never runs for that packet.
                    in.readFully(text);
                    packet.entries.addElement(new StringParam(new String(text, "UTF-8")));
                    break;
                }
                case 7: {
                    final byte[] data = new byte[in.readUnsignedShort()];
                    in.readFully(data);
                    packet.entries.addElement(data);
                    break;
                }
                default:
                    // an unknown type has no known length, so the rest cannot be read
                    in.skip(in.available());
                    break;
            }
        }
        // Dispatch also runs after an unknown type byte, with the values read before it.
        dispatch(cmd, packet);
    }
    
    /**
     * A panel's reply comes back under the command the panel sent; where several consumers share a
     * command, entry 0 (the sub-command the request carried) picks one.
     */
    private static void dispatch(final int cmd, final PacketHelper packet) {
        final UiManager ui = UiManager.getInstance();
        // An empty packet gets -1, which matches no sub case. It only reaches a default branch,
        // such as 1403's (panel 74, opened) or 1024's (panel 359).
        final int sub = packet.entries.size() > 0 ? packet.getIntAt(0) : -1;
        switch (cmd) {
            // Login answer: [s account][s token][b count], then count servers of [s name]
            // [s address][b status 0-3][b lines]. Account and token are what 1051 sends back; on the
            // UC sign-in paths (loginPending) they are the server select's login info, and the
            // account is also the session id the official-account sign-in waits for.
            case 1077: {
                GameScreen.beginLoading(false, false);
                GameScreen.getInstance().showSplash = false;
                // The server select's login info is set before the waiting thread is woken.
                // extraText is written and notify is called while holding sdkLock, so the waiter
                // sees the account once it is woken.
                if (MyMidlet.loginPending) {
                    ((ServerSelectScreen)ui.getPanel(10)).setLoginInfo(packet.getStringAt(0), packet.getStringAt(1), false, false);
                    synchronized (MyMidlet.sdkLock) {
                        MyMidlet.extraText = packet.getStringAt(0);
                        MyMidlet.sdkLock.notify();
                    }
                }
                ui.updatePanel(10, packet, true);
                break;
            }
            // The account service's answer (AccountPanel 114: 1055/0 registered, 1055/3 password
            // changed; 1055/4 a guest account): [b sub][s account][s password], which the main
            // menu's login panel takes for its sign-in. A refusal comes as a text (2005).
            case 1055: {
                GameScreen.beginLoading(false, false);
                ui.closePanel(114);
                final MainMenuScreen menu = (MainMenuScreen)ui.findByCode(310);
                if (menu != null) {
                    menu.sendLogin(packet.getStringAt(1), packet.getStringAt(2));
                }
                break;
            }
            // The version check (MainMenuScreen's 版本更新): [s text][s url]; the menu asks (window
            // 1) and its 确定 leaves the game for the url (MyMidlet.exitWithUrl).
            case 1504: {
                GameScreen.beginLoading(false, false);
                // The url is stored before the window opens, because the window's 确定 reads it from
                // MyMidlet.instance.
                MyMidlet.instance.url = packet.getStringAt(1);
                ui.createWindow(packet.getStringAt(0), 1, ui.findByCode(310));
                break;
            }
            // Role list: [b count], then count roles of [b slot] and a role (see readHero). The
            // chosen server has answered: from here a closed connection ends the session
            // (SocketConnection; leaving sets state 0 first where the client ends it itself).
            case 1051: {
                GameScreen.beginLoading(false, false);
                GameCore.state = 1;
                // The login server is saved only once the chosen server has answered with its role
                // list.
                SavedSettings.saveLoginServer();
                ui.closePanel(10);
                final CharSelectScreen roles = (CharSelectScreen)ui.getPanel(14);
                // Each role takes seven entries: the slot byte and then readHero's six. Role 0 has
                // its slot at 1 and its hero at 2 to 7. Role 1 has its slot at 8 and its hero at
                // 9. The count is read again on every pass from entry 0.
                for (int i = 0; i < packet.getByteAt(0); ++i) {
                    roles.putRole(packet.getByteAt(1 + i * 7), readHero(packet, 2 + i * 7));
                }
                roles.refreshView();
                break;
            }
            case 1080: {
                switch (sub) {
                    // Enter the world: [h 0][i roleId][i imageId][i frameOffset], the map (see
                    // enterMap) at 4, then the player's attributes as [b index][value] pairs
                    // from 13 to the end.
                    case 0: {
                        GameScreen.getInstance().showSplash = false;
                        ui.closePanel(14);
                        final PlayerActor player = new PlayerActor(packet.getIntAt(1), packet.getIntAt(2), packet.getIntAt(3));
                        // The attribute pairs begin at 13 because the map takes entries 4 to 12 (4
                        // + 9). The i + 1 bound ignores an odd last entry that has no value.
                        for (int i = 13; i + 1 < packet.entries.size(); i += 2) {
                            player.setAttr(packet.getByteAt(i), packet.getValueAt(i + 1));
                        }
                        PetRegistry.ItemText = player;
                        RewardCalendar.loadAll();
                        // moves (1005) and the handshake (1074) go to the same server on the
                        // second channel
                        final GameCore core = GameCore.getInstance();
                        // The second channel is started only while it has no thread, so a later
                        // world entry does not start another one. The url is copied first so that
                        // the channel connects to the same server as the primary.
                        if (core.secondaryChannel.thread == null) {
                            core.secondaryChannel.url = core.primaryChannel.url;
                            core.secondaryChannel.start();
                        }
                        // The player object and its attributes are set up before enterMap places
                        // it on the new map.
                        enterMap(packet, 4);
                        break;
                    }
                    // Role deleted: [h 1][i roleId].
                    case 1: {
                        final CharSelectScreen roles = (CharSelectScreen)ui.findByCode(14);
                        if (roles != null) {
                            roles.removeHero(packet.getIntAt(1));
                        }
                        break;
                    }
                    // Role created: [h 2][b slot] and the role (see readHero).
                    case 2: {
                        GameScreen.beginLoading(false, false);
                        ui.closePanel(354);
                        final CharSelectScreen roles = (CharSelectScreen)ui.getPanel(14);
                        roles.putRole(packet.getByteAt(1), readHero(packet, 2));
                        roles.refreshView();
                        break;
                    }
                    case 4:
                        ui.updatePanel(354, packet, false);
                        break;
                }
                break;
            }
            case 1010: {
                switch (sub) {
                    // Map change after stepping on a marker (sendActionRequest 7): [h 7] and the
                    // map (see enterMap) at 1.
                    case 7:
                        enterMap(packet, 1);
                        break;
                    // The world map (sendActionRequest 11 with the size of the client's
                    // res/mapworld.o): [h 11], then [B regions] when the client's file is not the
                    // server's; WorldMap reads them instead of the file.
                    case 11: {
                        if (packet.entries.size() > 1) {
                            MapView.buffer = packet.getBytesAt(1);
                        }
                        MapView.initialized = true;
                        UiManager.refreshPanel(45);
                        break;
                    }
                    // The recharge tip (answer to 1010/283, RechargeScreen 420): [h 283][s text].
                    // 420's 充值查询 (1010/103) and 充值总额 (1010/104) are answered with a text
                    // (2005).
                    case 283:
                        ui.updatePanel(420, packet, false);
                        break;
                    // The card recharge notice (answer to 1010/284, RechargeDialog 400):
                    // [h 284][s text].
                    case 284:
                        ui.updatePanel(400, packet, false);
                        break;
                }
                break;
            }
            // An NPC in the player's view: [i id][i imageId], then its attributes as [b index]
            // [value] pairs to the end (1 and 2 its cell, 6 its name, 8 its command text). NPCs
            // are Turrets: tapping one sends 2031 (WorldScreen.openTargetMenu). The command is the
            // one the moves go out under: the client drops the actors more than 20 cells away as
            // it sends its moves (PlayerActor.sendWaypoints, TileMap.pruneAll), and the server
            // tells under the same command of those that come into view.
            // Any other actor leads with its kind as Actor.kind numbers them: [b kind][i id]
            // [i imageId][b tileX][b tileY], then its attribute pairs. Kind 1 is another player
            // (Hero: 0 flags, 8 of them a stall; 3 name; 6 look; 11 level; 13 stall name), 16 a
            // pet (5 name, 6 the target types it allows, 9 its 操作 option), 64 a monster
            // (Structure: 4 name, 6 flags).
            case 1005: {
                // The type of entry 0 tells the two layouts apart. A ByteValue is the kind, so sub
                // is the kind here. Anything else is the int id of an NPC.
                if (packet.getValueAt(0) instanceof ByteValue) {
                    final TileMap map = TileMap.getInstance();
                    // Only kind 1 goes through the map's getOrAddNpc, and only kind 16 becomes a
                    // Pet. Every other kind is built as a Structure, which is what the cast below
                    // relies on.
                    final Actor actor = sub == 1 ? map.getOrAddNpc(packet.getIntAt(1), packet.getIntAt(2), 0)
                            : sub == 16 ? new Pet(packet.getIntAt(1), packet.getIntAt(2)) : new Structure(packet.getIntAt(1), packet.getIntAt(2));
                    for (int i = 5; i + 1 < packet.entries.size(); i += 2) {
                        actor.setAttr(packet.getByteAt(i), packet.getValueAt(i + 1));
                    }
                    // The cell comes from entries 3 and 4 and is set after the attributes, whose
                    // pairs start at 5.
                    actor.setCell(packet.getByteAt(3), packet.getByteAt(4));
                    // Only pets and structures are added on this path. A kind-1 actor came from
                    // the map's own getOrAddNpc.
                    if (actor instanceof Hero) {
                        ((Hero)actor).refreshFrame();
                    }
                    else if (actor instanceof Pet) {
                        map.addPet((Pet)actor);
                    }
                    else {
                        map.addStructure((Structure)actor);
                    }
                    break;
                }
                final Turret npc = new Turret(packet.getIntAt(0), packet.getIntAt(1));
                // An NPC has no kind or cell entries, so its pairs begin at 2, right after the id
                // and the image.
                for (int i = 2; i + 1 < packet.entries.size(); i += 2) {
                    npc.setAttr(packet.getByteAt(i), packet.getValueAt(i + 1));
                }
                npc.refresh();
                TileMap.getInstance().addTurret(npc);
                break;
            }
            // Map data the client has no file for. [b 0][i imageId][B image] is a map image it
            // asked for (CacheManager.start sends 1502/0); each one advances the last 10 % of the
            // progress, which reaches 100 with the last, and the images are the map's part 1.
            // [b 3][h total][h offset][B chunk] is a piece of the level (.map.ref); [b 4][B tile
            // types][h runs length][B tile runs][B pass bitmap][B flag bitmap] is the object data
            // (.map.o), after which the map's part 0 is loaded.
            case 1502: {
                final TileMap map = TileMap.getInstance();
                if (sub == 0) {
                    TileCache.tileCache.put(packet.getIntAt(1), packet.getBytesAt(2));
                    map.advanceLoad();
                }
                else if (sub == 3) {
                    map.receiveMapData(packet.getShortAt(1), packet.getShortAt(2), packet.getBytesAt(3));
                }
                else if (sub == 4) {
                    // Tile types are set before the runs are decoded. The runs' length is at entry
                    // 2, ahead of the runs' bytes at 3, so the two are passed in the reverse
                    // order.
                    map.setTileTypes(packet.getBytesAt(1));
                    map.decodeTileRuns(packet.getBytesAt(3), packet.getShortAt(2));
                    map.receivePassData(packet.getBytesAt(4));
                    map.receiveFlagData(packet.getBytesAt(5));
                    // Part 0 is marked loaded only after all four pieces of the object data are in
                    // place.
                    map.markLoaded(0);
                }
                break;
            }
            // Chat and notices: [s text][s sender][s partner], the same fields sendChatRequest
            // sends.
            case 2000:
            case 2001:
            case 2003:
            case 2004:
            case 2005:
            case 2007:
            case 2009:
            case 2014:
            case 2018:
            case 2019:
            case 2020:
            case 2021:
            case 2026:
            case 2028:
            case 2029:
            case 2101:
                // The command doubles as the chat code. Any command up to 32767 fits the short.
                ChatManager.dispatchCode((short)cmd, packet.getStringAt(0), packet.getStringAt(1), packet.getStringAt(2));
                break;
            // NPC dialog, the answer to sendRequest2031: [i target id][b count], then count entries
            // of eight values: three the dialog doesn't read ([b][b][b]), [h longest text],
            // [i option id][b type][s text][i icon frame]. Type 1 is a line of the NPC's text
            // ($n the player's name), 2 an option, 3 an option that asks for a text of at most that
            // length, 100 ends the dialog (the NPC's name and image then show). Choosing an option
            // sends 2032 [b option id][b 101][s text].
            case 2031:
                GameScreen.beginLoading(false, false);
                ui.updatePanel(6, packet, true);
                break;
            // What a dialog option opens: [i panel code][i value], as the chat command "open N V"
            // does (a shop: 7 and 0 for the NPC's own shop). Options whose answer is a task, a
            // dialog or a list answer with that command instead (1403, 2031...).
            case 2032:
                GameScreen.beginLoading(false, false);
                // The panel is fetched before the value is set, so that setPanelValue finds it.
                ui.getPanel(packet.getIntAt(0));
                UiManager.setPanelValue(packet.getIntAt(0), packet.getIntAt(1));
                break;
            case 1403: {
                switch (sub) {
                    // The tasks an NPC gives or takes, under its dialog: [b 11][i npc id][i count],
                    // then count tasks of [i task id][s name][i icon frame]. Choosing one sends
                    // 1403/11 [i task id][i npc id].
                    case 11: {
                        final TaskDetailScreen dialog = (TaskDetailScreen)ui.findByCode(6);
                        if (dialog != null) {
                            dialog.handleRewardUpdate(packet);
                        }
                        break;
                    }
                    // A page of one of the task list's five groups (主线 支线 副本 循环 活动), the
                    // answer to 1403/6 and, once a task is given up, to 1403/7: [b 6 or 7][b group
                    // 0-4][h rows][b count], then count tasks of [i task id][s name][i level]
                    // [i colour][i state: 1 未完 2 完成 3 失败 4 放弃][i target map][i x][i y]
                    // [i route slot]. rows counts the group's rows in the list, its header and its
                    // tasks.
                    case 6:
                    case 7: {
                        GameScreen.beginLoading(false, false);
                        // Both group tables hold five slots, one per group. The group byte must be
                        // 0 to 4, and it indexes both tables. They are created once and kept
                        // across pages.
                        if (PetRegistry.tasksByGroup == null) {
                            PetRegistry.tasksByGroup = new Vector[5];
                        }
                        if (TaskListScreen.taskCounts == null) {
                            TaskListScreen.taskCounts = new int[5];
                        }
                        final Vector tasks = new Vector();
                        // Each task takes nine entries from 4: task 0 at 4 to 12, task 1 at 13 to
                        // 21.
                        for (int i = 0; i < packet.getByteAt(3); ++i) {
                            tasks.addElement(packet.getItemArray(9, 4 + i * 9));
                        }
                        PetRegistry.tasksByGroup[packet.getByteAt(1)] = tasks;
                        // The group's row count, including its header, is entry 2, not the number
                        // of tasks in this page.
                        TaskListScreen.taskCounts[packet.getByteAt(1)] = packet.getShortAt(2);
                        final TabbedActionMenu menu = (TabbedActionMenu)ui.findByCode(33);
                        if (menu != null) {
                            menu.topFocusCtrl();
                        }
                        break;
                    }
                    // A page of the 神炼 tasks, the answer to 1403/50: [b 50][h total][b count],
                    // then count tasks of [i task id][s name][i state: 0, 1 未领取 2 未完成 3 已完成
                    // 4 已交付][i target map][i x][i y][i path step]. A task already held is
                    // replaced.
                    case 50: {
                        GameScreen.beginLoading(false, false);
                        for (int i = 0; i < packet.getByteAt(2); ++i) {
                            final Record task = packet.getItemArray(7, 3 + i * 7);
                            int at = 0;
                            // The list is searched by each record's int 0, its task id. A match is
                            // replaced in place, and a new id is appended, so a task never appears
                            // twice.
                            while (at < PetRegistry.tasks.size() && ((Record)PetRegistry.tasks.elementAt(at)).getInt(0) != task.getInt(0)) {
                                ++at;
                            }
                            if (at < PetRegistry.tasks.size()) {
                                PetRegistry.tasks.setElementAt(task, at);
                            }
                            else {
                                PetRegistry.tasks.addElement(task);
                            }
                        }
                        TaskListPage.upperBound = packet.getShortAt(1);
                        if (ui.findByCode(408) != null) {
                            ui.findByCode(408).refreshView();
                        }
                        final TabbedActionMenu menu = (TabbedActionMenu)ui.findByCode(33);
                        if (menu != null) {
                            menu.topFocusCtrl();
                        }
                        break;
                    }
                    // A task's page (TaskSubmitPage), the answer to 1403/11, 15, 22 and 52: [b kind]
                    // [i task id][s name][s text][s target][s finish][i daily count][s detail]
                    // [i pet kind or 0][i seconds or 0][b rewards][b choices], then the rewards and
                    // the choices, each [i item code][s name][i icon code]. Kind 12 offers the task
                    // (接受 sends 1403/8), 14 hands it in (领取 sends 1403/16), 15 is an accepted
                    // task (放弃 gives it up), 13, 21 and 22 only show it; $m<map,x,y,name,slot> in
                    // the target is a place to travel to. Kind 23, the answer to 传送卷轴 (1403/23),
                    // closes it.
                    default:
                        ui.updatePanel(74, packet, sub != 23);
                        break;
                }
                break;
            }
            // Item details, the answer to sendSelectUnit and sendRequest1032: [b sub][i item code]
            // [h icon][s title], then one [s] per body line.
            case 1032: {
                GameScreen.beginLoading(false, false);
                // Entries 0 to 2 are the header and every later entry is one line. Three entries
                // give no lines. Fewer than three would give a negative array size.
                final String[] lines = new String[packet.entries.size() - 3];
                for (int i = 0; i < lines.length; ++i) {
                    lines[i] = packet.getStringAt(3 + i);
                }
                ((TextDialog)ui.getPanel(9)).showItemInfo(packet.getIntAt(1), packet.getShortAt(2), lines);
                break;
            }
            // Another player's details, the answer to sendOnlineStatus (1303/1 by id, 1303/2 by
            // name). 1303/2 (GuildScreen's 查看对方 [i 0][s name]): [b 2][i id][i level], then 17
            // values that become his attributes 7 3 2 10 11 12 14-21 22 (look) 54 75, his
            // equipment [i count] + count of [i uid][b slot][s name][i level][i code][h attack],
            // then [s master] (EquipPanel 18). It also answers 1303/3 [i id] (斗法道会's 查看资料,
            // which waits).
            case 1303:
                GameScreen.beginLoading(false, false);
                ui.updatePanel(18, packet, true);
                break;
            // The social lists, rows of [i id][s name][i online 1][i level] in PetRegistry.friends,
            // which FriendScreen 610 and EnemyPanel 609 both show: [b 1][b count] + count rows, the
            // friends (pushed), [b 28][b count] + count rows, the enemies (answer to 1019/28); a
            // friend added [b 10] + the row (answer to 1019/10); [b 14][i id] a friend, [b 18]
            // [i id] an enemy removed; [b 11][i id][s name][s text] a player asks to be a friend
            // (the confirm answers 1019/11, its cancel 1019/20).
            case 1019: {
                // Friends (1) and enemies (28) share the one friends vector. Each list replaces it
                // whole, so only the list received last is held.
                if (sub == 1 || sub == 28) {
                    PetRegistry.friends.removeAllElements();
                    for (int i = 0; i < packet.getByteAt(1); ++i) {
                        // Rows are four entries from 2: row 0 at 2 to 5, row 1 at 6 to 9.
                        PetRegistry.friends.addElement(CommonUtil.getItemRange(4, 2 + i * 4, packet));
                    }
                }
                else if (sub == 10 && !PetRegistry.isFriend(packet.getIntAt(1))) {
                    PetRegistry.friends.addElement(CommonUtil.getItemRange(4, 1, packet));
                }
                else if (sub == 14 || sub == 18) {
                    PetRegistry.removeSlotById(PetRegistry.friends, packet.getIntAt(1));
                }
                else if (sub == 11) {
                    // The requester's id and name are stored before the window opens, because the
                    // confirm answer reads them from pendingArgs.
                    WorldScreen.pendingArgs = new String[] { String.valueOf(packet.getIntAt(1)), packet.getStringAt(2) };
                    ui.createWindow(packet.getStringAt(3), 2, WorldScreen.getInstance());
                }
                GameScreen.beginLoading(false, false);
                final TabbedPartyMenu social = (TabbedPartyMenu)ui.findByCode(606);
                final FriendScreen friends = (FriendScreen)(social != null ? social.getPanel(1) : ui.findByCode(610));
                final EnemyPanel enemies = (EnemyPanel)(social != null ? social.getPanel(2) : ui.findByCode(609));
                if (friends != null) {
                    friends.visibleTop();
                }
                if (enemies != null) {
                    enemies.visibleTop();
                }
                break;
            }
            // A challenge to the player: [b 2][i challenger id][s text]; the confirm window answers
            // through WorldScreen.onDialogResult(31).
            case 1158:
                // The challenger is stored before the window opens, because the confirm answer
                // sends it back.
                challengerId = packet.getIntAt(1);
                ui.createWindow(packet.getStringAt(2), 31, WorldScreen.getInstance());
                break;
            // A battle. [b 1][i id][i imageId], then [b index][value] pairs to the end, is a
            // fighter (1 flags: 1 捕捉 can take it, 2 a 宝宝; 2 look; 3 life; 4 level; 5 side 1 or 2,
            // or 3 a watcher, who stands aside; 6 name; 7 kind: 1 player, 2 pet, 4 monster; 8 place
            // 1-10 on its side; 10 mana; 11 and 12 the life and mana maxima; 21 a player's look),
            // each sent before the start or the action that brings it in.
            // [b 0][h round][i ms to choose][h commands barred][h flags] starts it (the answer to
            // 战斗 2029/1, 切磋 1157/2 or 5, 观战 1040/5, or the server's own; it ends their wait): the
            // map stands still under BattleScreen (20), which sends each command as 1041
            // [i command][b round][i fighter][i its kind][i target][i its kind][i a][i b] (1
            // attack, 2 defend, 3 capture, 4 item, 6 flee, 7 summon, 8 recall, 9 protect, 12 wait,
            // 13 look; 99 a skill, whose target is a place, side * 100 + place, then 0, the skill
            // and its level; 10 leaves a watched battle). The round then comes as its actions,
            // [b 3][i sender][i target][b type][i hits][b flags][i hit effect][i effect][s text],
            // then effect records of [i target][i flags][i type][i value][s text] to the end
            // (BattleManager.processEffects: type 22 life +/-, 23 mana, 2 with value 1 flees, 1
            // caught (value 1) or not, 55/56 a state on/off), and [b 4][b last] plays them; once
            // they have played the client sends 1040/2 [i round], and the next round opens unless
            // last was not 0. [b 2] ends the battle (the answer to that 1040/2), back in the world;
            // [b 5][i id] takes a fighter off the field (caught, fled) when its move ends.
            case 1040: {
                final BattleManager battle = BattleManager.getInstance();
                final BattleScreen screen = (BattleScreen)ui.findByCode(20);
                if (sub == 1) {
                    final Fighter fighter = new Fighter(packet.getIntAt(1), (byte)0, packet.getIntAt(2), 0);
                    for (int i = 3; i + 1 < packet.entries.size(); i += 2) {
                        fighter.setAttr(packet.getByteAt(i), packet.getValueAt(i + 1));
                    }
                    fighter.refreshFrame();
                    // A fighter whose attribute 5 (side) is 3 is a watcher and goes into
                    // reserveRoster, which is created when the first watcher arrives. Every other
                    // fighter is keyed by its type id in fighters.
                    if (fighter.getSlotWidth((byte)5) == 3) {
                        if (battle.reserveRoster == null) {
                            battle.reserveRoster = new KeyValueCursor();
                        }
                        battle.reserveRoster.put(fighter.getTypeId(), fighter);
                    }
                    else {
                        battle.fighters.put(fighter.getTypeId(), fighter);
                    }
                }
                else if (sub == 0) {
                    GameScreen.beginLoading(false, false);
                    // The map is paused before the battle screen is fetched. Entry 1 is the round,
                    // entry 2 the ms to choose, and entries 3 and 4 the barred commands and the
                    // flags.
                    TileMap.getInstance().pause();
                    battle.setActiveId(packet.getShortAt(1));
                    final BattleScreen opened = (BattleScreen)ui.getPanel(20);
                    opened.setStatusFlags(packet.getShortAt(3), packet.getShortAt(4));
                    opened.scrollDownBy(packet.getIntAt(2));
                }
                else if (sub == 3) {
                    final Action action = new Action();
                    action.senderId = packet.getIntAt(1);
                    action.targetId = packet.getIntAt(2);
                    action.type = packet.getByteAt(3);
                    action.count = packet.getIntAt(4);
                    action.flags = packet.getByteAt(5);
                    action.hitEffectId = packet.getIntAt(6);
                    action.effectId = packet.getIntAt(7);
                    action.message = packet.getStringAt(8);
                    // Effect records are five entries from 9: 9 to 13, 14 to 18, and so on. A
                    // trailing partial record is not read.
                    for (int i = 9; i + 4 < packet.entries.size(); i += 5) {
                        action.effects.addElement(packet.getItemArray(5, i));
                    }
                    battle.addEffect(action);
                }
                else if (sub == 4 && screen != null) {
                    battle.m_sideIndex = packet.getByteAt(1);
                    screen.visibleTop();
                }
                else if (sub == 5) {
                    // Only fighters is searched. An id that is not there, a watcher's included, is
                    // ignored.
                    final Fighter fighter = (Fighter)battle.fighters.get(packet.getIntAt(1));
                    if (fighter != null) {
                        fighter.markRemoval();
                    }
                }
                else if (sub == 2) {
                    // The screen is told before the reset, while the battle's state still exists.
                    if (screen != null) {
                        screen.visibleBottom();
                    }
                    BattleManager.reset();
                }
                break;
            }
            // A sparring request; the panel answers 1157/4 or 5.
            case 1157:
                ui.updatePanel(128, packet, true);
                break;
            // A server prompt, the fields its 1509 answer sends back: [b kind][b type][i a][i b]
            // [i c][i d][s text][s ok][s cancel].
            case 1509:
                WorldScreen.getInstance().openDialog(packet.getByteAt(0), packet.getByteAt(1), packet.getIntAt(2), packet.getIntAt(3), packet.getIntAt(4), packet.getIntAt(5), packet.getStringAt(6), packet.getStringAt(7), packet.getStringAt(8));
                break;
            // The order of a purchase (answer to 1520/0, 充值, or 1520/1, CrystalPurchaseWindow
            // 421): [b sub][s order id], paid through the SDK; only a paid order sends 1522/0.
            case 1520: {
                final Bundle order = new Bundle();
                order.putString("order", packet.getStringAt(1));
                // The order id goes to the midlet under the key "order" as message 2.
                MyMidlet.instance.sendMessage(2, order);
                break;
            }
            // A key put on a shortcut bar, the request echoed: [b 3, 7 or 11 for the keys outside
            // battle, in battle or of the pet][i code][b key]. The code's billions digit tells a
            // function (0, its icon from the bar's table), an item (1) or a skill (2); 0 clears.
            case 1523: {
                final int code = packet.getIntAt(1);
                // Sub 3 (outside battle) takes its icon from encodeDate, sub 7 (in battle) from
                // lookupTableA, and any other sub (11, the pet's) from lookupTableB.
                final int icon = sub == 3 ? RewardCalendar.encodeDate(code) : sub == 7 ? RewardCalendar.lookupTableA(code) : RewardCalendar.lookupTableB(code);
                // Sub / 4 picks the bar: 3 gives 0, 7 gives 1, 11 gives 2.
                RewardCalendar.getCalendar((byte)(sub / 4)).updateEntry(packet.getByteAt(2), code, icon);
                WorldScreen.getInstance().refreshShortcuts();
                UiManager.refreshPanel(314);
                break;
            }
            case 1145: {
                // The road to a place on another map (the answer to 1145/0): [b 0], then the steps
                // of [i mapId][b x][b y]; the player walks to the first, on the current map, and to
                // each next one when a map change has loaded.
                if (sub == 0) {
                    GameScreen.beginLoading(false, false);
                    final PlayerActor player = PlayerActor.getInstance();
                    // Old steps are cleared first, so a new road replaces the previous one and is
                    // not appended to it.
                    player.clearRoadSteps();
                    // Steps are three entries from 1: 1 to 3, 4 to 6. A trailing partial step is
                    // not read.
                    for (int i = 1; i + 2 < packet.entries.size(); i += 3) {
                        player.roadSteps.addElement(CommonUtil.getItemRange(3, i, packet));
                    }
                    player.updateRoadSteps();
                }
                // The places that 自动寻路 offers and the maps mark: [b 1][b count], then count of
                // [i id][s name][b kind: 1 NPC, 2 exit, 3 gathering][b x][b y][b 0 to talk to it
                // on arrival][b 0][i mapId, 0 on every map][b task mark 0-4].
                else if (sub == 1) {
                    MapView.mapObjects.removeAllElements();
                    for (int i = 0; i < packet.getByteAt(1); ++i) {
                        // Places are nine entries from 2, replacing every earlier place.
                        MapView.mapObjects.addElement(packet.getItemArray(9, 2 + i * 9));
                    }
                }
                break;
            }
            case 1009: {
                switch (sub) {
                    // The player's items, pushed on entering the world and whenever one comes or
                    // changes (the answers to use, equip, take off, split, merge, deposit,
                    // withdraw, a purchase): [h 0][b list: 0 bag, 1 equipped, 2 store][b count],
                    // then count items (see readItem). Each takes the place of the item of the same
                    // uid, whichever list held it.
                    case 0:
                        putItems(packet);
                        break;
                    // An item gone, the answer to a drop (sendRequest1009): [h 1][i uid].
                    case 1:
                        ItemBook.removeItem(packet.getIntAt(1));
                        refreshItems();
                        break;
                    // The money after a deposit or a withdrawal at the bank (1009/10, 11, and 45,
                    // 46 where the bank needs no NPC): [h sub][i silver][i silver in the bank],
                    // the player's attributes 50 and 51.
                    case 10:
                    case 11:
                    case 45:
                    case 46:
                        // Entry 1 becomes attribute 50 and entry 2 becomes attribute 51. The value
                        // objects are passed as received.
                        PlayerActor.getInstance().setAttr((byte)50, packet.getValueAt(1));
                        PlayerActor.getInstance().setAttr((byte)51, packet.getValueAt(2));
                        UiManager.refreshPanel(4);
                        refreshItems();
                        break;
                    // An item's text, which BasePanel.showItemDetails asks for (1009/82):
                    // [h 82][i item id][s text]; the panel showing that item shows it again.
                    case 82:
                        ItemBook.putText(packet.getIntAt(1), packet.getStringAt(2));
                        BasePanel.scrollDownBy(packet.getIntAt(1));
                        break;
                    // 物品合成 (SynthesisScreen 357, opened before it): 70 fills it, [h 70][i code]
                    // [s name][h icon][h count held][i product code][s product name][h product
                    // icon][b largest base], then the success rates (1/100 %) of the bases 2 up
                    // to the largest, [i] each; 71, the answer to 合成 (1009/71 [i code][b base]
                    // [h count]), [h 71][h count held now] (below 2 closes it).
                    case 70:
                    case 71:
                        GameScreen.beginLoading(false, false);
                        ui.updatePanel(357, packet, false);
                        break;
                    // 装备强化 (EnhancePanel 389): 97 its help [h 97][s text]; 75 the text of the
                    // piece put in (1009/75 [i uid]) [h 75][s text]; 77 the check of the stone
                    // (1009/77 [i uid][i stone uid]) [h 77][b 0 stone refused, 1 all taken out,
                    // 2 fits]; 74 its rate (1009/74, the same) [h 74][h rate a level, 1/100 %]
                    // [s text]; 78, the answer to 强化 (1009/92 [i uid][i stone uid][b levels]),
                    // [h 78] empties the panel.
                    case 74:
                    case 75:
                    case 77:
                    case 78:
                    case 97:
                        GameScreen.beginLoading(false, false);
                        ui.updatePanel(389, packet, false);
                        break;
                    // 强化转移 (EquipEnhanceWindow 390): 83 its help [h 83][s text]; 84 the check
                    // of the pair (1009/84 [i main uid][i second uid]) [h 84][b 0 refused, 1
                    // fits]; 85 the preview (1009/85, the same) [h 85][s text]; 86, the answer to
                    // the transfer (1009/86, the same), [h 86]; 87 its cost [h 87][i silver].
                    case 83:
                    case 84:
                    case 85:
                    case 86:
                    case 87:
                        GameScreen.beginLoading(false, false);
                        ui.updatePanel(390, packet, false);
                        break;
                    // 五行锻造 (ForgeWindow 103): the chance of the bead put in (1009/109 [i uid]
                    // [i bead uid]), [h 109][s text]. 锻造 (1009/101, the same) is answered with
                    // the piece (1009/0) and a notice.
                    case 109:
                        GameScreen.beginLoading(false, false);
                        ui.updatePanel(103, packet, false);
                        break;
                    // The sockets (EquipSocketScreen 324: 开孔 1, 洗孔 2, 镶嵌 3, 分解 7, 合成 8,
                    // 拆除 9): the help of each, [h sub][s text] (95, 96, 98, 140, 142, 73, and 100,
                    // 141, 143); 94, the check of the stone for an inlay (1009/94 [i uid][i stone
                    // uid]), [h 94][b 0 refused (taken out), else fits]; 132, the check of a piece
                    // to break up (1009/132 [i uid]), [h 132][b 0 refused, 1 fits (141 asks what it
                    // gives)]. 开孔, 洗孔 and 镶嵌 (1009/90, 91, 93 [i uid][i stone uid]), 分解
                    // (1009/130 [i uid]), 合成 (1009/131 [i uid][i count]) and 拆除 (1009/72 [i uid]
                    // [b socket]) are answered with the items (1009/0, the sockets at its end) and
                    // a notice.
                    case 73:
                    case 94:
                    case 95:
                    case 96:
                    case 98:
                    case 100:
                    case 132:
                    case 140:
                    case 141:
                    case 142:
                    case 143:
                        GameScreen.beginLoading(false, false);
                        ui.updatePanel(324, packet, false);
                        break;
                }
                break;
            }
            // The team, [h sub] first. [h 0][b count], then count members, the leader first, of
            // [s name][i id][i life max][i life][b school][h level][i mana][i mana max][b flags,
            // 1 away]: the team as it is now, whenever it forms or changes (the answer to 1023/0
            // 创建, to an invite or a request accepted). [h 2][i inviter id][s name][h level]
            // [b school]: an invite to the player (TeamInviteDialog 83 answers 1023/3 or 4).
            // [h 6][i id][s name][h level][b school]: a request to join the player's team
            // (JoinRequestPage 81 answers 1023/7 or 8). [h 1 or 12][i id]: a member gone (left
            // 1023/1, kicked 1023/12); the player himself gone, or [h 11] disbanded, ends the
            // team. [h 18 or 17][i id]: a member away or back (1023/18, 17, 19). [h 20][i id]: the
            // new leader (1023/20). [h 50][i leader id][s name][h level][b school][b members 1-5]:
            // one team to join a packet (1023/50). The player's team flags (attribute 0: 64 leads,
            // 0x200000 a member) come with 1128, another player's with 1005.
            case 1023:
                switch (sub) {
                    case 0:
                        TeamManager.members.removeAllElements();
                        // Members are nine entries from 2. Entry 1, the count, is not read, and
                        // the loop stops at the last complete member.
                        for (int i = 2; i + 8 < packet.entries.size(); i += 9) {
                            TeamManager.members.addElement(CommonUtil.getItemRange(9, i, packet));
                        }
                        break;
                    case 2:
                        ui.updatePanel(83, packet, true);
                        break;
                    case 6:
                        // An invite request is the four values after the sub: id, name, level and
                        // school.
                        TeamManager.addInvite(CommonUtil.getItemRange(4, 1, packet));
                        break;
                    case 1:
                    case 12:
                        if (packet.getIntAt(1) != PlayerActor.getInstance().getTypeId()) {
                            TeamManager.removeMember(packet.getIntAt(1));
                            break;
                        }
                    case 11:
                        TeamManager.disband();
                        break;
                    case 17:
                    case 18:
                        TeamManager.setMemberFlag(packet.getIntAt(1), sub == 18);
                        break;
                    case 20:
                        TeamManager.moveMemberToFront(packet.getIntAt(1));
                        break;
                    case 50:
                        updateOpen(packet, new int[] { 93, 92 });
                        // 1023/50 returns instead of breaking, so it skips the follower sync and
                        // the refreshes of 92 and 81.
                        return;
                }
                // Every other sub, including ones not listed, syncs the followers and refreshes
                // both team panels.
                TeamManager.syncFollowers();
                UiManager.refreshPanel(92);
                UiManager.refreshPanel(81);
                break;
            // Mounts (the player's mounts are items of kind 17, see readItem; each answer ends the
            // wait). To PetPanel (361,
            // opened by MountPanel): 20 a mount's 属性 [b 20][i uid][s name][s its text][s the
            // 预览 tab's text]; 21 and 32 a stage's preview [b sub][i figure]; 31 a codex entry's
            // text [b 31][s text]. To MountPanel (352): 22 ridden or dismounted [b 22] (the mount
            // moves with 1009/0 first); 23 discarded [b 23][i uid]; 30 the codex [b 30][b count],
            // then count of [i id][s name][i figure][i 1 ride, 2 flying]. To UpgradePanel (359,
            // which the server opens first with 2032 [i 359][i 1 upgrade or 2 evolve]): 0 the
            // mount to upgrade [b 0][i uid][s text]; 10 to evolve [b 10][i uid][i stage after]
            // [i figure after][s text]; 1 the material's chance [b 1][b grade after][b chance %]
            // [s text]; 13 evolving's [b 13][s text]; 3 upgraded and 11 evolved as 0 and 10 (the
            // mount changed with 1009/0 first); 2, 4, 12 refused [b sub]; 5 the material [b 5]
            // [i item uid].
            case 1024: {
                GameScreen.beginLoading(false, false);
                switch (sub) {
                    case 20:
                    case 21:
                    case 31:
                    case 32:
                        ui.updatePanel(361, packet, false);
                        break;
                    case 22:
                    case 23:
                    case 30:
                        ui.updatePanel(352, packet, false);
                        break;
                    default:
                        ui.updatePanel(359, packet, false);
                        break;
                }
                break;
            }
            // The shops (1033, the npc or shop id first in the requests, the sub first here). To
            // ShopScreen2 (7): 7, a page of the stock [b 7][i shop id][h items here][h page]
            // [h total][b, not read][b currency: 0 silver, 1 crystal, 2 stone], then the items of
            // [i code][i price][s name][i required level][i max stack][i item flags (0x40
            // stackable)][i icon] and four [h] more for craftable equipment, then [s title]; 1 a
            // purchase done and 2 a sale done ([b 1|2]; the money and the items come as 1128/0
            // and 1009). To ShopPanel (374, the honour shop): 8, a page [b 8][i npc id][h total]
            // [h entries here], then entries of eleven values [i, not read][i id][i price (斗胜值)]
            // [s name][i required level][i item flags][i max stack][i icon][i gender 0-2]
            // [i bound 0|1][s note, "" until 9 tells it]; 9 a note [b 9][i id][s note];
            // 10 a purchase done [b 10].
            case 1033:
                GameScreen.beginLoading(false, false);
                // Subs below 8 belong to ShopScreen2 (7), and 8 and above to ShopPanel (374).
                ui.updatePanel(sub < 8 ? 7 : 374, packet, false);
                break;
            // 1039 asked by the open 人物神通 (DivineInfoScreen 358; 1039/1 the player's, 1039/2 [i id]
            // another's) is answered [b sub][i hero id] then eleven [i] values in the order it shows
            // them (神通, 等级, 装备, 宠物加成, 出战宠物神通, 宠物等级, 品阶, one not shown, 人物加成,
            // 先天神通, 亲密度发挥 %). Else a pet's attributes (96).
            case 1039: {
                final DivineInfoScreen divine = (DivineInfoScreen)ui.findByCode(358);
                if (divine != null) {
                    // Entries 1 to 12 are the hero id and then the eleven values, kept together as
                    // one record.
                    divine.setData(CommonUtil.getItemRange(12, 1, packet));
                    divine.refreshView();
                }
                else {
                    ui.updatePanel(96, packet, false);
                }
                break;
            }
            // The player's own attributes: [h sub], then [b index][value] pairs to the end, as at
            // the world entry. Sub 1 answers 1128/1 (points saved), 4 1128/4 (points reset), 3
            // 1129/3 (升级), 0 tells them whenever they change. 1128/5 (a preview) is answered
            // [h 5] and the seven values LevelUpPanel compares (生命 and 法力 maxima, then 44-48).
            // Sub 2 is a pet's points (PetAttributePage), not the player's.
            case 1128:
            case 1129: {
                final TabbedPartyMenu role = (TabbedPartyMenu)ui.findByCode(31);
                // Sub 2 is a pet's points, so the player's attributes are left alone.
                if (sub == 2) {
                    break;
                }
                // Sub 0 is pushed, not answered, so it ends no wait.
                if (sub != 0) {
                    GameScreen.beginLoading(false, false);
                }
                if (sub == 5) {
                    // The preview's seven values are entries 1 to 7, in the order the existing
                    // comment gives.
                    final int[] values = new int[7];
                    for (int i = 0; i < values.length; ++i) {
                        values[i] = packet.getIntAt(1 + i);
                    }
                    if (role != null) {
                        role.setListItems(values);
                    }
                    break;
                }
                for (int i = 1; i + 1 < packet.entries.size(); i += 2) {
                    PlayerActor.getInstance().setAttr(packet.getByteAt(i), packet.getValueAt(i + 1));
                }
                if (role != null) {
                    role.refreshView();
                }
                break;
            }
            // The player's states (角色状态, StatusPanel 321): [b 1][i id][s name][i seconds][s text]
            // begins one; [b 3][i id] ends one (the answer to 1065/3, cancelling it).
            case 1065: {
                if (sub == 3) {
                    GameScreen.beginLoading(false, false);
                    PlayerActor.getInstance().setStateCode(packet.getIntAt(1));
                }
                else {
                    final Value[] state = new Value[5];
                    for (int i = 0; i < 4; ++i) {
                        state[i] = packet.getValueAt(1 + i);
                    }
                    // The fifth value stamps the moment of arrival in ms, beside the four received
                    // values.
                    state[4] = new LongValue(System.currentTimeMillis());
                    PlayerActor.getInstance().pendingOrders.addElement(state);
                }
                final CtrlContainer status = ui.findByCode(321);
                if (status != null) {
                    status.refreshView();
                }
                break;
            }
            // 星宫挑战 (ChallengeScreen 362-365): its rows, the answer to 1050/30 [i npc][i level]
            // [i panel], [b 30][i panel][s title][b count], then count of [i id][s name][i icon]
            // [b tier: 1 passed, 0 open, 2 locked][i level (> 0: 进入挑战)][i its panel]; a row's
            // state (1050/31 [i npc][i id]) [b 31][i panel][i id][s text]; [b 32][i panel][i id]
            // [b tier] sets a row's tier. 开始挑战 (1050/33 [i npc][i id]) is answered by a battle.
            // 1050/34, what can be had (ObtainListScreen): [b 34][b count], then count items of
            // [i item code][s name][i quality][s note]; 查看 sends 1032/2 [i item code]. It ends
            // the request's wait.
            case 1050:
                // 0x22 is 34, the ObtainListScreen answer. It goes to 368. Every other sub goes to
                // the first open of 362 to 365.
                if (sub == 0x22) {
                    GameScreen.beginLoading(false, false);
                    ui.updatePanel(368, packet, false);
                }
                else {
                    updateOpen(packet, new int[] { 362, 363, 364, 365 });
                }
                break;
            // 退出游戏 (1054/8, the menu's and the services' item, which wait): [b 8][b 1 when
            // 自动挂机 may be chosen, else 0][s text] -> EnterGameScreen 395. Other subs: the
            // blessings (338).
            // 福缘 (BlessingPanel 338): a page, the answer to 1054/0 [b pages][b step], [b 0][s title]
            // [b pages][b count], then count rows of [i id][s name][i 福缘 level][s menu, its items
            // joined by _ (choosing one sends 1054/2)][s text]; [b 1][s text] the line above the
            // list; a row's text (1054/3 [i id]) [b 3][i id][s text]; [b 6] empties the list.
            case 1054:
                // Only the 退出游戏 answer (sub 8) ends the wait here.
                if (sub == 8) {
                    GameScreen.beginLoading(false, false);
                }
                ui.updatePanel(sub == 8 ? 395 : 338, packet, false);
                break;
            // Trade (TradeWindow 16). 1056/1 another player asks for a trade: [b 1][i his id][s text];
            // the confirm window answers 1056/2 (yes) or 1056/3 (no). 1056/5 the trade opens (the
            // answer to 1056/1 or 2): [b 5][i partner id][i his free bag places][i his free pet
            // places]. Then, from the partner's side: 6 his silver [b 6][i silver], 7 his items
            // [b 7][b count] + count items (see readItem), 8 his pets [b 8][b count] + count of
            // [i id][i image][s name][i level][i kind][i icon], 10 the cancel key's colour, 18 and
            // 19 his free bag and pet places [b sub][i n], 20 he locked his side. 1056/4 the trade
            // is over (done, or left by him): the window and its bag picker close.
            case 1056:
                if (sub == 1) {
                    // The requester is stored before the window opens, because the confirm answer
                    // reads it.
                    PetRegistry.tradeRequesterId = packet.getIntAt(1);
                    ui.createWindow(packet.getStringAt(2), 3, WorldScreen.getInstance());
                }
                else if (sub == 4) {
                    // The bag picker (11) is closed together with the trade window.
                    ui.closePanel(11);
                    ui.closePanel(16);
                }
                else if (sub == 7) {
                    final TradeWindow trade = (TradeWindow)ui.findByCode(16);
                    // Items begin at 2, after the sub and the count. The count is read as an int.
                    // The stride is readItem's: 13, 17 for craftable equipment, 21 for a mount. No
                    // item is read while the trade window is closed.
                    int at = 2;
                    for (int i = 0; trade != null && i < packet.getIntAt(1); ++i) {
                        final Item item = readItem(packet, at);
                        at += item.isCraftable() ? 17 : item instanceof Entity ? 21 : 13;
                        trade.addReceived(item);
                    }
                }
                else {
                    // Only 1056/5 passes true. The other subs of the partner's side just update
                    // the open window.
                    ui.updatePanel(16, packet, sub == 5);
                }
                break;
            // The notices (1059/0): [b 0][b count], then count of [i id][s title]. The services'
            // 更新公告, 版本预告 and 登陆奖励 ask for the second to the fourth (1059/1 with its id).
            case 1059:
                updateOpen(packet, new int[] { 385, 95 });
                break;
            // The activities (ActivityPanel, tab 4 of 33): 1061/0 its tabs [b 0][s title][b count]
            // [s tab]..., 1061/1 a page of a tab [b 1][b tab][b total][b count], then count rows of
            // [i id][s name][s time], 1061/2 a row's details [b 2][i id][s text].
            case 1061: {
                GameScreen.beginLoading(false, false);
                final TabbedActionMenu menu = (TabbedActionMenu)ui.findByCode(33);
                if (menu != null) {
                    menu.sendToPanelThree(packet);
                }
                else {
                    ui.updatePanel(386, packet, false);
                }
                break;
            }
            // A route list's entries, [b 0][i group][i row][b count], then count of [i key][s name];
            // its title, [b 2][i group][s title]. The list asked for them (1067/0, 1067/2) and
            // waits; the group is the code of the list (a level of 340 opens 341 above it).
            case 1067:
                GameScreen.beginLoading(false, false);
                // The list's own group code, from entry 1, is tried first. Then the fixed codes
                // are tried in order.
                updateOpen(packet, new int[] { packet.getIntAt(1), 613, 611, 340, 341, 342, 343 });
                break;
            // 版本预告 (NoticePanel 388 at 2): a page, the answer to 1068/10 [b pages][b step], [b 10]
            // [i total][i count], then count of [i id][i date]; the text of one (1068/12 [i id]),
            // [b 12][s text]. 更新公告 (388 at 1) has the same in 1079/0, 1079/2 + 1079/3 [s].
            case 1068:
                GameScreen.beginLoading(false, false);
                ui.updatePanel(388, packet, false);
                break;
            // 登录奖励 (RewardScreen 387): a page, the answer to 1069/0 [b pages][b step], [b 0][s gift]
            // [b pages][b count], then count rows of [i id][s name][i state: 0 not yet, 1 to take,
            // 2 taken][s text]; a row's text (1069/2 [i id]), [b 2][i id][s text]; 领取 (1069/1
            // [i id]) is answered with the row's new state, [b 3][i id][b state].
            case 1069:
                GameScreen.beginLoading(false, false);
                ui.updatePanel(387, packet, false);
                break;
            // The boss ranking (DemonRankPage 332, its page asked by 1072/0 [b page][b step]):
            // [b 0][h total][b count], then [i id][s name][i level][s hero][i map][i x][i y]; a
            // boss (查看目标 1072/1 [i id], BossInfoPage 333): [b 1][i id][s name][h level][i]
            // [s map name][i map][i x][i y][b count], then [i id][s name][s level][i school].
            case 1072:
                ui.updatePanel(sub == 1 ? 333 : 332, packet, false);
                break;
            // 成就 (AchievementPanel 334): the points [b 1][h points]; a page of achievements (1073/0)
            // [b 0][b tab 0][b total][b count], then count rows of [i id][i text id][s name][i done]
            // [i needed][i points given][s text]; of rewards (1073/3) [b 3][b tab 1][b total]
            // [b count], then count rows of [i id][i 0][s name][i points needed][i taken 1][s text];
            // a row's text (1073/2 [i text id][b tab], 1073/5 [i id][b tab]) [b 2 or 5][b tab][i id]
            // [s text]; 领取 (1073/4 [i id][b 1]) is answered [b 4][b tab 1][i id][b taken 1].
            case 1073:
                ui.updatePanel(334, packet, false);
                break;
            // The tower (TowerScreen 335; 仙灵塔 asks 1075/0, 晶魔塔 1075/20): [b 0 or 20][b count],
            // then [i id][s name][i state: 0, 1 passed, 2][s text, "" until asked]; a floor's
            // text (1075/1 [i id]): [b 1 or 21][i id][s text]; the day's tries [b 5 or 23][b max]
            // [b left]; [b 2 or 22] (开始 1075/2, 1075/22) closes it; [b 4] (放弃 1075/4) clears
            // the floors; [b 6][i id][b state] sets one.
            case 1075:
                ui.updatePanel(335, packet, false);
                break;
            // The player's cultivation skills, pushed on entering the world and answered to
            // CultivatePanel's use (1079/2): [b 4][b count], then count skills of [b learned 1]
            // [i id, 0 not usable][b kind, 6 picks an element][s name][i icon][i cost][b level]
            // [b 1 to show the next realm][s next realm]; an open CultivatePanel plays its effect.
            // Its text (1079/3): [b 3][i id][s effect][i duration in seconds]. NoticePanel's
            // 1079 answers go to it when CultivatePanel is not open.
            case 1079: {
                final CultivatePanel cultivate = (CultivatePanel)ui.findByCode(331);
                if (sub == 4) {
                    // Kind 2 makes every spell an AttackSkill, which is what the cast in sub 3
                    // relies on. The whole spell list is replaced.
                    PetRegistry.spells = readSkills(new SkillList(), packet, 2);
                    ui.updatePanel(331, packet, false);
                }
                else if (sub == 3 && cultivate != null) {
                    // The id must be one of the spells read by the last 1079/4, because findById's
                    // result is used without a check.
                    final AttackSkill spell = (AttackSkill)PetRegistry.spells.findById(packet.getIntAt(1));
                    spell.attackText = packet.getStringAt(2);
                    spell.attackValue = packet.getIntAt(3);
                    ui.closePanel(9);
                    ui.setStatusText(cultivate.visibleTop());
                }
                else {
                    GameScreen.beginLoading(false, false);
                    ui.updatePanel(388, packet, false);
                }
                break;
            }
            // A weapon's mastery condition, the answer to 1025/0: [b 0][b weapon][s text].
            case 1025: {
                // Entries 1 and 2, the weapon and the text, are appended as one record.
                PetRegistry.records.addElement(CommonUtil.getItemRange(2, 1, packet));
                final WeaponPanel weapons = (WeaponPanel)ui.findByCode(604);
                final CharacterSkillPanel book = (CharacterSkillPanel)ui.findByCode(203);
                if (weapons != null) {
                    weapons.visibleTop();
                }
                if (book != null) {
                    book.visibleTop();
                }
                break;
            }
            // 活动, 指引, 声望 (ItemListScreen2 322, at scroll 4, 5, 1 = the style byte of each request):
            // its tabs (1081/0 [b style]) [b 0][b count][s tab].., [b 1 shows the tabs][s title]; a
            // tab's header (1081/1 [b tab][b style]) [b 1][i tab][i 0][s column][s caption][s column];
            // a page of a tab (1081/2 [b pages][b step][b tab][b style]) [b 2][h total][b count]
            // [b tab], then count rows of [i id][i number][s name][s value][s text][s menu, its items
            // joined by _ (choosing one sends 1081/4)][s label, shown before the name when not empty]
            // [i 1 to ask for tips][s tips][s value shown instead when not empty]; [b 6][b tab][h total]
            // [i id] a row gone; [b 7][b tab][i id] + a row, a row changed; [b 8][b tab][i id][s tips].
            case 1081:
                ui.updatePanel(322, packet, false);
                break;
            // The mentors (MentorWindow 607, alone or the 师徒 tab of 606): [b 0][b count], then
            // count records of [i id][s name][i level][i online 1][i relation: 1 the master, 2 a
            // disciple] (answer to 1082/0); [b 1] + a record replaces it; [b 2][i id] drops it
            // (answers to 1082/5-8). MasterInfoWindow 608 (104.ui): [b 10|11|12|13][s text], the
            // answers to 1082/10-13 (10 and 11 show its reward buttons).
            case 1082: {
                final TabbedPartyMenu menu = (TabbedPartyMenu)ui.findByCode(606);
                // Subs 10 and above are MasterInfoWindow's. The rest go to the mentor list, inside
                // 606 when that menu is open.
                if (sub >= 10) {
                    ui.updatePanel(608, packet, false);
                }
                else if (menu != null) {
                    menu.sendToPanel(packet);
                }
                else {
                    ui.updatePanel(607, packet, false);
                }
                break;
            }
            // 仙晶 orders. OrderBoard (350): [b 4][b count] + count tab names + [s hint] (the answer
            // to 1083/4 [b kind], entering); [b 5][b count] + count values, the first the tab, then
            // the columns of its text line (1083/5 [b tab]); [b 0][h unit price][b count][b tab] +
            // count of [i id][s 仙晶][s who][s 银两] (a page, 1083/0 [b page][b rows][b tab]);
            // [b 6][b tab][h unit price][i id] one gone (filled by 1083/3 [i id]). TradePanel
            // (351): [b 10][b count] + count tab names + [s title] (1083/10 [b kind]); [b 11][h total]
            // [b count] + count of [i id][s unit price][s 仙晶][s time] (1083/11 [b page][b rows]
            // [b kind]); [b 12][s fee] (1083/12 [b kind][i 仙晶][i unit price]); [b 15], [b 16] an
            // order put up (1083/15, 16 [i 仙晶][i unit price]); [b 17][h total] + a record added;
            // [b 13][h total][i id] one withdrawn (1083/13 [i id]).
            case 1083:
                // Subs below 10 belong to OrderBoard (350), and 10 and above to TradePanel (351).
                ui.updatePanel(sub < 10 ? 350 : 351, packet, false);
                break;
            // 打造装备 (CraftScreen 356, which the server opens with [npc id * 1000 + style]): a
            // page of what the NPC makes, the answer to 1084/0 [i npc][h style][h page][b rows],
            // [b 0][i npc id][h total][b count], then count rows of [i id][i item code][i price]
            // [s level text][s name][i level needed][i max stack][i item flags][i icon][i gender
            // needed: 0 any, 1 male, 2 female]; a row's text (1084/1 [i id]), [b 1][i id][s text].
            // ForgeScreen (355, opened by 打造 on a row): what it needs (1084/2 [i id]), [b 2]
            // [b layout: 1 four materials, 2 three, 3 two], four of [i material code, 0 none]
            // [s its text], then six [s] (three label and value pairs); [b 5], the answer to its
            // 打造 (1084/5 [i id][i material uid] x4), plays the making (the piece comes as
            // 1009/0, with a notice), after which 1084/3 (the same) is answered [b 3] and the six
            // [s] again. 查看 (1084/4 [i id]) is answered with the details (1032).
            case 1084:
                GameScreen.beginLoading(false, false);
                // Subs 0 and 1 belong to CraftScreen (356), and 2 and above to ForgeScreen (355).
                ui.updatePanel(sub < 2 ? 356 : 355, packet, false);
                break;
            case 1087: {
                final PetAttributePanel panel = (PetAttributePanel)ui.findByCode(96);
                if (panel != null) {
                    panel.loadStats(packet);
                }
                break;
            }
            // Entry 1 is the code of the PartyPanel that asked: 1090/0 its title [b 0][i code]
            // [s title], 1090/1 a page [b 1][i code][h total][b count], then count rows of [i id]
            // [s text][s text][s text][s menu, its items joined by _] (choosing one sends 1090/2),
            // 1090/3 a row changed [b 3][i code][i id] and its four texts, 1090/4 a row gone
            // [b 4][i code][i id].
            case 1090: {
                final TabbedActionMenu menu = (TabbedActionMenu)ui.findByCode(33);
                if (menu != null) {
                    // Entry 1 is the asking panel's code, which is used both inside menu 33 and on
                    // its own.
                    menu.routeMessage(packet.getIntAt(1), packet);
                }
                else {
                    ui.updatePanel(packet.getIntAt(1), packet, false);
                }
                break;
            }
            // 累计礼包 (GiftListScreen 375): the total, the answer to 1092/4, [b 4][i yuan]; a page
            // (1092/0 [b pages][b step]) [b 0][h total][b count], then count rows of [i id][s name]
            // [i yuan][i state: 0 not yet, 1 to take, 2 taken][s text]; 领取 (1092/2 [i id]) is
            // answered [b 1][i id][b state]; [b 3][i id][s text] a row's text.
            case 1092:
                ui.updatePanel(375, packet, false);
                break;
            // 斗法道会 (ChallengeScreen2 410): the ranking, the answer to 1094/0, [b 0][b tries left]
            // [b max][b count], then count of [i id][i rank][s name][i level][s text, "" until
            // asked], then [i] (unread) and [i 斗胜值 to be won] (a row's size is the entries after
            // the 4th over the count, so send 3 rows or more); a row's text (1094/2 [i id]
            // [b row]) [b 2][i id][s text]; [b 8][s text] a notice (a refusal, the answer to
            // 1094/1 [i id] or 1094/8); [b 3] hands it to the open ItemListScreen 340.
            case 1094:
                ui.updatePanel(410, packet, false);
                break;
            case 1099:
                ui.updatePanel(422, packet, false);
                break;
            case 1103: {
                switch (sub) {
                    // The answers to SkillDetailPanel's 1103/2 (what learning the skill needs:
                    // [b 2][i id][i level], then the values it lists) and 1103/3 (learn or upgrade:
                    // [b 3][i id][i new level], which closes it; 1103/6 then tells the new skill).
                    // Both it and SkillInfoScreen wait for their answer with the loading mark on.
                    case 2:
                    case 3:
                        GameScreen.beginLoading(false, false);
                        ui.updatePanel(178, packet, false);
                        break;
                    // A school skill's text: [b 4][i id][b level][s text], lines split by '_'.
                    case 4: {
                        // attachHint may give null, and then neither panel is told.
                        final Skill skill = PetRegistry.skills.attachHint(packet.getIntAt(1), packet.getIntAt(2), packet.getStringAt(3));
                        final CharacterSkillPanel book = (CharacterSkillPanel)ui.findByCode(203);
                        final SchoolSkillPanel school = (SchoolSkillPanel)ui.findByCode(602);
                        if (skill != null && book != null) {
                            book.onItemAdded(skill);
                        }
                        if (skill != null && school != null) {
                            school.visibleTop();
                        }
                        break;
                    }
                    // The player's skills, pushed on entering the world, answered to 1103/6 and
                    // told again after a learn or upgrade: [b 6][b count], then count skills of
                    // [s name][i id][b level][b max level][i icon][i life cost][i mana cost]
                    // [i flags][b hotkey kind, -1 none][b cost kind][b tree slot 1-16]
                    // [i prerequisite 1][i prerequisite 2][b learnable 1] (Skill's indexes).
                    case 6:
                        // Kind 0 puts each skill by id into the existing list, so a skill already
                        // held is replaced, not duplicated.
                        readSkills(PetRegistry.skills, packet, 0);
                        UiManager.refreshPanel(602);
                        UiManager.refreshPanel(203);
                        break;
                    // A pet's skills, the answer to 1103/10 for one of the player's pets and 11 for
                    // another's (the one the pet info panel shows): [b sub][i pet id][b count],
                    // then count skills as in 1103/6, the tree slot being the skill's cell.
                    case 10:
                    case 11: {
                        final TabbedPartyMenu info = (TabbedPartyMenu)ui.findByCode(32);
                        // Sub 10 looks the pet up among the player's pets. Sub 11 takes the pet
                        // shown by the open info panel, or none when it is closed, in which case
                        // the skills are not read.
                        final Station pet = sub == 10 ? PetRegistry.findPet(packet.getIntAt(1)) : (info == null ? null : info.visibleTop());
                        // Removing the pet id shifts the entries down by one, so the packet reads
                        // [b sub][b count] followed by the skills, the layout readSkills expects.
                        // The pet is looked up on the line above, before the removal, because
                        // afterwards entry 1 is the count.
                        packet.entries.removeElementAt(1);
                        if (pet != null) {
                            pet.nextTower = readSkills(new SkillList(), packet, 0);
                        }
                        UiManager.refreshPanel(515);
                        UiManager.refreshPanel(32);
                        break;
                    }
                    case 12:
                        GameScreen.beginLoading(false, false);
                        ui.updatePanel(370, packet, false);
                        break;
                }
                break;
            }
            // The guild. [h 11][i guild id][s name][i 0][s leader][i members][i funds][i activity]
            // [s notice] is a guild's details, the answer to 1107/11: those of the player's own
            // guild (id 0) for GuildInfoWindow (318), else those of the row chosen in GuildScreen
            // (306). [b 3][h members][i id] takes an expelled member (the answer to 1107/4) off
            // MemberManagePanel (315). The answers to the applicants' 1107/26 and 28 come as 1140/2.
            // [h 29][i request id][s text] invites the player into a guild (another's 邀请入帮,
            // 1107/29 [i id]): the world's confirm window answers 1107/30 (yes) or 1107/25 (no)
            // with that id.
            case 1107:
                if (sub == 3 || sub == 4) {
                    ui.updatePanel(315, packet, false);
                }
                else if (sub == 29) {
                    PetRegistry.guildRequestId = packet.getIntAt(1);
                    ui.createWindow(packet.getStringAt(2), 25, WorldScreen.getInstance());
                }
                else if (sub == 11) {
                    updateOpen(packet, new int[] { 318, 306 });
                }
                else {
                    ui.updatePanel(306, packet, false);
                }
                break;
            case 1130: {
                switch (sub) {
                    // One of the player's pets: [b sub][i id], then its attributes as [b index]
                    // [value] pairs to the end (2 image, 3 name, 7 level, 9 the level it needs to
                    // go out, 11 out, 12 walking, 38-41 life and experience, and those that the
                    // detail pages read). Sub 0 tells of a pet the player has or gets, whatever
                    // request is waiting; 10, 15, 16 and 48 answer the requests of the same
                    // sub-command with the pet as it is now.
                    case 10:
                    // These four subs end the wait and then fall through into sub 0, which ends
                    // none.
                    case 15:
                    case 16:
                    case 48:
                        GameScreen.beginLoading(false, false);
                    case 0:
                        putPet(packet);
                        break;
                    // [b sub][i id]: the pet released (1) or deposited (3, 6) leaves the list.
                    case 1:
                    case 3:
                    case 6:
                        GameScreen.beginLoading(false, false);
                        // The removed pet is compared with activePet, so releasing or depositing
                        // the pet that is out also clears activePet.
                        if (PetRegistry.removeMonsterById(packet.getIntAt(1), PetRegistry.pets) == PetRegistry.activePet) {
                            PetRegistry.activePet = null;
                        }
                        UiManager.refreshPanel(47);
                        break;
                    case 2:
                    case 4:
                        ui.updatePanel(48, packet, false);
                        break;
                    case 50:
                        ui.updatePanel(515, packet, false);
                        break;
                    // The choice of elixir upgrades for the pet that the pet info panel (32)
                    // shows, pushed by the server: [b 11], then three rows of [i elixir (icon frame
                    // + 1; 0 an empty row)][s name][i min][i max] x 6 (可用, 力量, 智力, 耐力,
                    // 精神, 敏捷, in hundredths). It opens ElixirUpgradePanel (140), whose choice
                    // goes back as 1130/11 [i pet id][b row].
                    case 11: {
                        final ElixirUpgradePanel elixirs = (ElixirUpgradePanel)ui.getPanel(140);
                        for (int row = 0; row < 3; ++row) {
                            // Each row takes 14 values: the elixir, the name, and six min/max
                            // pairs. Value i of row r is entry 1 + r * 14 + i, so the last one is
                            // entry 42.
                            for (int i = 0; i < 14; ++i) {
                                elixirs.getValues()[row][i] = packet.getValueAt(1 + row * 14 + i);
                            }
                        }
                        elixirs.refreshView();
                        break;
                    }
                    // What evolving the pet put in EvolvePanel (360) needs (answer to 1130/52 [i
                    // id]): [b 52][i 3 ready, 2 not yet, 1 none (empties the panel)][i grade it
                    // needs][i the stone's code (the bag's items of that code are offered)][i figure
                    // after (anim id)][i frame offset][i kind 0-4 before][i kind after][i 先天神通
                    // before][i after][i carry level before][i after], then seven stats after and
                    // seven before (生命, 法力, 物攻, 法攻, 物防, 法防, 速度; stars above 500)
                    // [s the stone's name][s the pet's name after].
                    case 52:
                        GameScreen.beginLoading(false, false);
                        ui.updatePanel(360, packet, false);
                        break;
                    // The pet evolved (answer to 1130/53 [i id][i stone uid]): [b 53][i id][i its
                    // figure (attr 2)][i frame offset (attr 4)]; EvolvePanel empties.
                    case 53: {
                        final EvolvePanel evolve = (EvolvePanel)ui.findByCode(360);
                        if (evolve != null) {
                            evolve.loadPetState(packet.getIntAt(1), packet.getIntAt(2), packet.getIntAt(3));
                        }
                        break;
                    }
                }
                break;
            }
            // A pet's details, the answer to 1127 (查看: 9 the player's pet, 4 a stored one, 6 one
            // on sale, 7 one in the mail, 12 another player's, 15 a stall's or a chat link's, 17
            // an attachment's): [b sub][i id], then its attributes as in 1130/0. The pet info
            // panel (32) that the request opened shows it.
            case 1127: {
                final TabbedPartyMenu info = (TabbedPartyMenu)ui.findByCode(32);
                if (info != null) {
                    // A fresh Station is built on every request, so another player's pet never
                    // lands in the player's own list.
                    final Station pet = new Station(packet.getIntAt(1));
                    readPet(pet, packet);
                    info.setStation(pet);
                    info.refreshView();
                }
                break;
            }
            case 1132: {
                switch (sub) {
                    // The player's life skills, pushed on entering the world and answered to
                    // 1132/0: [b 0][b count], then count skills of [s name][i id][b level]
                    // [b max level][i proficiency][i proficiency max][i flags][i icon].
                    case 0: {
                        // Kind 1 makes PassiveSkills, and the whole skillTable is replaced.
                        PetRegistry.skillTable = readSkills(new SkillList(), packet, 1);
                        final LifeSkillPanel life = (LifeSkillPanel)ui.findByCode(603);
                        if (life != null) {
                            life.visibleTop();
                        }
                        UiManager.refreshPanel(203);
                        break;
                    }
                    // A life skill's recipe levels, the answer to 1132/1: [b 1][i skill id]
                    // [b rows], then per row [s level][b recipe count].
                    case 1:
                        ui.updatePanel(325, packet, true);
                        break;
                    // The recipes of a level, the answer to 1132/2: [b 2][i skill id][s action]
                    // [s text][b total][b count], then count recipes of [i id][b level][s name]
                    // [s text].
                    case 2:
                        ui.updatePanel(326, packet, false);
                        break;
                    // A life skill's text, the answer to 1132/3: [b 3][i id][b level][s text].
                    case 3: {
                        // attachExtra may give null, and then neither panel is told.
                        final Skill skill = PetRegistry.skillTable.attachExtra(packet.getIntAt(1), packet.getIntAt(2), packet.getStringAt(3));
                        final LifeSkillPanel life = (LifeSkillPanel)ui.findByCode(603);
                        final CharacterSkillPanel book = (CharacterSkillPanel)ui.findByCode(203);
                        if (skill != null && life != null) {
                            life.showItemText(skill);
                        }
                        if (skill != null && book != null) {
                            book.onSkillAdded(skill);
                        }
                        break;
                    }
                    // A recipe's text, the answer to 1132/5: [b 5][i recipe id][s text], lines
                    // split by '_'.
                    case 5:
                        // Entries 1 and 2, the recipe id and its text, are appended as one record.
                        PetRegistry.cardSlots.addElement(CommonUtil.getItemRange(2, 1, packet));
                        UiManager.refreshPanel(326);
                        break;
                    // What upgrading a life skill needs, answered to 1132/1 for a skill at the top
                    // of its band: [b 6][i id][s name][b level][b level needed][b skill level]
                    // [i silver][i experience][s text][s text][i icon].
                    case 6:
                        ui.updatePanel(329, packet, true);
                        break;
                }
                break;
            }
            // Training (TrainingPanel 405; its requests 0-6 at an NPC, 10-16 with 随身修炼 are
            // answered with the subs 0-6): 0 a training begun and 2 the list [b sub][b count], then
            // count of [i pet or player id][i room 1-4][i level 1, 2, 3 or 5][i experience][i
            // silver][i 仙晶][i seconds left]; 1 taken back [b 1][i id][b room]; 3 what the chosen
            // training gives [b 3][i id][i experience][i silver][i 仙晶]; 4 [b 4] empties the form;
            // 5 the rooms open and 6 one opened [b sub][b count], then count of [i room][i seconds
            // left]; 7 a room closed [b 7][b room].
            case 1135:
                ui.updatePanel(405, packet, false);
                break;
            // A page of the guilds, the answer to GuildScreen's 1136/1 [b page][b step]:
            // [b 1][h total][b count], then count guilds of [i id][s name][s leader][i members].
            case 1136:
                ui.updatePanel(306, packet, false);
                break;
            // The guild's members (MemberManagePanel 315), the answer to 1137/1 [b page][b step]:
            // [b 1][h total][b count], then count members of [i id][s name][i rank: 1000 帮主,
            // 200 帮众][s level][i online 1, 0 offline]. One member (MemberDetailPanel 317), the
            // answer to 1137/2 [i id]: [b 2][s name][i look (even 男)][i level][i race][i school]
            // [i joined yymmdd][i rank][i contribution][i online].
            case 1137:
                ui.updatePanel(sub == 2 ? 317 : 315, packet, false);
                break;
            // Consignment. ConsignPage (70, the player's goods on sale at the NPC): 1138/7 the list
            // (the answer to 1138/7 [i npc]) and 1138/9 one put up (the answer to 1138/9 [i uid]
            // [b 1][i npc][b count][i price]): [b sub][b count], then count of [i kind: 1 item,
            // 3 pet][i id][i code][i count][i price][s name][i icon]; 1138/14 and 15 one gone
            // (taken down by 1138/2, or sold): [b sub][i id]. ConsignmentWindow (73, all sellers'
            // goods): 1138/1 a page [b 1][i total][h page][b count], then count of those seven
            // values and [s seller]; 1138/12 and 16 one gone [b sub][i id]. The kinds on sale
            // (MerchantPanel 613 / PetTradePage 71): 1138/3 [b 3][b count], then count of [i kind]
            // [s name][b 1 has qualities]; pets (PetTradePage 71, the answer to 1138/22): [b 22]
            // [b count], then count of [i kind][s name]; a kind's qualities (ShopSellPage 44):
            // [b 13][b count], then count [i]. Each ends the wait that ConsignmentWindow's page
            // request begins.
            case 1138: {
                GameScreen.beginLoading(false, false);
                switch (sub) {
                    case 3:
                        updateOpen(packet, new int[] { 613, 71 });
                        break;
                    case 22:
                        ui.updatePanel(71, packet, false);
                        break;
                    case 13:
                        updateOpen(packet, new int[] { 44, 70 });
                        break;
                    case 1:
                    case 16:
                        ui.updatePanel(73, packet, false);
                        break;
                    case 12:
                        updateOpen(packet, new int[] { 70, 73 });
                        break;
                    default:
                        ui.updatePanel(70, packet, false);
                        break;
                }
                break;
            }
            // The guild's applicants (ApplicantListWindow 316), the answer to 1140/1 [b page]
            // [b step]: [b 1][h total][b count], then count of [i id][s name][i race][s level]
            // [i online][i applied yyyymmdd]. [b 2][h total][i id] takes one off the list (the
            // answer to 接收 1107/28 and 拒收 1107/26).
            case 1140:
                ui.updatePanel(316, packet, false);
                break;
            // Recipe training, which the server opens (an NPC's): [b 0][i skill id][s skill]
            // [b level][s what is learnt][s text]; the panel's pages (1143/1): [b 1][b total]
            // [b count], then count records of [i id][b level][i level needed][i silver]
            // [i experience][s name][s text]; 1143/2: [b 2][s text]; a learn (1143/3): [b 3]
            // [b total][i id], then the record, or [i 0] to drop it.
            case 1143:
                // Subs 0 to 3 go to 327 and the rest to 328. Only sub 0, the server's opening,
                // passes true.
                ui.updatePanel(sub < 4 ? 327 : 328, packet, sub == 0);
                break;
            // The dungeons (DungeonPanel, tab 3 of 33): 1153/1 the progress line [b 1][s][s][s],
            // 1153/14 and 15 a page of a list [b sub][h total][b count], then count rows of
            // [i id][i colour][s name][s progress][s reset], 1153/5 a dungeon's text [b 5][s text].
            // 进度查询 (1153/3 [i id]) is answered into the progress window (TeamMemberPanel 397),
            // which [b 3][s title][b count][s name].. opens and [b 4][b count], then count rows
            // of [i id][s name][s level][i school], fills; 自动寻路 (1153/6 [i id]) by a road (1145/0).
            case 1153: {
                final TabbedActionMenu menu = (TabbedActionMenu)ui.findByCode(33);
                // Subs 3 and 4 go to the progress window, and only 3 passes true. The rest go to
                // the dungeon tab of 33, or to 396 when that menu is closed.
                if (sub == 3 || sub == 4) {
                    ui.updatePanel(397, packet, sub == 3);
                }
                else if (menu != null) {
                    menu.sendToPanelTwo(packet);
                }
                else {
                    ui.updatePanel(396, packet, false);
                }
                break;
            }
            // 游戏帮助 (PagedListScreen 12): a page of topics, the answer to 1167/0 [b pages][b step],
            // [b 0][h total][b page][b count], then count [s topic]; a topic's text, the answer to
            // 1167/1 [h row], [b 1][h row][s text] (kept in PetRegistry.textCache and shown).
            case 1167:
                GameScreen.beginLoading(false, false);
                if (sub == 1) {
                    // The cache is created on first use and keyed by row, so a row asked for again
                    // replaces its text.
                    if (PetRegistry.textCache == null) {
                        PetRegistry.textCache = new KeyValueCursor();
                    }
                    PetRegistry.textCache.put(packet.getIntAt(1), packet.getStringAt(2));
                    ui.setStatusText(packet.getStringAt(2));
                }
                else {
                    ui.updatePanel(12, packet, false);
                }
                break;
            // Mail. To the mailbox (MailListScreen 605): 1500/11 a page of mails (answer to
            // 1500/12 [b page][b rows]) [b 11][h total][b count] + count x [i id][i 0][i 0]
            // [s title][s sender][i flags (1 read, 2 an attachment waits)][s expiry];
            // 1500/16 a mail deleted (answer to 1500/16 [i id]) [b 16][h total][i id].
            // A mail opened (answer to 1500/13 [i id]) opens MailAttachScreen 407: [b 14][i id]
            // [i attachment id, 0 none][b its kind (1 item, 2 pet, 0 money only)][i its count]
            // [h its icon (CommonUtil.decodeSprite)][i 0][s text][s money][s sent_expires]
            // [b 1 money or an attachment to take]; its attachment taken (answer to 1500/15
            // [i id]) [b 15][i id][s sent_expires]. Other subs go to MailboxScreen 104 (1 the
            // rows, 2/3/7/8 answers to its drops and takes). Each ends the request's wait.
            case 1500: {
                GameScreen.beginLoading(false, false);
                switch (sub) {
                    case 11:
                    case 16:
                        ui.updatePanel(605, packet, false);
                        break;
                    case 14:
                    case 15:
                        // Only the opened mail (14) passes true. 15 updates the window already
                        // open.
                        ui.updatePanel(407, packet, sub == 14);
                        break;
                    default:
                        ui.updatePanel(104, packet, false);
                        break;
                }
                break;
            }
            // Pet fusion (PetFusionPanel 105). The preview (answer to 1506/6 [i main][i sub][i item
            // uid]): [b 6], then six [i min][i max] pairs in hundredths, in the order 攻, 体, 精,
            // 法, 防, 速 资质. The fusion (answer to 1506/5 [i main][i sub][i item uid]): [b 5]
            // [i main pet id], then its attributes after the fusion as [b index][value] pairs (as
            // 1130/0); the result page (139) compares them with the pet before.
            case 1506:
                if (sub == 5) {
                    GameScreen.beginLoading(false, false);
                    final PetInfoPanel result = (PetInfoPanel)ui.getPanel(139);
                    final PetFusionPanel fusion = (PetFusionPanel)ui.findByCode(105);
                    if (fusion != null) {
                        fusion.visibleTop();
                    }
                    // The fusion result is read into the pet that page 139 shows, and only when it
                    // shows one.
                    if (result.visibleTop() != null) {
                        readPet(result.visibleTop(), packet);
                        result.refreshView();
                    }
                }
                else {
                    ui.updatePanel(105, packet, false);
                }
                break;
            // The bracket (BracketPanel 401, the answer to 1519/2): [b 2][b count], then count of
            // [i team][s name][b status: 1 ready, 2 fighting (观战 sends 1040/6 [i team]), 0 out]
            // [i slot 1-15]. The team matchups (MatchupPanel 403, no sub): [b count], then count of
            // [s team][b flag][b slot 1-15] (slot k meets slot k+4).
            case 1519:
                updateOpen(packet, new int[] { 401, 403 });
                break;
            case 1533:
                ui.updatePanel(402, packet, false);
                break;
            // Stalls. The player's own (MyStallWindow 205: its goods are ItemBook's pending list; its
            // name is the player's attribute 13, and flag 8 of attribute 0 that it is open, both
            // told by 1128/0): 1731/3 the stall's name and places (the answer to 1731/3 [s name]):
            // [b 3][s name][b places]; 1731/5 an item put up (the answer to 1731/5 [i uid][i price]
            // [b 0]): [b 5][i uid][i price]; 1731/6 one taken down (1731/6 [i uid][b 0]): [b 6]
            // [i uid]; 1731/7 the stall closed: its goods go back to the bag. Another player's
            // (StallWindow 210): 1731/1 a page of his goods (the answer to 1731/1 [i his id]
            // [b page][b rows]): [b 1][i total][h page][b count], then count of [i kind: 0 item,
            // 1 pet][i id][i code][i count][i price][s name][i icon]; 1731/4 (bought, the answer
            // to 1731/4 [i his id][i id][b kind]) and 10 (sold to another) [b sub][i id] take one
            // off his list.
            case 1731:
                // Entry 1 goes into the player's attribute 13 (stall name) and entry 2 into
                // ItemBook.reserved (places).
                if (sub == 3) {
                    PlayerActor.getInstance().setAttr((byte)13, packet.getValueAt(1));
                    ItemBook.reserved = packet.getByteAt(2);
                }
                else if (sub == 5) {
                    ItemBook.markPending(packet.getIntAt(1), packet.getIntAt(2));
                }
                else if (sub == 6) {
                    ItemBook.moveToBag(packet.getIntAt(1));
                }
                else if (sub == 7) {
                    ItemBook.commitPending();
                }
                else {
                    ui.updatePanel(210, packet, false);
                    // Another player's stall returns here, skipping the refresh of the player's
                    // own stall and items that subs 3, 5, 6 and 7 do.
                    break;
                }
                UiManager.refreshPanel(205);
                refreshItems();
                break;
            // 秘石 (StoneCutScreen 510): the stones, the answer to 6000/0, [b 0][s title][s text]
            // [b 9], then nine of [i 1 cut, else 0]; what the cut stone held, the answer to 6000/1,
            // [b 1][i icon, 0 nothing][s name][i 0][i 1 shows the 刷新 button].
            case 6000:
                ui.updatePanel(510, packet, false);
                break;
        }
    }
    
    /**
     * Places the player on a new map from nine entries at start: [i attrs][i areaId][i mapId]
     * [s title][b map type][b width][b rows or offset band][b tileX][b tileY]. The level and
     * object data come from res/map/<mapId>.map.ref and .map.o when bundled, otherwise from 1502.
     */
    private static void enterMap(final PacketHelper packet, final int start) {
        GameScreen.beginLoading(false, false);
        // Panel 61 is fetched before the old map is reset.
        UiManager.getInstance().getPanel(61);
        // The reset comes before getInstance, so map is taken after the reset.
        TileMap.reset();
        final TileMap map = TileMap.getInstance();
        // With start 4 (1080/0) the mapId is entry 6 and the cell entries 11 and 12. With start 1
        // (1010/7) the mapId is entry 3 and the cell entries 8 and 9.
        map.setMapInfo(packet.getIntAt(start), packet.getIntAt(start + 1), packet.getIntAt(start + 2), packet.getStringAt(start + 3));
        map.setMapSize(packet.getByteAt(start + 4), packet.getByteAt(start + 5), packet.getByteAt(start + 6));
        PlayerActor.getInstance().setCell(packet.getByteAt(start + 7), packet.getByteAt(start + 8));
        PetRegistry.activeScene = map;
        // When the object data is bundled, part 0 is marked here, as 1502/4 does when it is not.
        if (map.getObjectDataSize() > 0) {
            map.loadObjectData();
            map.markLoaded(0);
        }
        // The level data is asked for in both cases, after the object data.
        map.loadMapData();
    }
    
    /**
     * A role of the role list, six entries at start: [i roleId][i imageId][s name][i level]
     * [i race][i faction], the attributes CharSelectScreen shows (3 name, 11 level, 39 race, 12
     * faction).
     */
    private static Hero readHero(final PacketHelper packet, final int start) {
        // With start 2 (1051's first role) the id is entry 2, the image 3, the name 4, the level
        // 5, the race 6 and the faction 7.
        final Hero hero = new Hero(packet.getIntAt(start), (byte)0, packet.getIntAt(start + 1), 0, false);
        hero.setAttr((byte)3, packet.getValueAt(start + 2));
        hero.setAttr((byte)11, packet.getValueAt(start + 3));
        hero.setAttr((byte)39, packet.getValueAt(start + 4));
        hero.setAttr((byte)12, packet.getValueAt(start + 5));
        return hero;
    }
    
    /**
     * Puts the items of a 1009/0 into their list, in the place of the same uid when the list has
     * it, into the open bank when it is the store, and in the place of a mount that the open
     * mount list (352) shows. After the items, to the end, come the sockets of the pieces of
     * equipment among them that have any: [i uid] and five [i] sockets (0 none, 1 to 10 an open
     * socket, 20 and above the code of the gem in it).
     */
    private static void putItems(final PacketHelper packet) {
        final int list = packet.getIntAt(1);
        // List 0 is the bag and 1 is the equipped list. Any other value goes to the store.
        final Vector into = list == 0 ? ItemBook.getBag() : list == 1 ? ItemBook.getEquipped() : ItemBook.getStore();
        final BankScreen bank = (BankScreen)UiManager.getInstance().findByCode(4);
        final MountPanel mounts = (MountPanel)UiManager.getInstance().findByCode(352);
        int at = 3;
        for (int i = 0; i < packet.getIntAt(2); ++i) {
            final Item item = readItem(packet, at);
            // The stride follows what readItem consumed: 13 base entries, 4 more for craftable
            // equipment (17), and 8 more for a mount (21). With a plain item and then a craftable
            // one, the items sit at 3 and 16, and the sockets begin at 33.
            at += item.isCraftable() ? 17 : item instanceof Entity ? 21 : 13;
            // Items are matched by slotX, the value readItem built them from (entry at).
            final Item old = ItemBook.findInList(item.slotX, into);
            if (old != null) {
                into.setElementAt(item, into.indexOf(old));
            }
            else {
                // A uid missing from the target list is removed wherever else it is held before
                // being appended. This is how an item moves between the bag, the equipped list and
                // the store, and it prevents one uid from appearing in two lists.
                ItemBook.removeItem(item.slotX);
                into.addElement(item);
            }
            // While the bank is open, an item stored there is shown in it, and an item going to
            // any other list is taken off it.
            if (bank != null) {
                if (list == 2) {
                    bank.storeItem(item);
                }
                else {
                    bank.removeItem(item.slotX);
                }
            }
            // An item replaces a mount only when it is an Entity and the open mount list holds it.
            // The list is redrawn only then.
            if (mounts != null && item instanceof Entity && mounts.replaceMount((Entity)item)) {
                mounts.refreshView();
            }
        }
        // Everything after the last item is socket records of six entries each. A trailing record
        // with fewer than six entries is not read. Each uid must belong to a craftable piece in
        // the same list, because the result is cast to Equipment and used without a check.
        for (; at + 5 < packet.entries.size(); at += 6) {
            final Equipment piece = (Equipment)ItemBook.findInList(packet.getIntAt(at), into);
            for (byte i = 0; i < 5; ++i) {
                piece.setTraining(i, packet.getIntAt(at + 1 + i));
            }
        }
        refreshItems();
    }
    
    /**
     * One of the player's items, thirteen entries at start: [i uid][h count][b category (the
     * slot of a piece of equipment)][h flags][i extra flags][i minutes left], then what a shop
     * lists of it (ShopScreen2): [i code][i value (the bag's tab: 150, 100 equipment, 160)][s name]
     * [i required level][i max stack][i item flags][i icon], and four [h] attributes more for
     * craftable equipment. A mount (kind 17, MountPanel) has eight more: [i figure (its skin,
     * GameController.buildLayer)][b grade 0-18][i 亲密 or 通灵][i its maximum][i 饱食 or 灵力][i its
     * maximum][i the grade an evolving card needs][s evolve text ("" cannot evolve)]. The minutes
     * count from now.
     */
    private static Item readItem(final PacketHelper packet, final int at) {
        // The item is created from entry at and from the code at at + 6, which is why the code is
        // read before the fields that precede it.
        final Item item = ItemBook.createItem(packet.getIntAt(at), packet.getIntAt(at + 6));
        item.stackCount = (short)packet.getIntAt(at + 1);
        item.category = (byte)packet.getIntAt(at + 2);
        item.flags = (short)packet.getIntAt(at + 3);
        item.extraFlags = packet.getIntAt(at + 4);
        item.durability = packet.getIntAt(at + 5);
        // durability holds the minutes left, counted from startTime, the moment the item arrived.
        item.startTime = System.currentTimeMillis();
        item.value = packet.getIntAt(at + 7);
        item.name = packet.getStringAt(at + 8);
        item.requiredLevel = (byte)packet.getIntAt(at + 9);
        item.maxStack = (short)packet.getIntAt(at + 10);
        item.itemFlags = (short)packet.getIntAt(at + 11);
        item.attack = (short)packet.getIntAt(at + 12);
        // Only craftable items are cast to Equipment, for the four extra attributes at 13 to 16.
        if (item.isCraftable()) {
            for (byte i = 0; i < 4; ++i) {
                ((Equipment)item).setAttribute(i, (short)packet.getIntAt(at + 13 + i));
            }
        }
        // A mount's eight values begin at at + 13, where a craftable piece's extra attributes
        // would be.
        if (item instanceof Entity) {
            final Entity mount = (Entity)item;
            mount.cost = packet.getIntAt(at + 13);
            mount.kind = (byte)packet.getIntAt(at + 14);
            mount.posY = packet.getIntAt(at + 15);
            mount.rotation = packet.getIntAt(at + 16);
            mount.hitPoints = packet.getIntAt(at + 17);
            mount.maxHitPoints = packet.getIntAt(at + 18);
            mount.posX = packet.getIntAt(at + 19);
            mount.label = packet.getStringAt(at + 20);
        }
        return item;
    }
    
    /**
     * Shows the items again in the open panels that list them: the bag, the bag's picker (11),
     * the equipment, the sockets (324) and the role menu's equipment tab.
     */
    private static void refreshItems() {
        UiManager.refreshPanel(5);
        UiManager.refreshPanel(11);
        UiManager.refreshPanel(18);
        UiManager.refreshPanel(324);
        final TabbedPartyMenu roleMenu = (TabbedPartyMenu)UiManager.getInstance().findByCode(31);
        if (roleMenu != null) {
            roleMenu.topFocusCtrl();
        }
    }
    
    /**
     * Adds the pet of [i id] at 1 to the player's pets, or finds it there, and reads it. The pet
     * that is out is activePet.
     */
    private static void putPet(final PacketHelper packet) {
        Station pet = PetRegistry.findPet(packet.getIntAt(1));
        if (pet == null) {
            pet = new Station(packet.getIntAt(1));
            // A pet the player did not have is added before reading, so the list holds it even
            // when only its id came.
            PetRegistry.pets.addElement(pet);
        }
        readPet(pet, packet);
        // Attribute 11 equal to 1 marks the pet that is out. A pet that was out and no longer is
        // clears activePet.
        if (pet.getSlotWidth((byte)11) == 1) {
            PetRegistry.activePet = pet;
        }
        else if (PetRegistry.activePet == pet) {
            PetRegistry.activePet = null;
        }
        UiManager.refreshPanel(47);
    }
    
    /**
     * Reads count skills of equal length after [b sub][b count], each with its id at its entry 1,
     * into list: kind 0 Skills, which replace one of the same id, 1 PassiveSkills, 2 AttackSkills.
     */
    private static SkillList readSkills(final SkillList list, final PacketHelper packet, final int kind) {
        final int count = packet.getByteAt(1);
        for (int i = 0; i < count; ++i) {
            // The size is worked out inside the loop, so a count of 0 never divides by zero.
            // Integer division drops any leftover entries. For example, three 1103/6 skills of 14
            // values give 44 entries, so each skill is (44 - 2) / 3 = 14 entries, at 2, 16 and 30.
            final int size = (packet.entries.size() - 2) / count;
            final Value[] attrs = CommonUtil.getItemRange(size, 2 + i * size, packet);
            final int id = attrs[1].intValue();
            if (kind == 0) {
                list.putSkill(id, new Skill(id, attrs));
            }
            else {
                list.addSkill(kind == 1 ? new PassiveSkill(id, attrs) : new AttackSkill(id, attrs));
            }
        }
        return list;
    }
    
    /**
     * Sets the attribute pairs that follow [i id] at 1; the id is also attribute 1, as in the pets
     * of a trade.
     */
    private static void readPet(final Station pet, final PacketHelper packet) {
        // The id from entry 1 is also stored as attribute 1. The pairs then run from 2, and an odd
        // last entry is ignored.
        pet.setAttr((byte)1, packet.getValueAt(1));
        for (int i = 2; i + 1 < packet.entries.size(); i += 2) {
            pet.setAttr(packet.getByteAt(i), packet.getValueAt(i + 1));
        }
        pet.refresh();
    }
    
    /**
     * Hands the packet to the first of the panels that is open.
     */
    private static void updateOpen(final PacketHelper packet, final int[] codes) {
        final UiManager ui = UiManager.getInstance();
        // The codes are in order of priority: the first open panel gets the packet, and when none
        // is open the packet is dropped.
        for (int i = 0; i < codes.length; ++i) {
            if (ui.findByCode(codes[i]) != null) {
                ui.updatePanel(codes[i], packet, false);
                return;
            }
        }
    }
    
    public static void sendRequest2031(final int kind, final int id, final short x, final short y) {
        // The id is sent as an int and the cell as two shorts.
        PacketHelper.sendPacket(2031, new IntValue(kind), new IntValue(id), new ShortParam(x), new ShortParam(y));
    }
    
    // The chat code is the command; the fields are the ones a received chat line carries.
    public static void sendChatRequest(final short code, final StringBuffer text, final String partner, final String sender) {
        PacketHelper.sendPacket(code, new StringParam(text.toString()), new StringParam(sender), new StringParam(partner));
    }
    
    public static void sendActionRequest(final short sub, final int v) {
        // The sub is sent as a short before its int value, which is how 1010's answers lead with
        // [h sub].
        PacketHelper.sendPacket(1010, sub, v);
    }
    
    public static void sendQuery(final short sub, final int v) {
        sendActionRequest(sub, v);
    }
    
    // Details of one of the player's own items.
    public static void sendSelectUnit(final int id) {
        // Sub 1 asks for one of the player's own items, and sub 3 (sendRequest1032) for one
        // another holder has.
        PacketHelper.sendPacket(1032, (byte)1, id);
    }
    
    // Details of an item that another player or a pet holds.
    public static void sendRequest1032(final int slot, final int ownerId) {
        PacketHelper.sendPacket(1032, (byte)3, slot, ownerId);
    }
    
    // Discards a bag item.
    public static void sendRequest1009(final int uid) {
        PacketHelper.sendPacket(1009, (short)1, uid);
    }
    
    // Like the other 1033 requests, the npc goes before the sub-command.
    public static void sendCommand1033(final byte op, final int npcId, final int itemId, final short quantity) {
        // The npc goes before the op in the sent order, while the answers put the sub first.
        PacketHelper.sendPacket(1033, new IntValue(npcId), new ByteValue(op), new IntValue(itemId), new ShortParam(quantity));
    }
    
    public static void sendBuy(final byte op, final int npcId, final int slot, final short quantity) {
        sendCommand1033(op, npcId, slot, quantity);
    }
    
    // Asks the player for a trade, as TeamMemberPanel2 does with 1056/1.
    public static void sendRequest1056(final int heroId) {
        PacketHelper.sendPacket(1056, (byte)1, heroId);
    }
    
    // A player's details by id, the 1303/1 that WorldScreen sends for the same choice.
    public static void sendOnlineStatus(final int playerId) {
        PacketHelper.sendPacket(1303, (byte)1, playerId);
    }
    
    public static void showPlayerInfo(final int memberId) {
        sendOnlineStatus(memberId);
    }
}
