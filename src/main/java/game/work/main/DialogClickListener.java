/*
 * Dialog button handler that exits the game through the stored midlet, whichever button is
 * clicked.
 */
package game.work.main;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final MyMidlet midlet;

    DialogClickListener(MyMidlet midlet) {
        this.midlet = midlet;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.midlet.exitGame();
    }
}
