/*
 * Cancels the input overlay. It restores the dialog's original text into TextLimitView, calls
 * MyMidlet.queueZero, hides the keyboard and removes the overlay view from the game layout.
 */
package game.work.main;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import pmsj.work.input.TextLimitView;
import pmsj2.work.main.uc.R;

final class InputDialogCancelListener implements android.view.View.OnClickListener
{


    final InputDialog dialog;



    InputDialogCancelListener(InputDialog inputdialog)
    {
        this.dialog = inputdialog;
    }

    @Override
    public final void onClick(View view)
    {
        // The field is looked up before the view is removed, because its window token is needed to
        // hide the keyboard.
        EditText edit = (EditText)dialog.view.findViewById(R.id.input);
        TextLimitView.setText(this.dialog.originalText);
        MyMidlet.queueZero();
        ((InputMethodManager)this.dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit.getWindowToken(), 0);
        MyMidlet.instance.layout.removeView(this.dialog.view);
    }

}
