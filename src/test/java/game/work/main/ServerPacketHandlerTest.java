package game.work.main;

import org.robolectric.annotation.GraphicsMode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.net.ByteValue;
import app.net.IntValue;
import app.net.LongValue;
import app.net.ShortParam;
import app.net.StringParam;
import game.work.skill.TileMap;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ScreenStack;
import pmsj.work.ui.UiManager;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerPacketHandlerTest {

    /** A panel that only counts the packets handed to it. */
    static final class Recorder extends CtrlContainer {
        int received;

        Recorder(int code) {
            groupId = code;
        }

        @Override
        public void onPacket(PacketHelper packet) {
            received++;
        }
    }

    private static final class Frame {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Frame(int cmd) throws IOException {
            out.writeShort(cmd);
        }

        Frame b(int v) throws IOException {
            out.writeByte(2);
            out.writeByte(v);
            return this;
        }

        Frame h(int v) throws IOException {
            out.writeByte(3);
            out.writeShort(v);
            return this;
        }

        Frame bytes(byte[] data) throws IOException {
            out.writeByte(7);
            out.writeShort(data.length);
            out.write(data);
            return this;
        }

        byte[] body() {
            return bytes.toByteArray();
        }

        DataInputStream stream() {
            return new DataInputStream(new ByteArrayInputStream(body()));
        }
    }

    @SuppressWarnings("unchecked")
    private static Vector<Object> screens() throws Exception {
        Field screens = ScreenStack.class.getDeclaredField("screens");
        screens.setAccessible(true);
        return (Vector<Object>) screens.get(UiManager.getInstance());
    }

    private static void open(CtrlContainer panel) throws Exception {
        screens().addElement(panel);
    }

    @Before
    public void noPanelIsOpen() throws Exception {
        screens().removeAllElements();
    }

    @Test
    public void everyValueTypeBecomesAnEntry() throws Exception {
        Frame frame = new Frame(9999).b(-3).h(2000);
        frame.out.writeByte(4);
        frame.out.writeInt(-70000);
        frame.out.writeByte(5);
        frame.out.writeLong(1L << 40);
        frame.out.writeByte(6);
        frame.out.writeShort(3);
        frame.out.write(new byte[] { (byte) 0xC3, (byte) 0xA9, '1' });
        frame.out.writeByte(9);
        frame.out.writeLong(-2L);
        frame.bytes(new byte[] { 1, 2, 3 });

        ServerPacketHandler.handle(frame.stream());

        PacketHelper p = PacketHelper.getInstance();
        assertEquals(7, p.entries.size());
        assertTrue(p.entries.elementAt(0) instanceof ByteValue);
        assertEquals(-3, p.getByteAt(0));
        assertTrue(p.entries.elementAt(1) instanceof ShortParam);
        assertEquals(2000, p.getShortAt(1));
        assertTrue(p.entries.elementAt(2) instanceof IntValue);
        assertEquals(-70000, p.getIntAt(2));
        assertTrue(p.entries.elementAt(3) instanceof LongValue);
        assertEquals(1L << 40, p.getValueAt(3).longValue());
        assertTrue(p.entries.elementAt(4) instanceof StringParam);
        assertEquals("\u00e91", p.entries.elementAt(4).toString());
        assertEquals(-2L, p.getValueAt(5).longValue());
        assertArrayEquals(new byte[] { 1, 2, 3 }, p.getBytesAt(6));
    }

    @Test
    public void theNextPacketReplacesTheEntries() throws Exception {
        ServerPacketHandler.handle(new Frame(9999).b(1).b(2).stream());
        ServerPacketHandler.handle(new Frame(9999).h(5).stream());

        assertEquals(1, PacketHelper.getInstance().entries.size());
        assertEquals(5, PacketHelper.getInstance().getShortAt(0));
    }

    @Test
    public void aReplyGoesToThePanelItsSubCommandNames() throws Exception {
        // ShopScreen2 (7) asks with 1033 sub-commands 1, 2 and 7, ShopPanel (374) with 8 to 10
        Recorder shop = new Recorder(7);
        Recorder shopPanel = new Recorder(374);
        open(shop);
        open(shopPanel);

        ServerPacketHandler.handle(new Frame(1033).b(8).h(0).stream());
        assertEquals(0, shop.received);
        assertEquals(1, shopPanel.received);

        ServerPacketHandler.handle(new Frame(1033).b(7).stream());
        assertEquals(1, shop.received);
        assertEquals(1, shopPanel.received);
    }

    @Test
    public void aSharedReplyGoesToThePanelThatIsOpen() throws Exception {
        // both AnnouncementScreen (385) and ServicePanel (95) ask for 1059/0
        Recorder service = new Recorder(95);
        open(service);

        ServerPacketHandler.handle(new Frame(1059).b(0).b(0).stream());

        assertEquals(1, service.received);
    }

    @Test
    public void aLevelChunkReachesTheMap() throws Exception {
        TileMap.reset();

        ServerPacketHandler.handle(new Frame(1502).b(3).h(6).h(2).bytes(new byte[] { 7, 8 }).stream());

        assertArrayEquals(new byte[] { 0, 0, 7, 8, 0, 0 }, TileMap.getInstance().levelData);
    }

    @Test
    public void aFrameFromTheSocketReachesItsConsumer() throws Exception {
        TileMap.reset();
        GameCore core = GameCore.getInstance();
        core.openChannels();
        ServerSocket server = new ServerSocket(0);
        try {
            core.primaryChannel.url = "http://127.0.0.1:" + server.getLocalPort();
            core.primaryChannel.start();
            Socket client = server.accept();
            byte[] body = new Frame(1502).b(3).h(4).h(0).bytes(new byte[] { 5, 6 }).body();
            OutputStream out = client.getOutputStream();
            out.write(new byte[] { 0, (byte) (body.length + 2) });
            out.write(body);
            out.flush();

            long end = System.currentTimeMillis() + 5000;
            while (core.pendingPackets.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertTrue(core.drainPending());

            assertArrayEquals(new byte[] { 5, 6, 0, 0 }, TileMap.getInstance().levelData);
            client.close();
        } finally {
            // state 0 makes the reader close quietly when the socket goes
            GameCore.state = 0;
            core.primaryChannel.release();
            server.close();
        }
    }
}
