/*
 * Acts as the cancel action of the edit activity. It puts the text from before editing back into
 * TextLimitView, hides the soft keyboard for the input field and finishes the activity, which
 * returns to the game.
 */
package game.work.main;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import pmsj.work.input.TextLimitView;
import pmsj2.work.main.uc.R;

final class HideKeyboardSubmitListener implements OnClickListener {
	final EditActivity activity;

	HideKeyboardSubmitListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// 恢复原文本
		TextLimitView.setText(activity.originalText);

		EditText edit = (EditText) activity.findViewById(R.id.input);

		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) activity
				.getBaseContext().getSystemService(
						activity.INPUT_METHOD_SERVICE);
		// The window token comes from the input field, so the keyboard is hidden while the
		// activity is still open.
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

		// 关闭输入窗口，返回到主游戏界面
		Intent mIntent = new Intent();

		mIntent.setClass(activity, MyMidlet.instance.getClass());

		activity.finish();
	}

}
