package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

/*
 * Stand-in for the UC game SDK (sign-in and payment), written from its callers (game.work.main
 * MyMidlet, MessageHandler, the Uc*Callback classes, UcGameLogin; pmsj.work.ui2.SplashScreen).
 * It shows no window. Listeners are called back on the main (UI) thread, after the call returns:
 * - initSDK answers success (0).
 * - login answers success (0) at once with a session id made here (getSid returns it): the
 *   UC-account path. After setGameAccount(user, password) it takes the game-account path
 *   instead: it calls IGameUserLogin.process(user, password) on a thread of its own (process
 *   blocks until the server answers) and answers success with the sid process returns; a failed
 *   process gets no answer, as the login UI would stay open.
 * - pay answers PAY_USER_EXIT (the user left without paying) with no order, unless a test has
 *   called setPaidOrder.
 * - the float button and the user centre keep no window; enterUserCenter answers 0 at once, as
 *   if the user had left it.
 * A null listener throws UCCallbackListenerNullException.
 */
public class UCGameSDK {
    public static final int SUCCESS = 0;
    public static final int NO_INIT = -10;
    public static final int PAY_USER_EXIT = -500;

    private static final UCGameSDK sdk = new UCGameSDK();
    private static int sidCount;
    private static String gameUser;
    private static String gamePassword;
    private static OrderInfo paidOrder;

    private boolean initialized;
    private volatile String sid;
    private UCCallbackListener floatButtonListener;

    public static UCGameSDK defaultSDK() {
        return sdk;
    }

    /** Makes the next logins take the game-account path with this account; null user: UC path. */
    public static void setGameAccount(String user, String password) {
        gameUser = user;
        gamePassword = password;
    }

    /** Only tests call this: pay answers paid with this order; null: unpaid again. */
    public static void setPaidOrder(OrderInfo order) {
        paidOrder = order;
    }

    public void setOrientation(UCOrientation orientation) {
    }

    public void setLoginUISwitch(UCLoginFaceType faceType) {
    }

    public void initSDK(Context context, UCLogLevel logLevel, boolean debug, GameParamInfo info,
            UCCallbackListener listener) throws UCCallbackListenerNullException {
        checkListener(listener);
        initialized = true;
        answer(listener, SUCCESS, "init success");
    }

    public void login(Activity activity, final UCCallbackListener listener,
            final IGameUserLogin gameLogin, String gameAccountTitle)
            throws UCCallbackListenerNullException {
        checkListener(listener);
        if (!initialized) {
            answer(listener, NO_INIT, "not init");
            return;
        }
        if (gameUser == null) {
            synchronized (UCGameSDK.class) {
                sid = "sid" + (++sidCount);
            }
            answer(listener, SUCCESS, "login success");
            return;
        }
        final String user = gameUser;
        final String password = gamePassword;
        new Thread(new Runnable() {
            public void run() {
                GameUserLoginResult result = gameLogin.process(user, password);
                if (result.getLoginResult() == SUCCESS) {
                    sid = result.getSid();
                    answer(listener, SUCCESS, "login success");
                }
            }
        }, "UCGameSDK-login").start();
    }

    public String getSid() {
        return sid;
    }

    public void pay(Context context, PaymentInfo info, UCCallbackListener listener)
            throws UCCallbackListenerNullException {
        checkListener(listener);
        OrderInfo order = paidOrder;
        if (order != null) {
            answer(listener, SUCCESS, order);
        } else {
            answer(listener, PAY_USER_EXIT, null);
        }
    }

    public void createFloatButton(Activity activity, UCCallbackListener listener)
            throws UCCallbackListenerNullException, UCFloatButtonCreateException {
        checkListener(listener);
        floatButtonListener = listener;
    }

    public void showFloatButton(Activity activity, int x, int y, boolean visible)
            throws UCCallbackListenerNullException {
        checkListener(floatButtonListener);
    }

    public void enterUserCenter(Context context, UCCallbackListener listener)
            throws UCCallbackListenerNullException {
        checkListener(listener);
        answer(listener, SUCCESS, null);
    }

    public void exitSDK() {
        initialized = false;
        floatButtonListener = null;
    }

    private static void checkListener(UCCallbackListener listener)
            throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException("listener is null");
        }
    }

    private static void answer(final UCCallbackListener listener, final int code, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.callback(code, data);
            }
        });
    }
}
