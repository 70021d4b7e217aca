/*
 * Tracks one pending length-limited text input dialog through the static current instance. show
 * creates that instance only when none is pending. It stores the title with a trailing colon, a
 * message built from the character limit, the timeout and the listener, then asks MyMidlet to
 * display the dialog. setText records text entered into the dialog, and dismiss hands the stored
 * text and timeout to the listener's onNotice and clears current so another dialog can be shown.
 * Both setText and dismiss dereference current, so they have to run after show and before the next
 * dismiss.
 */
package pmsj.work.input;

import app.net.CommonUtil;

import android.content.Context;
import android.util.Log;
import android.view.View;

import pmsj.work.tables.MessageListener;
import game.work.main.GameScreen;
import game.work.main.MyMidlet;
import pmsj.work.ui2.ChatWindow;

public final class TextLimitView extends View
{
  public static TextLimitView current;
  private String title;
  private String message;
  private String text;
  private int maxChars;
  private MessageListener listener;
  private int timeout;
  private static boolean fromWrapper = false;

  public static void setText(String paramString)
  {
    current.text = paramString;
    Log.v("pmsj", "tt " + paramString.toString());
  }

  private boolean closed = false;

  private TextLimitView(Context paramContext)
  {
    super(paramContext);
  }

  public static void show(String paramString1, int paramInt1, int paramInt2, String paramString2, MessageListener paramMessageListener)
  {
    // A second call while a dialog is pending does nothing, so the first listener keeps the
    // result.
    if (current == null)
    {
      GameScreen.resetPointer();
      StringBuffer localStringBuffer = CommonUtil.appendString((StringBuffer)null, "不能超过");
      CommonUtil.appendLong(localStringBuffer, paramInt1);
      CommonUtil.appendString(localStringBuffer, "个字符！");
      current = null;
      TextLimitView localTextLimitView = current = new TextLimitView(MyMidlet.instance);
      String str1 = paramString1 + ":";
      String str2 = localStringBuffer.toString();
      localTextLimitView.title = str1;
      localTextLimitView.message = str2;
      localTextLimitView.text = "";
      localTextLimitView.timeout = paramInt2;
      localTextLimitView.listener = paramMessageListener;
      localTextLimitView.maxChars = paramInt1;
      // Passed on to showDialog; true only when the listener is a ChatWindow.
      fromWrapper = (paramMessageListener instanceof ChatWindow);
      try
      {
        // Exceptions from showing the dialog are swallowed, leaving current set with empty text.
        MyMidlet.showDialog(paramString1 + ":", localStringBuffer.toString(), paramString2, paramInt1, paramInt2, fromWrapper);
      }
      catch (Exception localException)
      {
      }
    }
  }

  public static void dismiss()
  {
    if (current != null)
      Log.v("pmsj", "ttttt " + current.text.toString());
    current.listener.onNotice(current.text.toString(), current.timeout);
    current = null;
  }

  public final void setClosed()
  {
    this.closed = true;
  }
}
