/*
 * Full-screen activity that fills a title, a prompt and a length-limited text field from the
 * extras of the intent that started it, then gives the OK and Cancel buttons listeners that hold
 * this activity. It reads the same extra keys that MyMidlet.showDialog writes.
 */
package game.work.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pmsj2.work.main.uc.R;

public class EditActivity extends Activity {
	String originalText=null;
	@Override
    public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		//enable fullscreen
		this.getWindow().setFlags(  
            WindowManager.LayoutParams.FLAG_FULLSCREEN,   
            WindowManager.LayoutParams.FLAG_FULLSCREEN );  
		//hide title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		Bundle bundl = getIntent().getExtras();
	
		String title = bundl.getString("title");
		String staticText = bundl.getString("staticText");
		String edit = bundl.getString("edit");
		int keyboard = bundl.getInt("untype");// unkeytype
		int count = bundl.getInt("charcont");
		//设置文字   
	    TextView TV = (TextView) findViewById(R.id.title);   
	    TV.setText(title);   
	    TV = (TextView) findViewById(R.id.promot);   
	    TV.setText(staticText);   
	    EditText ET = (EditText) findViewById(R.id.input);   
	    ET.setText(edit); // 初始文字
	    originalText = edit;
	    // The filter caps input at count characters; getInt gives 0 for a missing key, and a limit
	    // of 0 accepts no typed text.
	    ET.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(count)});
	    
	    Button button = (Button) findViewById(R.id.ok);
	    button.setOnClickListener(new SubmitClickListener(this));
	    
	    button = (Button) findViewById(R.id.Cancel);
	    button.setOnClickListener(new HideKeyboardSubmitListener(this));
    }
}
