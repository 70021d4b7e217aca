/*
 * Confirms the edit activity: it stores the field's current text in TextLimitView and finishes the
 * activity, which returns control to the game screen.
 */
package game.work.main;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import pmsj.work.input.TextLimitView;
import pmsj2.work.main.uc.R;

final class SubmitClickListener implements OnClickListener {
	final EditActivity activity;

	SubmitClickListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// 提交输入的文本
		TextLimitView
				.setText(((EditText) activity.findViewById(R.id.input))
						.getText().toString());

		// 关闭输入窗口，返回到主游戏界面
		Intent mIntent = new Intent();
		mIntent.setClass(activity, MyMidlet.instance.getClass());
		activity.finish();
	}
}
