/*
 * Shows a preference dialog for two whole-number timing values and an exponent, loaded from and
 * saved to default shared preferences under their own keys. onBindDialogView wires the layout's
 * cancel and OK image buttons, fills the fields from stored values, attaches a text watcher that
 * runs validate on every edit, and sets up the exponent seek bar. validate enables OK only for a
 * usable pair of numbers. On OK, saveChanges parses the fields and commits all three values, and
 * the dialog closes only if that succeeds.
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

public class ConstantIntervalSetDlg extends DialogPreference {
    private ImageButton mOK;
    private EditText mMinTime;
    private EditText mInterval;
    private TextView mExponentText;
    private SeekBar mExponent;

    public ConstantIntervalSetDlg(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Not persistent because the preference's own value is unused; saveChanges writes the
        // three keys directly.
        setPersistent(false);
        setDialogLayoutResource(R.layout.constant_interval_set_dlg);
    }

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Clearing the title and the standard buttons leaves the layout's image buttons as the
		// only way to close the dialog.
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
            	// Any exception from dismissing is swallowed so a click can never crash the
            	// screen.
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
				// A failed save leaves the dialog open so the user can correct the input.
				if (!saveChanges())
					return;
				
	        	try {
	        		getDialog().dismiss();
	        	} catch (Exception e) {
	        	}
			}
		});
        
        mMinTime = (EditText) view.findViewById(R.id.minTime);
        mInterval = (EditText) view.findViewById(R.id.interval);
        mExponent = (SeekBar) view.findViewById(R.id.seekbarExponent);
		mExponentText = (TextView) view.findViewById(R.id.textViewExponent);
        
        // initialize values
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Stored as floats but shown as whole numbers; the defaults are 5, 100 and 1.
        float fMinTime = settings.getFloat("CTPulseControlMinTimeValue", 5);
        float fInterval = settings.getFloat("CTPulseControlInterval", 100);
        float fExponent = settings.getFloat("CTPulseControlExponent", 1);
        mMinTime.setText("" + (int)fMinTime);
        mInterval.setText("" + (int)fInterval);
 
        setListener(mMinTime);
        setListener(mInterval);
        setExponentSeekBar(fExponent);
	}
	
	private void setExponentSeekBar(float exponent){
		// progress 0..120 maps to exponent 0.3..1.5
		mExponent.setMax(120);
		// An exponent of 1.0 lands at progress about 70; values outside 0.3 to 1.5 are clamped by
		// the seek bar to its 0 to 120 range.
		mExponent.setProgress((int)((exponent-0.3f)*100.0f));
		// Called directly so the label matches the stored exponent before any user change.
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
		float fSelectedExponend = mExponent.getProgress()/100.0f + 0.3f;;
		// String.format uses the default locale, which may write a comma as the decimal separator;
		// saveChanges turns it back into a point.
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
	        String str = mMinTime.getText().toString().trim();
	       	// Empty or non-numeric text throws NumberFormatException, leaving bRet false so OK is
	       	// disabled.
	       	int minTime = Integer.valueOf(str);
	       	str = mInterval.getText().toString().trim();
	       	int interval = Integer.valueOf(str);	       	
	       	
	       	// The minimum must be at least 1 and the interval at least twice it, so minimum 5
	       	// needs an interval of 10 or more, and 5 with 9 is rejected.
	       	if (minTime >=1 && minTime*2 <= interval) 
	       		bRet = true;
	       	
    	} catch (NumberFormatException e) {
    		e.printStackTrace();
    	}

       	mOK.setEnabled(bRet);
    	return bRet;
    }

	private boolean saveChanges(){
		try {
	        String str = mMinTime.getText().toString().trim();
	       	// Parsed as int, then widened to float, so stored values are always whole; fractional
	       	// text throws and makes the save fail.
	       	float fMinTime = Integer.valueOf(str).intValue();
	       	str = mInterval.getText().toString().trim();
	       	float fInterval = Integer.valueOf(str).intValue();
	       	str = mExponentText.getText().toString();
	       	str = str.replaceAll(",",".");	// just in case
	       	// The exponent is read back from the label, not the seek bar, so it is the one-decimal
	       	// value the user saw.
	       	float fExponent = Float.valueOf(str);

	       	SharedPreferences settings;
	       	settings = PreferenceManager.getDefaultSharedPreferences(getContext());
	       	SharedPreferences.Editor editor = settings.edit();
	       	editor.putFloat("CTPulseControlMinTimeValue", fMinTime);
	       	editor.putFloat("CTPulseControlInterval", fInterval);
	       	editor.putFloat("CTPulseControlExponent", fExponent);
			editor.commit();

        	return true;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
	}
}
