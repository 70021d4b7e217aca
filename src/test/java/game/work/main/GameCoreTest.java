package game.work.main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ShimRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ShimRunner.class)
public class GameCoreTest {
    @After
    public void clearSetting() {
        System.clearProperty("pmsj.server");
    }

    @Test
    public void theServerSettingReplacesTheFixedAddress() {
        System.setProperty("pmsj.server", "127.0.0.1:5999");
        assertEquals("http://127.0.0.1:5999", GameCore.buildUrl(true));
        assertEquals("http://127.0.0.1:5999", GameCore.buildUrl(false));
    }

    @Test
    public void withoutTheSettingTheCodesAddressIsUsed() {
        assertEquals("http://192.168.1.101:5801", GameCore.buildUrl(true));
    }
}
