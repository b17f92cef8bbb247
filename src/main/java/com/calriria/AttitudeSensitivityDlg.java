/*
 * A preference dialog that edits the maximum pitch and roll deflection, each as an edit field
 * paired with a seek bar. Values load from the default SharedPreferences. Whichever of field or
 * bar the user changes updates the other, with mListenPossible blocking the echo back. Every
 * change revalidates, enabling OK only when both values parse and lie between MIN_DEFLECTION and
 * MAX_DEFLECTION. OK writes both ints back and closes; Cancel closes without saving.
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

public class AttitudeSensitivityDlg extends DialogPreference {
	private EditText mEditPitch;
	private EditText mEditRoll;
	private SeekBar mSeekPitch;
	private SeekBar mSeekRoll;
	private ImageButton mOK;
	/**
	 * False while one side is being copied to the other, so the resulting listener callbacks
	 * return at once instead of looping. It also stays false during the first bind until mOK and
	 * every listener are set.
	 */
	private boolean mListenPossible = false;
	
	public AttitudeSensitivityDlg( Context context, AttributeSet attrs ) {
		super( context, attrs );
		// Not persisted by the preference framework; saveChanges writes the two keys itself.
		setPersistent( false );
		setDialogLayoutResource( R.layout.attitude_sensitivity_dlg );
	}
	
	@Override
	protected void onPrepareDialogBuilder( AlertDialog.Builder builder ) {
		// Clears the title and the stock buttons so the layout's own OK and Cancel image buttons
		// stand in for them.
		builder.setTitle( null );
		builder.setPositiveButton( null, null );
		builder.setNegativeButton( null, null );
		super.onPrepareDialogBuilder( builder );
	}
	
	@Override
	public void onBindDialogView( View view ) {
		super.onBindDialogView( view );
		
		mEditPitch = (EditText)view.findViewById( R.id.editPitch );
		mEditRoll = (EditText)view.findViewById( R.id.editRoll );
		mSeekPitch = (SeekBar)view.findViewById( R.id.seekbarPitch );
		mSeekRoll = (SeekBar)view.findViewById( R.id.seekbarRoll );
		
		loadData();
		
		mOK = (ImageButton)view.findViewById( R.id.buttonOK );
		mOK.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( !saveChanges() )
					return;
				try {
					getDialog().dismiss();
				} catch ( Exception ex ) {
				}
			}
		});
		ImageButton ib = (ImageButton)view.findViewById( R.id.buttonCancel );
		ib.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					getDialog().dismiss();
				} catch ( Exception ex ) {
				}
			}
		});
		
		// Bar maxima must be set before getValuesFromEdit places the loaded values, since
		// setProgress is limited to the max.
		setSeekListener( mSeekPitch );
		setSeekListener( mSeekRoll );
		setEditListener( mEditPitch );
		setEditListener( mEditRoll );
		
		mListenPossible = true;
		
		// чтобы первоначально установить значения в seekbar
		getValuesFromEdit();
	}
	
	private void setEditListener( EditText editText ) {
		editText.addTextChangedListener( new TextWatcher() {
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
				getValuesFromEdit();
			}
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {  }
			@Override
			public void afterTextChanged( Editable s ) {  }
		});
	}
	
	private void setSeekListener( SeekBar sb ) {
		// Progress from 0 plus an offset of MIN_DEFLECTION covers the allowed deflection range.
		sb.setMax( OrientationEngine.MAX_DEFLECTION - OrientationEngine.MIN_DEFLECTION );
		sb.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch( SeekBar seekBar ) {  }
			@Override
			public void onStartTrackingTouch( SeekBar seekBar ) { }
			@Override
			public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
				getValuesFromProgress();
			}
		});
	}

	private void getValuesFromProgress() {
		if ( mListenPossible == false )
			return;
		mListenPossible = false;

		int vp = getValueFromProgress( mSeekPitch );
		int vr = getValueFromProgress( mSeekRoll );

		// setText fires the edit watchers, which return early because the flag is false.
		mEditPitch.setText( "" + vp );
		mEditRoll.setText( "" + vr );

		mListenPossible = true;
		
		validate();
	}
	
	private void getValuesFromEdit() {
		if ( mListenPossible == false )
			return;
		mListenPossible = false;
		try {
			int pp = Integer.valueOf( mEditPitch.getText().toString().trim() );
			int pr = Integer.valueOf( mEditRoll.getText().toString().trim() );
			// A number out of range is clamped by the bar but stays in the field, where validate
			// then disables OK.
			mSeekPitch.setProgress( pp - OrientationEngine.MIN_DEFLECTION );
			mSeekRoll.setProgress( pr - OrientationEngine.MIN_DEFLECTION );
		} catch ( NumberFormatException ex ) {
			ex.printStackTrace();
			mListenPossible = true;
			// A field that does not parse, e.g. an empty one, disables OK and leaves both bars
			// where they were.
			mOK.setEnabled( false );
			return;
		}
		
		mListenPossible = true;
		
		validate();
	}
	
	private int getValueFromProgress( SeekBar sb ) {
		// Inverse of the offset in getValuesFromEdit: progress 0 is MIN_DEFLECTION.
		return sb.getProgress() + OrientationEngine.MIN_DEFLECTION;
	}
	
	private void loadData() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getContext() );
		int pitch = prefs.getInt( "MaxPitchDeflection_a", OrientationEngine.DEFLECTION_DEFAULT );
		int roll = prefs.getInt( "MaxRollDeflection_a", OrientationEngine.DEFLECTION_DEFAULT );
		
		mEditPitch.setText( "" + pitch );
		mEditRoll.setText( "" + roll );
	}
	
	private boolean validate() {
		boolean bValid = true;
		try {
			int pp = Integer.valueOf( mEditPitch.getText().toString().trim() );
			int pr = Integer.valueOf( mEditRoll.getText().toString().trim() );
			if ( pp < OrientationEngine.MIN_DEFLECTION || pp > OrientationEngine.MAX_DEFLECTION )
				bValid = false;
			if ( pr < OrientationEngine.MIN_DEFLECTION || pr > OrientationEngine.MAX_DEFLECTION )
				bValid = false;
		} catch ( NumberFormatException ex ) {
			bValid = false;
			ex.printStackTrace();
		}
		mOK.setEnabled( bValid );
		return bValid;
	}
	
	private boolean saveChanges() {
		try {
			// No range check here, since OK is enabled only after validate passes. commit writes
			// synchronously, and any failure keeps the dialog open.
			int pp = Integer.valueOf( mEditPitch.getText().toString().trim() );
			int pr = Integer.valueOf( mEditRoll.getText().toString().trim() );
			SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences( getContext() ).edit();
			prefs.putInt( "MaxPitchDeflection_a", pp );
			prefs.putInt( "MaxRollDeflection_a", pr );
			prefs.commit();
			return true;
		} catch ( Exception ex ) {
			ex.printStackTrace();
			return false;
		}
	}
}
