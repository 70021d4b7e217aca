/*
 * Turns a code-1 message, posted by MyMidlet.showDialog, into an input dialog and adds it on top
 * of the activity's layout; the message is handled on this handler's looper thread. The bundle
 * keys read here must match the keys showDialog writes, and any other code is ignored.
 */
package game.work.main;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

final class DialogHandler extends Handler {
    final MyMidlet activity;

    DialogHandler(MyMidlet mainActivity){
        this.activity = mainActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
            switch(msg.what){
                    case 1:
                            final Bundle bundle = msg.getData();
                            String title = bundle.getString("title");
                            String staticText = bundle.getString("staticText");
                            String edit = bundle.getString("edit");
                            int type = bundle.getInt("untype");// unkeytype
                            // Bundle.getInt returns 0 for a missing key, so a bundle without
                            // charcont passes 0 as the dialog's count.
                            int count = bundle.getInt("charcont");
                            boolean isShowButton=bundle.getBoolean("isShowButton");
                            final InputDialog dlg=new InputDialog(MyMidlet.instance,isShowButton);
                            dlg.showInput(title,staticText, edit, count);
                            DisplayMetrics dm = new DisplayMetrics();
                            final Resources resources = activity.getApplicationContext().getResources();
                            dm = resources.getDisplayMetrics();
                            final int screenWidth  = dm.widthPixels;
                            final int screenHeight = dm.heightPixels;

                            // The view gets the full display width and height in pixels, and it is
                            // added after the game view, so it is drawn over the whole screen.
                            activity.layout.addView(dlg.view, screenWidth, screenHeight);
                        break;
                    default:
                        break;
                }
    }
}
