/*
 * Shows a preference dialog for a pressed time, a minimum and a maximum released time, and an
 * exponent, all stored as floats in default shared preferences. onBindDialogView connects the
 * layout's cancel and OK image buttons, loads the stored values into three whole-number fields,
 * attaches a text watcher to each so validate runs on every edit, and prepares the exponent seek
 * bar and its label. validate keeps OK enabled only when all three fields parse and fit together.
 * Pressing OK runs saveChanges, which parses the fields, commits the four keys, and lets the
 * dialog close only on success.
 */
package com.calriria;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class ConstantPressedTimeSetDlg extends DialogPreference {
    private ImageButton mOK;
    private EditText mPressedTime;
    private EditText mMinReleasedTime;
    private EditText mMaxReleasedTime;
    private TextView mExponentText;
    private SeekBar mExponent;
    
    public ConstantPressedTimeSetDlg(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The dialog's own preference value is unused; saveChanges writes separate keys instead.
        setPersistent(false);
        setDialogLayoutResource(R.layout.constant_pressed_time_set_dlg);
    }

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Without a title or standard buttons, only the image buttons in the layout close the
		// dialog.
		builder.setTitle(null);
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
		super.onPrepareDialogBuilder(builder);
	}    

	@Override
	public void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// cancel
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.buttonCancel);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Exceptions thrown while dismissing are ignored so the cancel click never
            	// crashes.
            	try {
                getDialog().dismiss();
            	} catch (Exception e) {
            	}
            }
        });
        
		// OK
		mOK = (ImageButton) view.findViewById(R.id.buttonOK);
		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When saving fails the dialog stays open for correction.
				if (!saveChanges())
					return;
				
	        	try {
	        		getDialog().dismiss();
	        	} catch (Exception e) {
	        	}
			}
		});
        
        mPressedTime = (EditText) view.findViewById(R.id.pressedTime);
        mMinReleasedTime = (EditText) view.findViewById(R.id.minReleasedTime);
        mMaxReleasedTime = (EditText) view.findViewById(R.id.maxReleasedTime);
        mExponent = (SeekBar) view.findViewById(R.id.seekbarExponent);
		mExponentText = (TextView) view.findViewById(R.id.textViewExponent);
        
        // initialize values
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Defaults are pressed time 5, minimum released 5, maximum released 95 and exponent 1.0;
        // the times are truncated to int for display.
        float fPressedTime = settings.getFloat("CPTPulseControlPressedTime1", 5);
        float fMinReleasedTime = settings.getFloat("CPTPulseControlMinReleasedTime1", 5);
        float fMaxReleasedTime = settings.getFloat("CPTPulseControlMaxReleasedTime1", 95);
        float fExponent = settings.getFloat("CPTPulseControlExponent1", 1.0f);
        mPressedTime.setText("" + (int)fPressedTime);
        mMinReleasedTime.setText("" + (int)fMinReleasedTime);
        mMaxReleasedTime.setText("" + (int)fMaxReleasedTime);
 
        setListener(mPressedTime);
        setListener(mMinReleasedTime);
        setListener(mMaxReleasedTime);
        setExponentSeekBar(fExponent);
	}

	private void setExponentSeekBar(float exponent){
		// progress 0..120 maps to exponent 0.3..1.5
		mExponent.setMax(120);
		// Progress is (exponent minus 0.3) times 100, so 1.0 maps to about 70; the seek bar clamps
		// anything outside 0 to 120.
		mExponent.setProgress((int)((exponent-0.3f)*100.0f));
		// Runs once here so the label shows the loaded exponent before the user moves the bar.
		onExponentSeekBarChange();
		
		// change event
		mExponent
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {	
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				onExponentSeekBarChange();
			}
		});
	}
	
	private void onExponentSeekBarChange() {
		// Inverse of the progress mapping: progress 70 gives 0.7 plus 0.3, shown as 1.0.
		float fSelectedExponend = mExponent.getProgress()/100.0f + 0.3f;;
		// Default-locale formatting may produce a comma, which saveChanges converts back before
		// parsing.
		mExponentText.setText(String.format ("%.1f", fSelectedExponend));
	}
    
    private void setListener(EditText editTextView) {
    	editTextView.addTextChangedListener(new TextWatcher() {
        	public void afterTextChanged(Editable s) {
        	}

        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	}

        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        		validate();
        	}
        	
        });
    }

    private boolean validate() {
    	boolean bRet = false;
		try {
	        String str = mPressedTime.getText().toString().trim();
	       	// A blank or non-numeric field throws NumberFormatException and OK stays disabled.
	       	int fPressedTime = Integer.valueOf(str);
	       	str = mMinReleasedTime.getText().toString().trim();
	       	int fMinReleasedTime = Integer.valueOf(str);	       	
	       	str = mMaxReleasedTime.getText().toString().trim();
	       	int fMaxReleasedTime = Integer.valueOf(str);
	       	
	       	// Both minimum released and pressed time must be at least 1 and the minimum must not
	       	// exceed the maximum; 5, 5 and 95 pass, while a minimum of 100 with a maximum of 95
	       	// fails.
	       	if (fMinReleasedTime >=1 && fPressedTime >=1 && fMinReleasedTime <= fMaxReleasedTime) 
	       		bRet = true;
	       	
    	} catch (NumberFormatException e) {
    		e.printStackTrace();
    	}

       	mOK.setEnabled(bRet);
    	return bRet;
    }

	private boolean saveChanges(){
		try {
	        String str = mPressedTime.getText().toString().trim();
	       	// Parsed as int so only whole numbers are accepted; they are widened to float when
	       	// stored.
	       	int pressedTime = Integer.valueOf(str);
	       	str = mMinReleasedTime.getText().toString().trim();
	       	int minReleasedTime = Integer.valueOf(str);
	       	str = mMaxReleasedTime.getText().toString().trim();
	       	int maxReleasedTime = Integer.valueOf(str);
	       	str = mExponentText.getText().toString();
	       	str = str.replaceAll(",",".");	// just in case
	       	// Taking the exponent from the label stores exactly the one-decimal value displayed.
	       	float fExponent = Float.valueOf(str);

	       	SharedPreferences settings;
	       	settings = PreferenceManager.getDefaultSharedPreferences(getContext());
	       	SharedPreferences.Editor editor = settings.edit();
	       	editor.putFloat("CPTPulseControlPressedTime1", pressedTime);
	       	editor.putFloat("CPTPulseControlMinReleasedTime1", minReleasedTime);
	       	editor.putFloat("CPTPulseControlMaxReleasedTime1", maxReleasedTime);
	       	editor.putFloat("CPTPulseControlExponent1", fExponent);
			editor.commit();

        	return true;
    	} catch (Exception e) {
    		// Any parse or storage error makes the method return false, which keeps the dialog
    		// open.
    		e.printStackTrace();
    		return false;
    	}
	}
}
