/*
 * Hand-built server packets go into ServerPacketHandler.handle, and the tests then check the
 * static state it leaves: PacketHelper's entries, UiManager panels, TileMap level data,
 * PetRegistry tasks and an ItemBook piece. Frame writes a short command followed by values, each
 * one a type tag byte and then its data. One test sends the frame through a real socket to
 * GameCore's primary channel; the reader thread queues it and drainPending handles it on the test
 * thread. These singletons persist between tests, so each test resets what it reads.
 */
package game.work.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import app.net.ByteValue;
import app.net.IntValue;
import app.net.LongValue;
import app.net.Record;
import app.net.ShortParam;
import app.net.StringParam;
import game.work.skill.Equipment;
import game.work.skill.Hero;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.TileMap;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.CharSelectScreen;
import pmsj.work.ui2.TaskListScreen;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerPacketHandlerTest {
    /** What an empty role slot shows: "create a role". */
    private static final String CREATE_ROLE = "创建角色";

    /** A packet body as the server writes it: the command, then typed values. */
    private static final class Frame {
        /**
         * stream() copies these bytes when it is called, so values written later are not part of
         * that stream.
         */
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        /**
         * The command is the first two bytes, big-endian.
         */
        Frame(int cmd) throws IOException {
            out.writeShort(cmd);
        }

        /**
         * Tag 2 is followed by one byte; only the low 8 bits of v are kept.
         */
        Frame b(int v) throws IOException {
            out.writeByte(2);
            out.writeByte(v);
            return this;
        }

        /**
         * Tag 3 is followed by a two-byte short.
         */
        Frame h(int v) throws IOException {
            out.writeByte(3);
            out.writeShort(v);
            return this;
        }

        /**
         * Tag 4 is followed by a four-byte int.
         */
        Frame i(int v) throws IOException {
            out.writeByte(4);
            out.writeInt(v);
            return this;
        }

        /**
         * Tag 6 uses writeUTF: a two-byte length, then modified UTF-8.
         */
        Frame s(String v) throws IOException {
            out.writeByte(6);
            out.writeUTF(v);
            return this;
        }

        /**
         * Tag 7 is a two-byte length and then the raw bytes, so the array length must fit in those
         * two bytes.
         */
        Frame bytes(byte[] data) throws IOException {
            out.writeByte(7);
            out.writeShort(data.length);
            out.write(data);
            return this;
        }

        DataInputStream stream() {
            return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        }
    }

    @Test
    public void everyValueTypeBecomesAnEntryAndTheNextPacketReplacesThem() throws Exception {
        // Two entries are parsed first so that the later count of 7 proves the next packet
        // replaces them rather than adding to them.
        ServerPacketHandler.handle(new Frame(9999).b(1).b(2).stream());

        Frame frame = new Frame(9999).b(-3).h(2000).i(-70000);
        // Tag 5, a long, has no Frame helper, so it is written by hand.
        frame.out.writeByte(5);
        frame.out.writeLong(1L << 40);
        frame.s("\u00e91");
        // Tag 9 also carries eight bytes and is read back as a long value at index 5.
        frame.out.writeByte(9);
        frame.out.writeLong(-2L);
        frame.bytes(new byte[] { 1, 2, 3 });
        // an unknown type has no known length: it ends the packet
        frame.out.writeByte(1);
        frame.out.writeInt(5);
        ServerPacketHandler.handle(frame.stream());

        PacketHelper p = PacketHelper.getInstance();
        // Seven entries: byte, short, int, tag 5, string, tag 9 and bytes. The tag 1 and its int
        // add none.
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
        assertEquals("\u00e91", p.getStringAt(4));
        assertEquals(-2L, p.getValueAt(5).longValue());
        assertArrayEquals(new byte[] { 1, 2, 3 }, p.getBytesAt(6));
    }

    @Test
    public void aReplyGoesToThePanelItsFirstValueNames() throws Exception {
        // the role select (14) with a role, and over it the role creation (354); their pages come
        // from the activity's assets
        Robolectric.buildActivity(MyMidlet.class);
        UiManager ui = UiManager.getInstance();
        // Clearing the panels keeps ones left by earlier tests out of the result.
        ui.clearAll();
        CharSelectScreen roles = (CharSelectScreen) ui.getPanel(14);
        // Role id 7 sits in slot 0, so the later 1080/1 with i:7 finds and removes it.
        roles.putRole(0, new Hero(7, (byte) 0, 0, 0, false));
        roles.refreshView();
        CtrlContainer create = ui.getPanel(354);

        // 1080/4: a suggested name per gender; the role creation shows the one of its gender,
        // the second at first
        ServerPacketHandler.handle(new Frame(1080).h(4).s("Li").s("Wang").stream());
        assertEquals("Wang", create.findCtrl(354006).getText());
        assertNotEquals(CREATE_ROLE, roles.findCtrl(14008).getText());

        // 1080/1: role 7 is deleted, so its slot offers to create one
        ServerPacketHandler.handle(new Frame(1080).h(1).i(7).stream());
        assertEquals(CREATE_ROLE, roles.findCtrl(14008).getText());
        // Deleting a role leaves the creation panel's suggested name untouched.
        assertEquals("Wang", create.findCtrl(354006).getText());
    }

    @Test
    public void aFrameFromTheSocketReachesTheMap() throws Exception {
        // Resets the map so levelData from an earlier test is not compared.
        TileMap.reset();
        GameCore core = GameCore.getInstance();
        core.openChannels();
        // Port 0 lets the system pick a free port, and the channel URL then points at it.
        ServerSocket server = new ServerSocket(0);
        try {
            core.primaryChannel.url = "http://127.0.0.1:" + server.getLocalPort();
            core.primaryChannel.start();
            // Blocks until the channel started on the line above connects.
            Socket client = server.accept();
            // a level chunk (1502/3): [h total][h offset][B bytes]
            byte[] body = new Frame(1502).b(3).h(4).h(0).bytes(new byte[] { 5, 6 }).bytes.toByteArray();
            OutputStream out = client.getOutputStream();
            // The length prefix counts itself. The body here is 2 + 2 + 3 + 3 + 5 = 15 bytes, so
            // the prefix is {0, 17}. Its high byte is hard-coded to 0.
            out.write(new byte[] { 0, (byte) (body.length + 2) });
            out.write(body);
            out.flush();

            long end = System.currentTimeMillis() + 5000;
            // Polls for up to 5 s until the reader thread has queued the packet.
            while (core.pendingPackets.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertTrue(core.drainPending());

            // A total of 4 sizes the level data to 4 bytes. Offset 0 places 5 and 6 first, and the
            // rest stays 0.
            assertArrayEquals(new byte[] { 5, 6, 0, 0 }, TileMap.getInstance().levelData);
            client.close();
        } finally {
            // state 0 makes the reader close quietly when the socket goes
            GameCore.state = 0;
            core.primaryChannel.release();
            server.close();
        }
    }

    @Test
    public void taskAnswersReplaceWhatTheyHold() throws Exception {
        // A fresh vector keeps tasks from earlier handling out of the counts.
        PetRegistry.tasks = new Vector();
        // a page of a group replaces the group's tasks and tells its rows (header and tasks)
        ServerPacketHandler.handle(new Frame(1403).b(6).b(1).h(3).b(2).i(1).s("a").i(5).i(3).i(1).i(1).i(2).i(3).i(0)
                .i(2).s("b").i(5).i(3).i(2).i(1).i(2).i(3).i(0).stream());
        // The second page for group 1 holds one task. The group then has one record, whose int 4
        // is this page's 4, and the row count 2 follows this page's h(2) rather than the earlier
        // 3.
        ServerPacketHandler.handle(new Frame(1403).b(7).b(1).h(2).b(1).i(2).s("b").i(5).i(3).i(4).i(1).i(2).i(3).i(0).stream());
        assertEquals(1, PetRegistry.tasksByGroup[1].size());
        assertEquals(4, ((Record) PetRegistry.tasksByGroup[1].elementAt(0)).getInt(4));
        assertEquals(2, TaskListScreen.taskCounts[1]);
        // a 神炼 task told again takes the place of the one held
        ServerPacketHandler.handle(new Frame(1403).b(50).h(2).b(2).i(7).s("c").i(1).i(0).i(1).i(1).i(0)
                .i(8).s("d").i(1).i(0).i(1).i(1).i(0).stream());
        // Task 7 comes again with 3 in place of 1. The list stays at two, and the first record now
        // holds 3.
        ServerPacketHandler.handle(new Frame(1403).b(50).h(2).b(1).i(7).s("c").i(3).i(0).i(1).i(1).i(0).stream());
        assertEquals(2, PetRegistry.tasks.size());
        assertEquals(3, ((Record) PetRegistry.tasks.elementAt(0)).getInt(2));
    }

    @Test
    public void theSocketsAfterAnItemListGoOntoTheirPiece() throws Exception {
        // 青锋剑 (a piece: 4 attributes follow), then its sockets: an open one and a gem
        ServerPacketHandler.handle(new Frame(1009).h(0).b(0).b(1).i(701).h(1).b(2).h(0).i(0).i(-1).i(20000002).i(100)
                .s("a").i(20).i(1).i(0).i(3).h(30).h(0).h(12).h(0)
                .i(701).i(1).i(322002001).i(0).i(0).i(0).stream());
        // Item 701 from the list is an Equipment. The three values after the trailing i(701)
        // i(1)... block land at indexes 0, 1 and 2 in order.
        Equipment piece = (Equipment) ItemBook.findItem(701);
        assertEquals(1, piece.getTrainingCount((byte) 0));
        assertEquals(322002001, piece.getTrainingCount((byte) 1));
        assertEquals(0, piece.getTrainingCount((byte) 2));
    }
}
