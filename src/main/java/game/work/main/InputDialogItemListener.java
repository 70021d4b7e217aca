/*
 * Handles the overlay's Item button. If the chat window (code 21) is open, it shows a grid of the
 * bag's items inside it. It then commits the typed text, hides the keyboard and closes the
 * overlay, as the OK button does.
 */
package game.work.main;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import pmsj.work.input.TextLimitView;
import game.work.skill.ItemBook;
import pmsj.work.ui.UiManager;
import pmsj2.work.main.uc.R;

final class InputDialogItemListener implements android.view.View.OnClickListener
{


    final InputDialog dialog;



    InputDialogItemListener(InputDialog inputdialog)
    {
        this.dialog = inputdialog;
    }

    @Override
    public final void onClick(View view)
    {
    	pmsj.work.ui2.ChatWindow panel;
		// When no panel with code 21 exists, no item grid is shown, but the text is still
		// committed and the overlay still closes.
		panel = (pmsj.work.ui2.ChatWindow) UiManager.getInstance().findByCode(21);
		if (panel != null) {
			UiManager.getInstance().createListPanelWithGrid(panel, ItemBook.getBag(), ItemBook.kindFive, null, 0, null, 0, false);
		}
		EditText edit = (EditText)dialog.view.findViewById(R.id.input);
		TextLimitView.setText(edit.getText().toString());
		MyMidlet.queueZero();
		((InputMethodManager)this.dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit.getWindowToken(), 0);
		MyMidlet.instance.layout.removeView(this.dialog.view);
    }

}
