/*
 * Runs the game's drawing and input thread on a GameCanvas. The input callbacks only record key
 * and pointer state in fields. Once per frame, run() reads that state and sends at most one event
 * to UiManager. It then updates and paints the scene stack, map, chat, loading animation and
 * scrolling text lines, and afterwards services GameCore networking. The instance is a singleton
 * from getOrCreate; a() starts run() on the static thread, which loops until stopThread clears it.
 * beginLoading and onConnectFailed set and clear the static loading flags, which block new input
 * and show the loading animation.
 */
package game.work.main;

import android.content.Context;
import android.graphics.Canvas;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import game.pathfinding.Canvas2D;
import app.map.Animation;
import app.map.TileCache;
import app.net.BaseConnection;
import app.net.CommonUtil;
import app.net.PrefsHelper;
import app.net.Timeout;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.Scrollbar;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.LoadingScreen;
import pmsj.work.ui2.Logger;
import pmsj.work.ui2.SplashScreen;
import pmsj.work.input.TextLimitView;
import game.work.skill.PetRegistry;
import game.work.skill.SkillList;
import game.work.skill.TileMap;

public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Created lazily by getOrCreate; getInstance and resetPointer use it as is, so getOrCreate
     * must have run first.
     */
    private static GameScreen instance;
    /**
     * run() loops while this is non-null.
     */
    public static Thread thread;
    /**
     * While this flag or loading is set, the key and pointer callbacks stop recording new presses
     * and the loading animation is drawn.
     */
    public static boolean waitingNetwork = false;
    public static boolean loading = false;
    /**
     * Shared start time for the 4000 ms loading and 30000 ms network timeouts checked in run(),
     * set by beginLoading.
     */
    public static long lastTimeMillis;
    /**
     * Replaced by the real view size at the start of run().
     */
    public static short screenWidth = 320;
    public static short screenHeight = 240;
    public static boolean running = true;
    /**
     * Set when handleKeyPressed consumed the held key, which stops its release from becoming
     * pendingKey.
     */
    private boolean keyHandled;
    /**
     * Set when handlePointerPressed consumed a press, so the following release is not recorded as
     * a tap.
     */
    private boolean pointerHandled;
    public Vector tasks = new Vector();
    /**
     * Length of one animation step; each frame's elapsed time is converted into whole steps for
     * TileCache.tileCount.
     */
    private static short frameDuration = 100;
    /**
     * Frame budget; the loop sleeps half of whatever is left of it.
     */
    private static short minFrameMillis = 100;
    public static boolean restarting = false;
    public static boolean exitRequested = false;
    /**
     * Gates repeats of held keys and held pointer presses in run().
     */
    public static Timeout gestureTimer = new Timeout();
    private static byte connectState = 0;
    /**
     * Set once a mid-press drag step was consumed, so the final release is not also delivered as a
     * click.
     */
    private boolean dragged;
    /**
     * Offsets of the two scrolling message lines, decreased by 3 per frame and reset to 0 when a
     * message leaves the screen.
     */
    public static short offsetX;
    public static short offsetY;
    /**
     * Offset of the tip line, decreased by 1 per frame.
     */
    private short tipOffset;
    /**
     * Sum of frame times over the current window of up to 50 frames, divided by frameCounter for
     * the FPS display.
     */
    private long frameTotal;
    private long lastFrameTime;
    /**
     * Milliseconds below one frameDuration left over from earlier frames.
     */
    private int fpsAccum;
    private Timeout logoTimer;
    private Image logoImage;
    private short[] keyStates = new short[45];
    /**
     * Anchor of the current press or of the last consumed drag step; -1 when no drag can be in
     * progress.
     */
    private short dragStartX = -1;
    private short dragStartY = -1;
    /**
     * Restarted on press and after each consumed drag step; drag steps wait for it to expire, and
     * its elapsed value goes to handleDrag.
     */
    private Timeout clickTimer = new Timeout(500);
    private final byte tapLimit = 10;
    /**
     * Pointer position while pressed, -1 when up.
     */
    public short pointerX = -1;
    public short pointerY = -1;
    /**
     * Tap position waiting to be sent as a release by run(), -1 when none.
     */
    public short pressX = -1;
    public short pressY = -1;
    /**
     * Released key waiting to be sent by run(); keyCode holds the key currently down.
     */
    public short pendingKey;
    public short keyCode;
    /**
     * Starts at 1 and is reset to 1, so the FPS division never divides by zero.
     */
    private long frameCounter = 1;
    private long lastGcTime;
    public boolean showFps;
    public int layerOffset;
    public boolean showSplash = true;
    /**
     * While set, run() skips painting; drawProgress sets it after drawing the loading screen
     * itself.
     */
    public boolean drawn;
    private final short maxDelay = 400;
    private Sprite textRenderer = new Sprite(6100003);
    /**
     * Device id read from or saved to preferences by loadUniqueId.
     */
    public String uniqueId;
    private final byte langIndex = 4;
    /**
     * One Graphics object reused for every frame: built with a null canvas and handed each locked
     * canvas through a(canvas) before drawing.
     */
    private javax.microedition.lcdui.Graphics graphics;
    private UiManager sceneManager;
    public SplashScreen splash;

    public static GameScreen getOrCreate(Context context) {
        if (instance == null) {
            instance = new GameScreen(context);
        }
        return instance;
    }

    /**
     * Both flags count from the same timestamp, so calling this again restarts both timeout
     * windows.
     */
    public static void beginLoading(boolean loading, boolean waitingNetwork) {
        lastTimeMillis = System.currentTimeMillis();
        GameScreen.loading = loading;
        GameScreen.waitingNetwork = waitingNetwork;
    }

    /**
     * Draws the first message of the list scrolled by the given offset.
     * Returns true once the message has scrolled out and was removed.
     */
    private static boolean drawScrollingMessage(javax.microedition.lcdui.Graphics g, Vector messages, int offset, int y) {
        boolean removed = false;
        if (messages.size() > 0) {
            TextLayout layout = (TextLayout) messages.elementAt(0);
            int layoutWidth = layout.getMaxWidth();
            // The text starts at screenWidth + offset and stays while its right edge is right of x
            // = 0: with screenWidth 320 and width 100 it is removed at offset -420, after 140
            // frames of -3.
            if (screenWidth + offset + layoutWidth > 0) {
                // The bar covers only the visible text: left is clamped to 0, and right stops at
                // the text's right edge once that edge is on screen; offset -200 and width 100
                // give a bar from 120 to 220.
                int left = screenWidth + offset < 0 ? 0 : screenWidth + offset;
                int right = -offset > layoutWidth ? screenWidth - (-offset - layoutWidth) : screenWidth;
                TileCache.drawBar(g, left, y, right - left, layout.getTotalHeight());
                layout.paint(g, screenWidth + offset, y, false);
            } else {
                removed = true;
                // Only the head message is removed; the caller resets its offset so the next
                // message enters from the right edge.
                messages.removeElementAt(0);
            }
        }

        return removed;
    }

    public static GameScreen getInstance() {
        return instance;
    }

    /**
     * Recovers from a failed connection: hides the chat bubble, shows a notice for a limited time,
     * resets the GameCore flags, reopens channels and clears both loading flags so input works
     * again.
     */
    public static void onConnectFailed() {
        connectState = 0;
        ChatManager.getInstance().hideBubble();
        Logger.log("网络连接失败:" + BaseConnection.lastFailTime);
        UiManager.getInstance().createTextPanelWithLimit("网络连接失败！", 5000);
        GameCore.clearFlag(GameCore.bit8);
        GameCore.clearFlag(GameCore.bit16);
        GameCore.setFlag(GameCore.bit32);
        GameCore.plain = true;
        GameCore.getInstance().openChannels();
        beginLoading(false, false);
        running = true;
    }

    public static void stopThread() {
        if (thread != null) {
            // The run loop checks thread every iteration, so clearing it ends the loop once the
            // current frame finishes.
            thread = null;
        }
    }

    /**
     * Also clears held and pending keys, so no input carries into the next frame.
     */
    public static void resetPointer() {
        instance.pointerX = -1;
        instance.pointerY = -1;
        instance.resetKeys();
    }

    private GameScreen(Context context) {
        super(context);
        this.loadUniqueId();
        this.graphics = new javax.microedition.lcdui.Graphics(null);
        this.graphics.a(GameConstants.defaultFont);
        this.sceneManager = UiManager.getInstance();
    }

    /**
     * Reuses a stored id; otherwise builds one from the current time plus ten random digits and
     * saves it, so later starts read the same value.
     */
    private void loadUniqueId() {
        try {
            String stored = PrefsHelper.readValue("KEY_UNIQUE_ID");
            if (stored == null || stored.length() <= 0) {
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                StringBuffer buffer = new StringBuffer();
                buffer.append("PMSJ");
                // Calendar fields 1, 2, 5, 10, 12, 13, 14 are year, zero-based month (hence +1),
                // day of month, 12-hour hour, minute, second and millisecond; they are appended
                // without padding, so the id length varies.
                buffer.append(calendar.get(1));
                buffer.append(calendar.get(2) + 1);
                buffer.append(calendar.get(5));
                buffer.append(calendar.get(10));
                buffer.append(calendar.get(12));
                buffer.append(calendar.get(13));
                buffer.append(calendar.get(14));
                Random random = new Random();

                for (int i = 0; i < 10; ++i) {
                    buffer.append(random.nextInt(10));
                }

                this.uniqueId = buffer.toString();
                PrefsHelper.saveValue("KEY_UNIQUE_ID", this.uniqueId);
            } else {
                this.uniqueId = stored;
            }
        } catch (Exception e) {
        }

    }

    @Override
    public final void a() {
        // Starts run() only when no thread is active, so repeated calls never start a second loop.
        if (GameScreen.thread == null) {
            GameScreen.thread = new Thread(this);
            GameScreen.thread.start();
        }

    }

    @Override
    public final void a(int key) {
        // A newly held key clears keyHandled and any pending release, so run() treats it as a
        // fresh press.
        if (!waitingNetwork && !loading) {
            this.keyCode = (short) key;
            this.keyHandled = false;
            this.pendingKey = 0;
        }

    }

    @Override
    protected final void a(int x, int y) {
        // Only moves the pointer position; run() reads it for drag steps and presses.
        if (!waitingNetwork && !loading) {
            this.pointerX = (short) x;
            this.pointerY = (short) y;
        }
    }

    @Override
    protected final void b(int key) {
        // While the splash is shown, any key release only sets splashFrame to 200.
        if (GameCore.splashEnabled) {
            GameCore.splashFrame = 200;
        } else {
            // A release becomes pendingKey only for the key still held, and only when
            // handleKeyPressed did not consume it.
            if (!waitingNetwork && !loading && !this.keyHandled && this.keyCode == key) {
                this.pendingKey = (short) key;
            }

            this.keyHandled = false;
            this.keyCode = 0;
        }
    }

    @Override
    protected final void b(int x, int y) {
        if (!waitingNetwork && !loading) {
            // A press restarts clickTimer and anchors a possible drag at the press point.
            this.clickTimer.restart();
            this.pointerX = (short) x;
            this.pointerY = (short) y;
            this.dragStartX = this.pointerX;
            this.dragStartY = this.pointerY;
        }
    }

    /**
     * Paints the loading screen found by code 61 straight onto the surface, outside run(), offset
     * by layerOffset plus progress; it sets drawn only when that screen exists.
     */
    public final void drawProgress(int progress) {
        LoadingScreen loadingScreen = (LoadingScreen) UiManager.getInstance().findByCode(61);
        if (loadingScreen != null) {
            Canvas canvas = a_3.lockCanvas(null);
            if (null != canvas) {
                this.graphics.a(canvas);
                this.graphics.d(0, 0, screenWidth, screenHeight);
                loadingScreen.drawLoading(this.graphics, this.layerOffset + progress, -1, -1);
                a_3.unlockCanvasAndPost(canvas);
            }

            this.drawn = true;
        }

    }

    @Override
    protected final void c(int x, int y) {
        if (GameCore.splashEnabled) {
            GameCore.splashFrame = 200;
        } else {
            // The release point is kept as a tap unless handlePointerPressed already consumed this
            // press.
            if (!waitingNetwork && !loading && !this.pointerHandled) {
                this.pressX = (short) x;
                this.pressY = (short) y;
            }

            this.pointerHandled = false;
            this.pointerY = -1;
            this.pointerX = -1;
            this.keyCode = 0;
            // a release close to the drag start counts as a tap, not a drag
            if (this.pressX == -1 || Math.abs(x - this.dragStartX) <= 10 && Math.abs(y - this.dragStartY) <= 10) {
                // A press at (100,100) released at (105,103) clears the anchor, so run() calls
                // handlePointerReleased; a release at (100,150) keeps it, and the move is offered
                // to handleDrag first.
                this.dragStartY = -1;
                this.dragStartX = -1;
            }
        }
    }

    public final void setLayer(int layerOffset) {
        this.layerOffset = layerOffset;
    }

    public final void resetKeys() {
        this.keyCode = 0;
        this.pendingKey = 0;
    }

    @Override
    public final void run() {
        // One-time setup on this thread before any frame: view size, empty registry collections,
        // font ink offset measured on a CJK glyph, and saved channel data and settings.
        screenWidth = (short) this.getWidth();
        screenHeight = (short) this.getHeight();
        PetRegistry.skills = new SkillList();
        PetRegistry.skillTable = new SkillList();
        PetRegistry.pets = new Vector(2);
        PetRegistry.friends = new Vector(2);
        PetRegistry.cache = new Vector(2);
        PetRegistry.queue = new Vector(2);
        PetRegistry.history = new Vector(2);
        PetRegistry.log = new Vector(2);
        PetRegistry.equippedItems = new Vector(2);
        PetRegistry.stations = new Vector(2);
        PetRegistry.records = new Vector(2);
        PetRegistry.cardSlots = new Vector(2);
        PetRegistry.tasks = new Vector();
        PetRegistry.scrollMessages = new Vector();
        PetRegistry.topMessages = new Vector(1);
        PetRegistry.tipMessages = new Vector();
        PetRegistry.entries = new Vector();
        PetRegistry.blacklist = new Vector(1);
        PetRegistry.loadingAnim = Animation.create(530000, false);
        CommonUtil.inkOffset = CommonUtil.measureInkOffset(GameConstants.defaultFont, "国");
        SavedSettings.loadChannelData();
        SavedSettings.loadSettings();
        // Layout coordinates are remapped only when the real screen differs from the design size.
        if (screenWidth != GameConstants.designWidth || screenHeight != GameConstants.designHeight) {
            BattleManager.remapCoordinates();
        }

        UiComponent.initFont();
        Scrollbar.initStatics();
        CommonUtil.initCornerSprite();

        // Splash frames are drawn as fast as the canvas can be locked, until splashEnabled is
        // cleared.
        while (GameCore.splashEnabled) {
            Canvas canvas = a_3.lockCanvas(null);
            if (canvas != null) {
                try {
                    this.graphics.a(canvas);
                    this.graphics.d(0, 0, screenWidth, screenHeight);
                    GameCore.drawSplash(this.graphics);
                } catch (Exception e) {
                }

                a_3.unlockCanvasAndPost(canvas);
            }
        }

        GameCore.drawFallback(this.graphics);

        try {
            GameCore.plain = true;
        } catch (Exception e) {
        }

        GameCore.setFlag(GameCore.bit32);
        GameCore core = GameCore.getInstance();
        // Each iteration is one frame: send one input event, update, paint unless drawn, service
        // the network, then sleep.
        while (GameScreen.thread != null) {
            if (this.tasks.size() > 0) {
                this.tasks.elementAt(0);
                this.tasks.removeElementAt(0);
                TextLimitView.dismiss();
            }

            try {
                long start = System.currentTimeMillis();
                short key = this.keyCode;
                short x = this.pointerX;
                short y = this.pointerY;
                // held input is only repeated after the gesture timer has expired
                if (x == -1 && key == 0) {
                    gestureTimer.stop();
                } else if (!gestureTimer.isRunning()) {
                    // Held input passes on its first frame and is masked while the timer runs.
                    // After the timer expires it passes on every frame. Releasing everything stops
                    // the timer, so the next press starts over.
                    gestureTimer.start(400);
                } else if (!gestureTimer.isExpired()) {
                    key = 0;
                    x = -1;
                    y = -1;
                }

                // A drag step is offered only while pressed, after moving more than 10 pixels from
                // the anchor on either axis, and once clickTimer has expired. If handleDrag
                // accepts it, the anchor moves to the current point, so the next step is measured
                // from there.
                if (-1 != this.dragStartX &&
                        -1 != this.pointerX &&
                        (Math.abs(this.pointerX - this.dragStartX) > 10 ||
                                Math.abs(this.pointerY - this.dragStartY) > 10) &&
                        this.clickTimer.isExpired()) {

                    if (this.sceneManager.handleDrag(this.dragStartX, this.dragStartY, this.pointerX,
                            this.pointerY, this.clickTimer.getElapsed())) {
                        this.dragStartX = this.pointerX;
                        this.dragStartY = this.pointerY;
                        this.clickTimer.restart();
                        this.dragged = true;
                    }
                }

                // At most one event per frame, in this order: pending key release, held key,
                // pointer release, pointer press.
                if (this.pendingKey != 0) {
                    this.sceneManager.handleKeyReleased(this.pendingKey);
                    this.pendingKey = 0;
                } else if (key != 0) {
                    if (this.sceneManager.handleKeyPressed(key)) {
                        this.keyHandled = true;
                    }
                } else if (-1 != this.pressX) {
                    // A release far from the anchor goes to handleDrag first. It counts as a click
                    // only if handleDrag declines or there is no anchor. A click right after
                    // consumed drag steps is swallowed once by clearing dragged.
                    if (-1 == this.dragStartX || !this.sceneManager.handleDrag(this.dragStartX, this.dragStartY,
                            this.pressX, this.pressY, this.clickTimer.getElapsed())) {
                        if (!this.dragged) {
                            this.sceneManager.handlePointerReleased(this.pressX, this.pressY);
                        } else {
                            this.dragged = false;
                        }
                    }

                    this.pressX = -1;
                    this.dragStartX = -1;
                } else if (-1 != x && this.sceneManager.handlePointerPressed(x, y)) {
                    // Keeps the later release from being recorded as a tap.
                    this.pointerHandled = true;
                }

                this.sceneManager.update();

                Canvas frameCanvas;
                if (!this.drawn && (frameCanvas = a_3.lockCanvas(null)) != null) {
                    try {
                        this.graphics.a(frameCanvas);
                        this.graphics.d(0, 0, screenWidth, screenHeight);
                        javax.microedition.lcdui.Graphics g = this.graphics;
                        long now = System.currentTimeMillis();
                        if (this.lastFrameTime == 0L) {
                            // Gives the first painted frame an elapsed time of 0 instead of the
                            // time since the epoch.
                            this.lastFrameTime = now;
                        }

                        int elapsed = (int) (now - this.lastFrameTime);
                        this.frameTotal += elapsed;
                        this.lastFrameTime = now;
                        ++this.frameCounter;
                        // After 50 frames the FPS window restarts with counter 1 and total 0.
                        if (this.frameCounter > 50L) {
                            this.frameCounter = 1L;
                            this.frameTotal = 0L;
                        }

                        this.fpsAccum += elapsed;
                        // Converts elapsed time to whole steps and keeps the rest: 250 ms gives 2
                        // steps with 50 left over, then 60 ms gives 1 step with 10 left over.
                        TileCache.tileCount = this.fpsAccum / frameDuration;
                        this.fpsAccum %= frameDuration;
                        g.a(0);
                        g.c(0, 0, screenWidth, screenHeight);
                        int firstLayer = 0;
                        // A paused map is always painted, with the first layer found over it.
                        // Otherwise the map is rebuilt and painted only when findBaseLayer returns
                        // -1. With no active scene, no map is painted.
                        if (PetRegistry.activeScene != null) {
                            if (TileMap.isPaused()) {
                                TileMap.getInstance().paint(g);
                                firstLayer = this.sceneManager.findBaseLayerOverMap();
                            } else {
                                firstLayer = this.sceneManager.findBaseLayer();
                                if (-1 == firstLayer) {
                                    TileMap.getInstance().rebuildDrawList();
                                    TileMap.getInstance().paint(g);
                                }
                            }
                        } else {
                            firstLayer = this.sceneManager.findBaseLayer();
                        }

                        if (this.logoTimer == null) {
                            // Created on the first painted frame, so the logo phase counts from
                            // then.
                            this.logoTimer = new Timeout(3000);
                        }

                        if (this.logoTimer.isExpired()) {
                            if (this.showSplash) {
                                if (this.splash == null) {
                                    this.splash = new SplashScreen();
                                }

                                this.splash.paint(g, 0, 0);
                            }
                        } else {
                            if (this.logoImage == null) {
                                try {
                                    this.logoImage = javax.microedition.lcdui.Image.a(instance.getResources()
                                            .getAssets().open(GameConstants.resourceDirs[0] + "startup_logo.png"));
                                } catch (IOException e) {
                                }
                            }

                            // Centres the logo: subtraction binds tighter than the shift, so (320
                            // - 120) >> 1 gives 100.
                            g.a(this.logoImage, screenWidth - this.logoImage.a.getWidth() >> 1,
                                    screenHeight - this.logoImage.a.getHeight() >> 1);
                        }

                        this.sceneManager.paint(g, firstLayer, this.pointerX, this.pointerY);
                        ChatManager.getInstance().paint(g);
                        // The animation stays while running and either flag is set. loading clears
                        // itself after 4000 ms; waitingNetwork returns to login after 30000 ms.
                        if (running && (waitingNetwork || GameScreen.loading)) {
                            PetRegistry.loadingAnim.drawAndAdvance(screenWidth / 2, screenHeight / 2, g);
                            if (System.currentTimeMillis() - lastTimeMillis >= 4000L) {
                                GameScreen.loading = false;
                            }

                            if (waitingNetwork && System.currentTimeMillis() - lastTimeMillis >= 30000L) {
                                GameCore.returnToLogin("连接超时,请重新选择网络");
                                waitingNetwork = false;
                            }
                        }

                        // Requests garbage collection at most once every 10000 ms.
                        if (System.currentTimeMillis() - this.lastGcTime > 10000L) {
                            this.lastGcTime = System.currentTimeMillis();
                            System.gc();
                        }

                        // offsetX is decreased before each call, so the message moves 3 pixels
                        // left per frame at a quarter of the screen height.
                        if (PetRegistry.scrollMessages.size() > 0
                                && drawScrollingMessage(g, PetRegistry.scrollMessages, offsetX -= 3, screenHeight / 4)) {
                            offsetX = 0;
                        }

                        // The top line has its own offset at y = 0, so both lines can scroll at
                        // once.
                        if (PetRegistry.topMessages.size() > 0
                                && drawScrollingMessage(g, PetRegistry.topMessages, offsetY -= 3, 0)) {
                            offsetY = 0;
                        }

                        // scrolling tip line above the bottom bar of the current window
                        if (PetRegistry.tipMessages.size() > 0) {
                            CtrlContainer topWindow = this.sceneManager.getTopWindow();
                            if (topWindow != null) {
                                int barY;
                                if (topWindow instanceof WorldScreen) {
                                    // On a WorldScreen the tip sits just above its input bar; on
                                    // other windows it sits a fixed distance above the screen
                                    // bottom.
                                    barY = ((WorldScreen) topWindow).getInputBar().posY - GameConstants.barHeight - 5;
                                } else {
                                    barY = screenHeight - 35 - GameConstants.barHeight - 3;
                                }

                                GameScreen owner = instance;
                                Vector tips = PetRegistry.tipMessages;
                                short offset = (short) (this.tipOffset - 1);
                                this.tipOffset = offset;
                                // Text starts after the sprite drawn at x = 4, plus a gap: with a
                                // 20-pixel sprite, textLeft is 25.
                                int textLeft = this.textRenderer.getWidth() + 4 + 1;
                                boolean removed = false;
                                if (tips.size() > 0) {
                                    owner.textRenderer.draw(g, 4,
                                            (GameConstants.barHeight - owner.textRenderer.getHeight()) / 2 + barY);
                                    TextLayout layout = (TextLayout) tips.elementAt(0);
                                    int layoutWidth = layout.getMaxWidth();
                                    int layoutHeight = layout.getTotalHeight();
                                    // The tip is removed when its right edge reaches textLeft:
                                    // with screenWidth 320, textLeft 25 and width 100, that
                                    // happens at offset -395.
                                    if (screenWidth + offset + layoutWidth <= textLeft) {
                                        tips.removeElementAt(0);
                                        removed = true;
                                    } else {
                                        int drawX = screenWidth + offset < textLeft ? textLeft : screenWidth + offset;
                                        TileCache.drawBar(g, drawX, barY,
                                                (-offset > layoutWidth ? screenWidth - (-offset - layoutWidth) : screenWidth) - drawX + 5,
                                                layoutHeight);
                                        // Clipping keeps the text out of the sprite area and the
                                        // 4-pixel right margin.
                                        Canvas2D.setClip(g, textLeft, barY, screenWidth - textLeft - 4,
                                                layoutHeight);
                                        layout.paint(g, screenWidth + offset, barY, false);
                                        Canvas2D.resetClip(g);
                                    }
                                }

                                if (removed) {
                                    this.tipOffset = 0;
                                }
                            }
                        }

                        if (this.showFps) {
                            // Average frame time over the current window, drawn in white.
                            CommonUtil.drawShadowText(g, "Frame: " + this.frameTotal / this.frameCounter, 5, 60,
                                    16777215);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    a_3.unlockCanvasAndPost(frameCanvas);
                }

                // Network work runs after painting: queued work is drained, and a handshake is
                // sent once more than 1000 ms have passed since core.lastTime.
                core.drainPending();
                if (System.currentTimeMillis() - core.lastTime > 1000L) {
                    core.sendHandshake();
                    core.lastTime = System.currentTimeMillis();
                }

                TileCache.flushExpired();
                app.map.TileMap.trimCaches();
                // Sleeps half of what is left of minFrameMillis: a 30 ms frame leaves 70 and
                // sleeps 35, while a frame over budget does not sleep.
                long spent = System.currentTimeMillis() - start;
                long remaining = (long) minFrameMillis - spent;
                if (remaining > 0L) {
                    Thread.sleep(remaining / 2L);
                }

                // Once GameCore's message queue timer expires, the player is sent back to login
                // with a disconnect message.
                if (core.messageQueue.isExpired()) {
                    GameCore.returnToLogin("与服务器断开连接。");
                }
            } catch (Exception e) {
                // Caches are still trimmed on failure, and the loop goes on to the next frame.
                TileCache.flushExpired();
                app.map.TileMap.trimCaches();
                e.printStackTrace();
            }
        }

    }
}
