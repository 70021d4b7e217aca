/*
 * Builds the in-game text entry overlay from the main layout. showInput fills in the title,
 * prompt, starting text and length limit, and wires the OK, Cancel, Item and Pet buttons to
 * listeners that share this dialog's view, context and saved original text.
 */
package game.work.main;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pmsj2.work.main.uc.R;

public final class InputDialog
{
    public View view;
    Context context;
    String originalText;
    /**
     * When true, showInput makes the item and pet buttons visible; otherwise their visibility is
     * left as the layout defines it.
     */
    private boolean showButtons = false;
    
    public InputDialog(Context context,boolean showButtons)
    {
    	this.context = context;
    	this.showButtons = showButtons;
    	view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main, null);
    	
    }
    
    public final void showInput(String title, String hint, String tips, int maxLength)
    {
    	Button mItem = (Button)view.findViewById(R.id.Item); //物品按钮 
		Button mPet = (Button)view.findViewById(R.id.Pet); //宠物按钮
		if(showButtons){
			mItem.setVisibility(View.VISIBLE);
			mPet.setVisibility(View.VISIBLE);
		}
		
    	TextView text = (TextView)view.findViewById(R.id.title);
		text.setText(title);
		text = (TextView)view.findViewById(R.id.promot);
		text.setText(hint);
		EditText edit = (EditText)view.findViewById(R.id.input);
		edit.setText(tips);
		// Saved so that the cancel listener can put this text back into TextLimitView.
		originalText = tips;
		// Replaces any filters already on the field, so only the latest maxLength applies.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		((Button)view.findViewById(R.id.ok)).setOnClickListener(new InputDialogOkListener(this));
		((Button)view.findViewById(R.id.Cancel)).setOnClickListener(new InputDialogCancelListener(this));
		mItem.setOnClickListener(new InputDialogItemListener(this));
		mPet.setOnClickListener(new InputDialogPetListener(this));
    }
}
