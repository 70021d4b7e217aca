/*
 * Runs the character-creation panel, where the player steps through race, gender and style in a
 * three-column option grid and names the new character. Each selection change goes through
 * onEvent, which updates raceIndex, genderIndex and styleIndex and then calls refreshOptions.
 * refreshOptions rebuilds the grid, derives appearanceCode from the three indices, dresses the
 * preview Hero and fills the detail list. onPacket stores one suggested name per gender and shows
 * the one for the current gender. Pressing the create button or the back key checks the name and
 * sends the creation request, and onTick cycles the preview's pose once a second.
 */
package pmsj.work.ui2;

import app.net.ByteValue;
import app.net.ShortParam;
import app.net.StringParam;
import app.net.Timeout;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.Hero;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * The widget ids below must match controls that exist when onInit runs, because each findCtrl
 * result is cast and used without a null check.
 */
public final class RoleCreate extends CtrlContainer {
    // Mapped UI fields.
    private int appearanceCode;
    /**
     * Title label, set up once in onInit and never changed afterwards.
     */
    private UiLabel titlePanel;
    private UiLabel avatarPanel;
    private UiLabel backButton;
    private UiLabel createButton;
    private GridWidget tabGroup;
    private GridWidget optionGroup;
    /**
     * Cleared and refilled by refreshOptions on every rebuild, so it only ever shows the current
     * appearance.
     */
    private ItemList detailText;
    /**
     * Holds the name that gets submitted; refreshOptions and onPacket overwrite it with a
     * suggested name when one is known.
     */
    private TextField nameInput;

    /**
     * Created lazily in onInit, so a repeated onInit reuses the same sprite.
     */
    private Sprite avatarFrame;
    /**
     * Created lazily on the first refreshOptions call and shared by every side cell of the grid.
     */
    private Sprite rowFrame;
    /**
     * One suggested name per gender of the current race; null until a name packet arrives and
     * reset to null by onContentChanged.
     */
    private String[] roleNames;

    /**
     * Control ids looked up through findCtrl; the option and button ids also appear as the group
     * ids that onEvent switches on.
     */
    private final int bgWidgetId = 354001;
    private final int avatarWidgetId = 354002;
    private final int detailWidgetId = 354003;
    private final int tabWidgetId = 354004;
    private final int optionWidgetId = 354005;
    private final int nameWidgetId = 354006;
    private final int backWidgetId = 354007;
    private final int createWidgetId = 354008;
    private final int titleWidgetId = 354009;

    // Preview actor.
    private Hero previewCharacter = new Hero(0, (byte) 1, 100000, 0, false);

    // Selected race, gender, and appearance index.
    private int raceIndex = 0;
    /**
     * Starts at 1, so the first preview uses the second gender row of race 0.
     */
    private int genderIndex = 1;
    private int styleIndex = 0;

    /**
     * Lets onTick advance the preview's pose at most once per 1000 ms.
     */
    private Timeout animationTimer = new Timeout(1000);

    // Preview equipment definition id.
    private byte[] hairIds = {2, 16, 7, 28, 7, 18, 3, 15, 2, 15, 7, 14, 8, 15, 3, 11, 17, 28, 2, 16, 7, 28, 7, 18};
    /**
     * The seven part arrays are indexed by cfgIndex (appearanceCode / 10000 % 400) and have 24
     * entries each. For example, 4230000 gives 423 % 400 = 23, which is the last valid index, and
     * 4000000 gives 0.
     */
    private byte[] faceIds = {7, 7, 3, 25, 3, 25, 4, 22, 2, 22, 3, 23, 2, 22, 4, 1, 5, 25, 7, 7, 3, 25, 3, 25};
    private byte[] bodyIds = {16, 14, 17, 41, 2, 9, 4, 13, 17, 7, 17, 9, 5, 13, 4, 9, 6, 41, 16, 14, 17, 41, 2, 9};
    private byte[] legIds = {3, 0, 10, 49, 4, 6, 8, 10, 9, 4, 10, 0, 5, 10, 8, 0, 6, 49, 3, 0, 10, 49, 4, 6};
    private byte[] weaponIds = {3, 6, 4, 16, 7, 5, 0, 4, 9, 7, 4, 1, 9, 4, 9, 6, 1, 16, 3, 6, 4, 16, 7, 5};
    private byte[] handIds = {4, 21, 1, 46, 1, 9, 7, 1, 27, 1, 1, 5, 4, 1, 7, 22, 8, 46, 4, 21, 1, 46, 1, 9};
    private byte[] footIds = {2, 1, 7, 3, 5, 3, 4, 7, 9, 5, 7, 6, 6, 7, 4, 9, 3, 3, 2, 1, 7, 3, 5, 3};

    // Race-specific id applied to the preview.
    private final int[] raceColorIds = {240004, 260004, 250004};

    // Appearance id indexed by race, gender and style.
    private int[][][] appearanceIds = {
            {
                    {4000000, 4020000, 4040000},
                    {4190000, 4230000, 4010000, 4030000, 4050000}
            },
            {
                    {4060000, 4080000, 4100000},
                    {4070000, 4090000, 4110000}
            },
            {
                    {4120000, 4140000, 4160000},
                    {4130000, 4150000, 4170000}
            }
    };

    /**
     * Returns false and shows a message naming the word when text contains it. The callers chain
     * these checks with &&, so only the first forbidden word found is reported.
     */
    private static boolean isNotForbidden(String text, String word) {
        boolean result;
        if (text.indexOf(word) != -1) {
            UiManager.getInstance().createTextPanel("名字不能含 " + word);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Rebuilds all grid cells from the current indices. Cells 0, 3 and 6 and cells 2, 5 and 8 are
     * the step cells that onEvent handles. Cells 1, 4 and 7 show race, gender and style. This
     * method needs optionGroup, detailText and nameInput to be set first.
     */
    private void refreshOptions() {
        optionGroup.clearCells();
        if (rowFrame == null) {
            rowFrame = new Sprite(1452733, 0);
        }
        // The column test index % 3 is checked before the specific cells 7, 1 and 4, so those
        // cells only reach their own branches because they sit in the middle column.
        for (int index = 0; index < optionGroup.getCellCount(); index++, index = (byte) index) {
            UiLabel label = new UiLabel("", 0, 0);
            label.removeStyle(262144);
            if (index % 3 == 0) {
                label.setIcon(rowFrame, (byte) 0);
                label.addStyle(65536);
                label.addStyle(262144);
            } else if (index % 3 == 2) {
                label.setIcon(rowFrame, (byte) 2);
                label.addStyle(65536);
                label.addStyle(262144);
            } else if (index == 7) {
                // Middle cell: selected appearance, preview and details.
                int length = appearanceIds[raceIndex][genderIndex].length;
                // Changing gender does not reset styleIndex, so it is clamped here. For example,
                // style 4 in race 0, gender 1 (five styles) becomes 2 after switching to gender 0
                // (three styles).
                if (length <= styleIndex) {
                    styleIndex = length - 1;
                }
                appearanceCode = appearanceIds[raceIndex][genderIndex][styleIndex];
                // Turns the appearance id into a part-table index, for example 4190000 / 10000 =
                // 419, and 419 % 400 = 19.
                int cfgIndex = appearanceCode / 10000 % 400;
                label.setIcon(new Sprite(appearanceCode));
                previewCharacter.setFrameIcon(cfgIndex);
                previewCharacter.setHeadIcon(cfgIndex);
                previewCharacter.setStateIcon(hairIds[cfgIndex]);
                previewCharacter.setTierIcon(faceIds[cfgIndex]);
                previewCharacter.setTopIcon(bodyIds[cfgIndex]);
                previewCharacter.setMidIcon(legIds[cfgIndex]);
                previewCharacter.setBottomIcon(weaponIds[cfgIndex]);
                previewCharacter.setSideIcon(handIds[cfgIndex]);
                previewCharacter.setAuraIcon(footIds[cfgIndex]);
                int race = raceIndex;
                // The raceLabels length check guards the raceColorIds lookup, which has three
                // entries, one per race.
                if (race < GameConstants.raceLabels.length) {
                    previewCharacter.setLevelIcons(raceColorIds[race]);
                }

                int raceId = raceIndex;
                int appearance = appearanceCode;
                detailText.clear();
                if (raceId < GameConstants.raceLabels.length) {
                    String tag = TextLayout.buildColorTag(appearance, 0);
                    detailText.addTextRow(tag);
                    detailText.appendLabel(GameConstants.raceLabels[raceId], 30);
                }

                // Re-applies the suggested name for the new gender, if names have arrived, which
                // replaces whatever the player typed.
                if (roleNames != null) {
                    nameInput.setText(roleNames[genderIndex]);
                }
            } else if (index == 1) {
                // The race icon id is offset by raceIndex, for example 1370000 for race 0 and
                // 1370002 for race 2.
                label.setIcon(new Sprite(1370000 + raceIndex));
            } else if (index == 4) {
                label.setIcon(new Sprite(1903235, genderIndex));
            }
            // Every cell, including ones no branch touched, gets a fresh label, so no cell keeps
            // its content from the previous rebuild.
            optionGroup.setCell(label, index);
        }
    }

    @Override
    public final void onPacket(PacketHelper packet) {
        // Runs for any packet type, before the type is checked.
        GameScreen.beginLoading(false, false);
        // The name array is sized by the current race's gender count (2 for every race in
        // appearanceIds), and it is replaced even when the packet is not a name response.
        int length = appearanceIds[raceIndex].length;
        roleNames = new String[length];
        // Packet type 4 carries the names as string fields starting at field 1, one per gender in
        // order.
        switch (packet.getShortAt(0)) {
            // Role-name response.
            case 4: {
                int field = 1;
                int i = 0;
                while (i < length) {
                    roleNames[i] = packet.getStringAt(field);
                    i++;
                    i = (byte) i;
                    field++;
                }
                // Shows the name for the currently selected gender right away.
                nameInput.setText(roleNames[genderIndex]);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onBackKey() {
        // An empty name only triggers a prompt and sends nothing.
        String name = nameInput.getText();
        if (name.length() > 0) {
            if (isNotForbidden(name, "[PM]") && isNotForbidden(name, "[GM]") && isNotForbidden(name, "|")
                    && isNotForbidden(name, "*") && isNotForbidden(name, "#")) {
                // Panel 14 is cast to the character-select screen, whose visibleTop value is sent
                // as the slot byte.
                CharSelectScreen charSelect = (CharSelectScreen) UiManager.getInstance().getPanel(14);
                if (charSelect != null) {
                    byte slotIndex = charSelect.visibleTop();
                    // The class byte is the same cfgIndex that refreshOptions derives from
                    // appearanceCode.
                    PacketHelper.sendPacket(1080,
                            new ShortParam((short) 2),
                            new StringParam(name),
                            new ByteValue((byte) (appearanceCode / 10000 % 400)),
                            new ByteValue(slotIndex),
                            new ByteValue((byte) 0),
                            new ByteValue((byte) 53),
                            new ShortParam((short) 2000),
                            new ShortParam((short) GameConstants.channelId)
                    );
                    GameScreen.beginLoading(false, true);
                } else if (GameCore.hasFlag(GameCore.bit2)) {
                    PacketHelper.sendPacket(1080,
                            new ShortParam((short) 2),
                            new StringParam(name),
                            new ByteValue((byte) (appearanceCode / 10000 % 400)),
                            new ByteValue((byte) 0),
                            new ByteValue((byte) 0),
                            new ByteValue((byte) 53),
                            new ShortParam((short) 2000),
                            new ShortParam((short) GameConstants.channelId)
                    );
                    GameScreen.beginLoading(false, true);
                    GameCore.clearFlag(GameCore.bit2);
                }
            }
        } else {
            UiManager.getInstance().createTextPanel("请输入昵称：");
        }
    }

    @Override
    protected final void onContentChanged() {
        // Drops stale suggested names so refreshOptions stops overwriting the name field until a
        // new name packet arrives.
        roleNames = null;
    }

    @Override
    protected final void onEvent(UiComponent event) {
        switch (event.groupId) {
            // Option grid.
            case 354005:
                // The cursor is the grid cell index: 0 and 2 step the race, 3 and 5 the gender, 6
                // and 8 the style.
                switch (optionGroup.getCursor()) {
                    case 0: {
                        int length = appearanceIds.length;
                        // Decrementing below zero wraps to the last race, and the modulo keeps the
                        // result in range.
                        if (--raceIndex < 0) {
                            raceIndex = length - 1;
                        }
                        raceIndex %= length;
                        // The style resets because races have different style counts, so the old
                        // index may not exist in the new race.
                        styleIndex = 0;
                        refreshOptions();
                        break;
                    }
                    case 2: {
                        int length = appearanceIds.length;
                        if (++raceIndex >= length) {
                            raceIndex = 0;
                        }
                        styleIndex = 0;
                        refreshOptions();
                        break;
                    }
                    case 3: {
                        int length = appearanceIds[raceIndex].length;
                        // Gender wraps within the current race's gender list, which has two
                        // entries in every race.
                        if (--genderIndex < 0) {
                            genderIndex = length - 1;
                        }
                        genderIndex %= length;
                        refreshOptions();
                        break;
                    }
                    case 5: {
                        int length = appearanceIds[raceIndex].length;
                        if (++genderIndex >= length) {
                            genderIndex = 0;
                            // The refresh inside the wrap branch is followed by the unconditional
                            // refresh after the switch.
                            refreshOptions();
                        }
                        break;
                    }
                    case 6: {
                        // The style count depends on both race and gender, for example five styles
                        // for race 0, gender 1.
                        int length = appearanceIds[raceIndex][genderIndex].length;
                        if (--styleIndex < 0) {
                            styleIndex = length - 1;
                        }
                        styleIndex %= length;
                        refreshOptions();
                        break;
                    }
                    case 8: {
                        int length = appearanceIds[raceIndex][genderIndex].length;
                        if (++styleIndex >= length) {
                            styleIndex = 0;
                            refreshOptions();
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Rebuilds the grid after any option cell event, including cursors that changed
                // nothing.
                refreshOptions();
                break;

            // Return button.
            case 354007:
                // The return request uses the same packet id 1080, with subcommand 4 instead of
                // the creation subcommand 2.
                PacketHelper.sendPacket(1080, (short) 4);
                GameScreen.beginLoading(true, false);
                break;

            // Submit button.
            case 354008: {
                String name = nameInput.getText();
                if (name.length() > 0) {
                    if (isNotForbidden(name, "[PM]") && isNotForbidden(name, "[GM]") && isNotForbidden(name, "|")
                            && isNotForbidden(name, "*") && isNotForbidden(name, "#")) {
                        CharSelectScreen charSelect = (CharSelectScreen) UiManager.getInstance().getPanel(14);
                        if (charSelect != null) {
                            byte slotIndex = charSelect.visibleTop();
                            PacketHelper.sendPacket(1080,
                                    new ShortParam((short) 2),
                                    new StringParam(name),
                                    new ByteValue((byte) (appearanceCode / 10000 % 400)),
                                    new ByteValue(slotIndex),
                                    new ByteValue((byte) 0),
                                    new ByteValue((byte) 53),
                                    new ShortParam((short) 2000),
                                    new ShortParam((short) GameConstants.channelId)
                            );
                            GameScreen.beginLoading(false, true);
                            break;
                        }
                        // Reached only when the select screen is missing, and it clears bit2 after
                        // sending.
                        if (GameCore.hasFlag(GameCore.bit2)) {
                            PacketHelper.sendPacket(1080,
                                    new ShortParam((short) 2),
                                    new StringParam(name),
                                    new ByteValue((byte) (appearanceCode / 10000 % 400)),
                                    new ByteValue((byte) 0),
                                    new ByteValue((byte) 0),
                                    new ByteValue((byte) 53),
                                    new ShortParam((short) 2000),
                                    new ShortParam((short) GameConstants.channelId)
                            );
                            GameScreen.beginLoading(false, true);
                            GameCore.clearFlag(GameCore.bit2);
                        }
                    }
                } else {
                    // Prompts for a name when the field is empty.
                    UiManager.getInstance().createTextPanel("请输入昵称：");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected final void onInit() {
        titlePanel = (UiLabel) findCtrl(titleWidgetId);
        Sprite titleIcon = new Sprite(1580000);
        titlePanel.setCenterIcon(titleIcon);
        titlePanel.setText("创建角色");
        // Shifts the title left by a sixth of the icon width, for example by 20 px for a 120 px
        // icon.
        titlePanel.setOffset(-titleIcon.getWidth() / 6, 0);

        ((ItemList) findCtrl(bgWidgetId)).addStyle(2);
        detailText = (ItemList) findCtrl(detailWidgetId);

        avatarPanel = (UiLabel) findCtrl(avatarWidgetId);
        if (avatarFrame == null) {
            avatarFrame = new Sprite(1894371, 0);
        }
        // The avatar draws the preview Hero's image, so later Hero changes from refreshOptions and
        // onTick show up here.
        avatarPanel.setBadgeRenderer(previewCharacter.getImage());
        // Moves the avatar up by half the frame height, less 3 px, before the frame sprites are
        // set.
        avatarPanel.shiftY(-avatarFrame.getHeight() / 2 + 3);
        avatarPanel.setSprites(avatarFrame, null);
        avatarPanel.addStyle(16384);
        avatarPanel.setIconState(0);

        nameInput = (TextField) findCtrl(nameWidgetId);
        nameInput.setFieldId("请输入信息");
        // The name field accepts at most five characters.
        nameInput.setMaxLength(5);
        nameInput.setColor(GameConstants.PALETTE[GameConstants.paletteIndex]);
        nameInput.setImages(new Sprite(1910000, 0), new Sprite(1920000, 0));

        backButton = (UiLabel) findCtrl(backWidgetId);
        backButton.addStyle(65536);
        backButton.setCenterIcon(new Sprite(6053535, 0));

        createButton = (UiLabel) findCtrl(createWidgetId);
        createButton.setSprites(new Sprite(1936034, 0), new Sprite(1932034, 0));
        createButton.setLabel("创建", 1, 10);

        optionGroup = (GridWidget) findCtrl(optionWidgetId);
        optionGroup.addStyle(3072);
        tabGroup = (GridWidget) findCtrl(tabWidgetId);

        // The four tab labels in cells 0 to 3 are static captions built once here.
        UiLabel tabRace = new UiLabel("", GameConstants.labelStyle);
        tabRace.setLabel("种族", 2, 20);
        tabGroup.setCell(tabRace, 0);

        UiLabel tabGender = new UiLabel("", GameConstants.labelStyle);
        tabGender.setLabel("性别", 2, 20);
        tabGroup.setCell(tabGender, 1);

        UiLabel tabStyle = new UiLabel("", GameConstants.labelStyle);
        tabStyle.setLabel("造型", 2, 20);
        tabGroup.setCell(tabStyle, 2);

        UiLabel tabName = new UiLabel("", GameConstants.labelStyle);
        tabName.setLabel("昵称", 2, 20);
        tabGroup.setCell(tabName, 3);

        // Builds the initial grid and preview. It has to run after optionGroup, detailText and
        // nameInput are found.
        refreshOptions();
        addStyle2(16);
    }

    @Override
    protected final void onTick() {
        // tryRestart lets the body run at most once per timer period, 1000 ms.
        if (animationTimer.tryRestart()) {
            // Cycles the pose through states 0, 1, 2 and 3, then back to 0.
            int nextState = (previewCharacter.state + 1) % 4;
            previewCharacter.setState(nextState);
            previewCharacter.setIdleFrames();
        }
    }

    @Override
    protected final void onBack() {
        // When the parent is the main menu screen, the game state is reset and control goes back
        // to login. Otherwise the default back behaviour applies.
        if (this.parentContainer instanceof MainMenuScreen) {
            GameCore.state = 0;
            try {
                // Blocks the calling thread for one second before returning to login; an interrupt
                // only ends the wait early.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
            GameCore.returnToLogin("");
        } else {
            super.onBack();
        }
    }
}
