package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.net.Record;
import game.work.skill.ItemBook;
import game.work.skill.PlayerActor;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.MailListScreen;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Opens the first (selected) mail of the open tab (查看), and waits for the mail (407). */
    private static CtrlContainer open(World w, MailListScreen box, int id) throws Exception {
        box.onMenuSelect("查看");
        w.waitForRecv("1500 b:13 i:" + id);
        CtrlContainer mail = w.panel(407);
        // 407014 is the 提取 button. Its showing means the mail's contents have arrived.
        w.waitFor(() -> mail.findCtrl(407014).isVisible());
        return mail;
    }

    @Test
    public void mailsAreListedReadTakenAndDeleted() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/mail.script");
        try {
            // 邮箱 asks its first page; the unread mails list under 收件箱, the read one under 已收取
            w.menu("邮箱");
            MailListScreen box = (MailListScreen) w.panel(605);
            w.waitForRecv("1500 b:12");
            w.waitFor(() -> box.currentList != null && box.currentList.size() == 3
                    && ((ItemList) box.findCtrl(605008)).getItemCount() == 3);

            // 系统's mail: opened, its item taken (1500/15); the item comes into the bag and the
            // mail is read, with nothing attached any more (it moves to 已收取)
            Record first = (Record) box.currentList.elementAt(0);
            CtrlContainer mail = open(w, box, 701);
            assertFalse(box.currentList.contains(first));
            w.tapCtrl(mail.findCtrl(407014));
            w.waitForRecv("1500 b:15 i:701");
            w.waitFor(() -> ItemBook.findItem(801) != null);
            // The held record itself changes once the item is taken.
            assertEquals(1, first.getInt(5));

            // 李四's mail: its silver taken; 提取 again is refused and sends nothing
            UiManager.getInstance().closePanel(407);
            // With 701 gone from the inbox, 702 is now the first mail.
            mail = open(w, box, 702);
            w.tapCtrl(mail.findCtrl(407014));
            w.waitForRecv("1500 b:15 i:702");
            w.waitFor(() -> PlayerActor.getInstance().getSlotWidth((byte) 50) == 3500);
            w.tapCtrl(mail.findCtrl(407014));
            w.tapCtrl(w.panel(50));
            w.waitFor(() -> UiManager.getInstance().findByCode(50) == null);
            String log = w.log();
            // The first and last match are at the same place, so 1500/15 for 702 went out once
            // only.
            assertEquals(log.indexOf("recv 1500 b:15 i:702"), log.lastIndexOf("recv 1500 b:15 i:702"));

            // 已收取: 王五's read mail without attachment is deleted at once (1500/16)
            UiManager.getInstance().closePanel(407);
            w.tapCtrl(box.findCtrl(605002));
            // 已收取 holds the two mails just taken plus 王五's.
            w.waitFor(() -> box.currentList.size() == 3);
            ItemList rows = (ItemList) box.findCtrl(605008);
            // There is no confirmation: a read mail with nothing attached is deleted at once.
            box.onMenuSelect("删除");
            w.waitForRecv("1500 b:16 i:703");
            w.waitFor(() -> box.currentList.size() == 2 && rows.getItemCount() == 2);
        } finally {
            w.stop();
        }
    }
}
