package game.work.main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.Hero;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiManager;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class ChatJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void channelsLinesPrivateChatEmojiShortcutsAndCommands() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/chat.script");
        try {
            ChatManager chat = ChatManager.getInstance();
            w.menu("聊天");
            CtrlContainer window = w.panel(21);
            TextField input = (TextField) window.findCtrl(21006);

            // 好友 turned off goes to the server, and its line that follows is dropped; 世界 chosen
            ListBox channels = (ListBox) window.findCtrl(21011);
            w.tapCtrl(window.findCtrl(21002));
            w.waitFor(channels::isVisible);
            GridWidget flags = (GridWidget) window.findCtrl(21010);
            // Cell 5 of the flags grid is the one toggled here.
            w.tap(flags.cellX(5, true), flags.cellY(5, true));
            w.waitForRecv("1010 s:51 i:2009 i:0");
            // Channel rows are offset 12, 12+48 and 12+72 from the list top. These match chatMode
            // 0, 2 and 3 as awaited below.
            w.tap(channels.posX + channels.width / 2, channels.posY + 12);
            w.waitFor(() -> chat.chatMode == 0);

            // a world line goes out under 2021; 王五's answer shows in the window and the world
            w.tapCtrl(input);
            w.type("大家好");
            w.tapCtrl(window.findCtrl(21008));
            w.waitForRecv("2021 str:\"大家好\"");
            // The history holds 2 lines: the player's own line and 王五's answer.
            w.waitFor(() -> "王五".equals(chat.getTarget(0)) && chat.historySize() == 2
                    && WorldScreen.getInstance().getChatPanel().getItemCount() == 2);

            // a second world line at once is refused and kept
            w.tapCtrl(input);
            w.type("再说一句");
            w.tapCtrl(window.findCtrl(21008));
            // w.panel(50) waits for the refusal text. The refused line must still be in the input.
            w.panel(50);
            assertEquals("再说一句", input.getText());
            UiManager.getInstance().closePanel(50);

            // 公聊; an emoji goes into the line; an empty line opens the shortcuts, one is sent
            w.tapCtrl(window.findCtrl(21002));
            w.waitFor(channels::isVisible);
            w.tap(channels.posX + channels.width / 2, channels.posY + 12 + 48);
            w.waitFor(() -> chat.chatMode == 2);
            // The input is emptied first so that the emoji code is all of its text: cell 3 gives
            // "#03".
            input.setText("");
            w.tapCtrl(window.findCtrl(21007));
            GridWidget faces = (GridWidget) w.panel(308).findCtrl(308001);
            w.tap(faces.cellX(3, true), faces.cellY(3, true));
            w.waitFor(() -> UiManager.getInstance().findByCode(308) == null);
            assertEquals("#03", input.getText());
            // Sending an empty line opens the shortcuts (404) instead of sending.
            input.setText("");
            w.tapCtrl(window.findCtrl(21008));
            w.panel(404).onMenuSelect("选取");
            w.waitForRecv("2000 str:\"您好啊\"");
            // 帮派 keeps the line in the input and leaves the target field empty
            input.setText("大家好");
            w.tapCtrl(window.findCtrl(21002));
            w.waitFor(channels::isVisible);
            w.tap(channels.posX + channels.width / 2, channels.posY + 12 + 72);
            w.waitFor(() -> chat.chatMode == 3);
            assertEquals("大家好", input.getText());
            assertEquals("", ((TextField) window.findCtrl(21004)).getText());
            UiManager.getInstance().closePanel(21);

            // 私聊 in 王五's options: the private line carries him as the partner; he answers
            Hero other = TileMap.getInstance().getNpc(7002);
            TileMap map = TileMap.getInstance();
            // The tap is 10 px above 王五's anchor, in screen coordinates.
            w.tap(other.worldX - map.camX, other.worldY - map.camY - 10);
            w.panel(28).onMenuSelect("私聊");
            w.waitFor(() -> chat.chatMode == 1);
            window = w.panel(21);
            input = (TextField) window.findCtrl(21006);
            assertEquals("王五", ((TextField) window.findCtrl(21004)).getText());
            w.tapCtrl(input);
            w.type("王五你好");
            w.tapCtrl(window.findCtrl(21008));
            // 2001 carries the line, the player's own name and the partner, in that order.
            w.waitForRecv("2001 str:\"王五你好\" str:\"" + PlayerActor.getInstance().getText() + "\" str:\"王五\"");
            w.waitFor(() -> chat.privateChatPending);

            // made a PM, "/open 95" opens the services; the server's NEW_ROLE opens role creation
            w.waitFor(() -> PlayerActor.getInstance().hasPmTag());
            w.tapCtrl(input);
            w.type("/open 95");
            w.tapCtrl(window.findCtrl(21008));
            // The services panel (95) is awaited first, then role creation (354).
            w.panel(95);
            w.panel(354);
        } finally {
            w.stop();
        }
    }
}
