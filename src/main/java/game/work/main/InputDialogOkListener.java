/*
 * Confirms the input overlay. It commits the field's current text to TextLimitView, calls
 * MyMidlet.queueZero, hides the keyboard and removes the overlay view from the game layout.
 */
package game.work.main;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import pmsj.work.input.TextLimitView;
import pmsj2.work.main.uc.R;

final class InputDialogOkListener implements android.view.View.OnClickListener
{

    final InputDialog dialog;

    InputDialogOkListener(InputDialog inputdialog)
    {
        this.dialog = inputdialog;
    }

    @Override
    public final void onClick(View view)
    {
        EditText edit = (EditText)this.dialog.view.findViewById(R.id.input);
        TextLimitView.setText(edit.getText().toString());
        MyMidlet.queueZero();
        InputMethodManager imm = (InputMethodManager)this.dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before removeView, while the field is still attached and has a
        // window token.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        MyMidlet.instance.layout.removeView(this.dialog.view);
    }
}
