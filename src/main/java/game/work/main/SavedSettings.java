/*
 * Static helpers that persist client settings through PrefsHelper as "|"-joined strings.
 * Auto-battle values go under "A"+slot, the blacklist under "B"+slot, and system toggles, account,
 * login server and role id under fixed keys. Channel data is read once from a preloaded buffer or
 * a bundled asset into GameConstants. Each loader tolerates missing or malformed values by
 * ignoring them or falling back to defaults.
 */
package game.work.main;

import java.io.IOException;
import java.io.InputStream;

import app.net.CommonUtil;
import app.net.DataReader;
import app.net.PrefsHelper;
import game.work.skill.MapView;
import game.work.skill.PetRegistry;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.ResourceLoader;

public final class SavedSettings {
    public static String accountKey;
    public static String loginServer;
    public static String[] loginServerParts;
    public static int slotCount;
    public static boolean showSystemMessages = true;
    public static boolean showHornMessages = true;
    public static boolean showWhisperMessages = true;
    public static boolean autoSaveEnabled = true;
    public static boolean showSurfaceMessages = true;
    public static boolean showObjectMessages = true;
    public static boolean showEffectMessages = true;
    public static boolean debugMode = false;

    /**
     * Does nothing while PetRegistry.ItemText is null; otherwise stores its type id as a string.
     */
    public static void saveRoleId() {
        if (PetRegistry.ItemText != null) {
            PrefsHelper.saveValue("RMS_ROLE_ID", String.valueOf(PetRegistry.ItemText.getTypeId()));
        }
    }

    /**
     * Expects the five fields written by saveSlot in the same order. Any parse or index failure is
     * swallowed, and values applied before the failure stay set.
     */
    public static void loadSlot(int slot) {
        String key = new StringBuffer("A").append(slot).toString();
        try {
            String[] values = CommonUtil.split(PrefsHelper.readValue(key), "|");
            if (values == null) {
                return;
            }
            AutoBattleState state = AutoBattleState.getInstance();
            state.setSpeed(AutoBattleState.SIDE_MAIN, Short.parseShort(values[0]));
            state.setCount(AutoBattleState.SIDE_MAIN, Integer.parseInt(values[1]));
            state.setSpeed(AutoBattleState.SIDE_PET, Short.parseShort(values[2]));
            state.setCount(AutoBattleState.SIDE_PET, Integer.parseInt(values[3]));
            state.setEnabled(values[4].equals("true"));
        } catch (Exception e) {
        }
    }

    /**
     * Stored as "name|password|server|slot", for example "bob|pw|2|0".
     */
    public static void saveAccount(String name, String password, int server, int slot) {
        StringBuffer value = new StringBuffer(name);
        value.append("|").append(password).append("|").append(server).append("|").append(slot);
        PrefsHelper.saveValue("KEY_ACCOUNT", value.toString());
    }

    public static void saveLoginServer() {
        PrefsHelper.saveValue("KEY_LOGIN_SERVER", loginServer);
    }

    /**
     * Writes main speed, main count, pet speed, pet count and the enabled flag. For example, 3,
     * 10, 2, 5 and true give "3|10|2|5|true", which loadSlot reads back.
     */
    public static void saveSlot(int slot) {
        String key = new StringBuffer("A").append(slot).toString();
        StringBuffer value = new StringBuffer();
        AutoBattleState state = AutoBattleState.getInstance();
        value.append(state.getSpeed(AutoBattleState.SIDE_MAIN)).append('|').append(state.getCount(AutoBattleState.SIDE_MAIN)).append('|')
                .append(state.getSpeed(AutoBattleState.SIDE_PET)).append('|').append(state.getCount(AutoBattleState.SIDE_PET)).append('|')
                .append(state.isEnabled());
        PrefsHelper.saveValue(key, value.toString());
    }

    /**
     * Prefers the bytes already held in MapView.buffer, and otherwise reads channel.o from the
     * first resource directory. The data must hold a string, an int and a string in that order.
     */
    public static void loadChannelData() {
        byte[] data = null;
        if (MapView.buffer != null) {
            data = MapView.buffer;
        } else {
            InputStream stream = ResourceLoader.openAsset(
                new StringBuffer(GameConstants.resourceDirs[0]).append("channel.o").toString()
            );
            if (stream != null) {
                try {
                    data = new byte[stream.available()];
                    stream.read(data);
                } catch (IOException e) {
                }
            }
        }
        if (data != null) {
            DataReader reader = new DataReader(data);
            GameConstants.channelCode = reader.readString();
            GameConstants.channelId = reader.readInt();
            GameConstants.channelName = reader.readString();
        }
    }

    public static void saveList(int slot) {
        String key = new StringBuffer("B").append(slot).toString();
        StringBuffer value = new StringBuffer();
        int count = PetRegistry.blacklist.size();
        // An empty blacklist is saved as "", so an earlier list for this slot is overwritten.
        if (count <= 0) {
            PrefsHelper.saveValue(key, "");
            return;
        }
        for (int i = 0; i < count; i++) {
            value.append((String) PetRegistry.blacklist.elementAt(i)).append('|');
        }
        // Each name is followed by '|', and the last one is dropped. For example, "a" and "b" give
        // "a|b|", which becomes "a|b".
        PrefsHelper.saveValue(key, value.deleteCharAt(value.length() - 1).toString());
    }

    /**
     * Reads nine "|"-separated fields from KEY_SYSTEM in a fixed order. Any failure, including a
     * missing key or too few fields, resets all nine to fixed defaults.
     */
    public static void loadSettings() {
        try {
            String[] values = CommonUtil.split(PrefsHelper.readValue("KEY_SYSTEM"), "|");
            WorldScreen.chatMode = Integer.parseInt(values[0]);
            showWhisperMessages = values[1].equals("true");
            showSystemMessages = values[2].equals("true");
            autoSaveEnabled = values[3].equals("true");
            WorldScreen.chatModeMax = Integer.parseInt(values[4]);
            showSurfaceMessages = values[5].equals("true");
            showObjectMessages = values[6].equals("true");
            showEffectMessages = values[7].equals("true");
            showHornMessages = values[8].equals("true");
        } catch (Exception e) {
            WorldScreen.chatMode = 1;
            showSystemMessages = false;
            showWhisperMessages = true;
            autoSaveEnabled = true;
            WorldScreen.chatModeMax = 4;
            showSurfaceMessages = true;
            showObjectMessages = true;
            showEffectMessages = true;
            showHornMessages = true;
        }
        // loginServerParts is split only when a saved value exists; otherwise it keeps its
        // previous value.
        try {
            loginServer = PrefsHelper.readValue("KEY_LOGIN_SERVER");
            if (loginServer != null) {
                loginServerParts = CommonUtil.split(loginServer, "|");
            }
        } catch (Exception e) {
            loginServer = "";
            loginServerParts = null;
        }
    }

    /**
     * Appends each saved name to PetRegistry.blacklist. A missing key or a failed split adds
     * nothing.
     */
    public static void loadList(int slot) {
        String key = new StringBuffer("B").append(slot).toString();
        try {
            String[] channels = CommonUtil.split(PrefsHelper.readValue(key), "|");
            if (channels == null) {
                return;
            }
            for (int i = 0; i < channels.length; i++) {
                PetRegistry.blacklist.addElement(channels[i]);
            }
        } catch (Exception e) {
        }
    }
}
