/*
 * A modal dialog that edits an AttitudeControl in place. setData copies the control's direction,
 * pulse-control type, timing values, exponent and threshold into radio buttons, text fields and
 * two seek bars. Clicks keep the visible tables in step with the chosen pulse type and the
 * use-default box. On OK, onDismiss reads the widgets back, validates them and writes the results
 * into the same AttitudeControl; on bad input it shows a toast and stays open. Once the dialog
 * closes, it notifies the DismissListener. Float.MAX_VALUE in a timing field marks that value as
 * unset, which loads as the use-default state.
 */
package com.calriria;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Acts as the single click listener for every radio button, the checkbox and both image buttons
 * wired in onCreate.
 */
public class AttitudeControlSettingsDlg extends Dialog implements View.OnClickListener {
	public interface DismissListener {
		void onDismiss( boolean ok );
	}
	/**
	 * Edited in place: onDismiss(true) writes results straight into this object, so anyone holding
	 * the same reference sees the new settings.
	 */
	private AttitudeControl mAttitudeControl = null;
	// результаты диалога
	private DismissListener mDismissListener = null;

	/**
	 * The layout is set here, before onCreate, so findViewById already works there; the widgets
	 * are filled only in onCreate.
	 */
	public AttitudeControlSettingsDlg( Context context, AttitudeControl ctrl, DismissListener dl ) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView( R.layout.attitude_control_set_dlg );
        mDismissListener = dl;
        mAttitudeControl = ctrl;
    }

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		((RadioButton)findViewById( R.id.rollLeft )).setOnClickListener( this );
		((RadioButton)findViewById( R.id.rollRight )).setOnClickListener( this );
		((RadioButton)findViewById( R.id.pitchFront )).setOnClickListener( this );
		((RadioButton)findViewById( R.id.pitchBack )).setOnClickListener( this );

		((RadioButton)findViewById( R.id.noPulseControl )).setOnClickListener( this );
		((RadioButton)findViewById( R.id.constantInterval )).setOnClickListener( this );
		((RadioButton)findViewById( R.id.constantPress )).setOnClickListener( this );
		
		((CheckBox)findViewById( R.id.useDefault )).setOnClickListener( this );
		
	    ((ImageButton)findViewById( R.id.buttonCancel )).setOnClickListener( this );
		((ImageButton)findViewById( R.id.buttonOK )).setOnClickListener( this );
		
		// Runs after the listeners are attached; the setChecked calls in setData do not fire click
		// listeners, so loading the state triggers no onClick.
		setData();
	}
	
	@Override
	public void onClick( View vv ) {
		// Direction clicks set all four direction radios by hand. Pulse-type clicks only update
		// which tables are visible, and getPulseType later reads the checked radio.
		switch ( vv.getId() ) {
			case R.id.rollLeft:
				onDirectionPressed( AttitudeControl.ROLL_LEFT );
				break;
			case R.id.rollRight:
				onDirectionPressed( AttitudeControl.ROLL_RIGHT );
				break;
			case R.id.pitchFront:
				onDirectionPressed( AttitudeControl.PITCH_FRONT );
				break;
			case R.id.pitchBack:
				onDirectionPressed( AttitudeControl.PITCH_BACK );
				break;

			case R.id.noPulseControl:
				onPulseControlPressed( AttitudeControl.NO_PULSE_CONTROL );
				break;
			case R.id.constantInterval:
				onPulseControlPressed( AttitudeControl.CONST_INTERVAL );
				break;
			case R.id.constantPress:
				onPulseControlPressed( AttitudeControl.CONST_PRESSED_TIME );
				break;

			// The checkbox has already toggled when onClick fires, so visibility is recomputed
			// from its new state.
			case R.id.useDefault:
				onUseDefaultPressed();
				break;

			// OK may keep the dialog open if validation fails; Cancel closes it without touching
			// mAttitudeControl.
			case R.id.buttonOK:
				onDismiss( true );
				break;
			case R.id.buttonCancel:
				onDismiss( false );
				break;
		}
	}
	
	private void setData() {
		AttitudeControl ac = mAttitudeControl;
		// A direction other than the four leaves every direction unchecked, which OK then rejects.
		onDirectionPressed( ac.mDirection );

		switch ( ac.mPulseControlType ) {
			// Any type other than the two timed ones, NO_PULSE_CONTROL included, lands here and
			// ticks use-default with exponent 1.
			default:
				((RadioButton)findViewById( R.id.noPulseControl )).setChecked( true );
				((CheckBox)findViewById( R.id.useDefault )).setChecked( true );
				setExponent( 1.f );
				break;
			case AttitudeControl.CONST_INTERVAL:
				// Any field still at Float.MAX_VALUE counts as unset, so defaults are shown
				// instead of a huge number. Otherwise times are shown truncated to whole numbers,
				// e.g. 120.7 as "120".
				if ( ac.mCTMinTime == Float.MAX_VALUE
						|| ac.mCTInterval == Float.MAX_VALUE
						|| ac.mCTExponent == Float.MAX_VALUE ) {
					((CheckBox)findViewById( R.id.useDefault )).setChecked( true );
					setExponent( 1.f );
				}
				else {
					((EditText)findViewById( R.id.minTime )).setText( "" + (int)ac.mCTMinTime );
					((EditText)findViewById( R.id.interval )).setText( "" + (int)ac.mCTInterval );
					setExponent( ac.mCTExponent );
				}
				((RadioButton)findViewById( R.id.constantInterval )).setChecked( true );
				break;
			case AttitudeControl.CONST_PRESSED_TIME:
				if ( ac.mCPTPressedTime == Float.MAX_VALUE
						|| ac.mCPTMinReleasedTime == Float.MAX_VALUE
						|| ac.mCPTMaxReleasedTime == Float.MAX_VALUE
						|| ac.mCPTExponent == Float.MAX_VALUE ) {
					((CheckBox)findViewById( R.id.useDefault )).setChecked( true );
					setExponent( 1.f );
				}
				else {
					((EditText)findViewById( R.id.pressedTime )).setText( "" + (int)ac.mCPTPressedTime );
					((EditText)findViewById( R.id.minReleasedTime )).setText( "" + (int)ac.mCPTMinReleasedTime );
					((EditText)findViewById( R.id.maxReleasedTime )).setText( "" + (int)ac.mCPTMaxReleasedTime );
					setExponent( ac.mCPTExponent );
				}
				((RadioButton)findViewById( R.id.constantPress )).setChecked( true );
				break;
		}
		
		// Runs after the switch, so the exponent bar already has its value and listener.
		setThreshold( ac.mAttitudeThr );

		// Must come last: visibility depends on the useDefault box set above. For example,
		// CONST_INTERVAL with unset values hides the interval table and the exponent row.
		onPulseControlPressed( ac.mPulseControlType );
	}
	
	/**
	 * Used both to load the stored direction and to react to clicks, setting all four radios
	 * explicitly each time.
	 */
	private void onDirectionPressed( int direction ) {
		((RadioButton)findViewById( R.id.rollLeft )).setChecked( direction==AttitudeControl.ROLL_LEFT );
		((RadioButton)findViewById( R.id.rollRight )).setChecked( direction==AttitudeControl.ROLL_RIGHT );
		((RadioButton)findViewById( R.id.pitchFront )).setChecked( direction==AttitudeControl.PITCH_FRONT );
		((RadioButton)findViewById( R.id.pitchBack )).setChecked( direction==AttitudeControl.PITCH_BACK );
	}
	
	/**
	 * Shows only the table for the chosen pulse type; with useDefault ticked the table and
	 * exponent row stay hidden, and no pulse control hides the checkbox as well.
	 */
	private void onPulseControlPressed( int pulse_ctrl_type ) {
		int vis = View.VISIBLE;
		if ( ((CheckBox)findViewById( R.id.useDefault )).isChecked() )
			vis = View.GONE;
		switch ( pulse_ctrl_type ) {
			// Also covers unknown type values, hiding the checkbox, both tables and the exponent
			// row.
			default:
				((CheckBox)findViewById( R.id.useDefault )).setVisibility( View.GONE );
				((TableLayout)findViewById( R.id.tableConstantTime )).setVisibility( View.GONE );
				((TableLayout)findViewById( R.id.tableConstantPressTime )).setVisibility( View.GONE );
				((LinearLayout)findViewById( R.id.linearLayoutExponent )).setVisibility( View.GONE );
				break;
			case AttitudeControl.CONST_INTERVAL:
				((CheckBox)findViewById( R.id.useDefault )).setVisibility( View.VISIBLE );
				((TableLayout)findViewById( R.id.tableConstantTime )).setVisibility( vis );
				((TableLayout)findViewById( R.id.tableConstantPressTime )).setVisibility( View.GONE );
				((LinearLayout)findViewById( R.id.linearLayoutExponent )).setVisibility( vis );
				break;
			case AttitudeControl.CONST_PRESSED_TIME:
				((CheckBox)findViewById( R.id.useDefault )).setVisibility( View.VISIBLE );
				((TableLayout)findViewById( R.id.tableConstantTime )).setVisibility( View.GONE );
				((TableLayout)findViewById( R.id.tableConstantPressTime )).setVisibility( vis );
				((LinearLayout)findViewById( R.id.linearLayoutExponent )).setVisibility( vis );
				break;
		}
	}
	
	private void onUseDefaultPressed() {
		onPulseControlPressed( getPulseType() );
	}

	/**
	 * Reads the choice from the radios rather than from mAttitudeControl, so it reflects unsaved
	 * clicks; with neither timed radio checked the result is NO_PULSE_CONTROL.
	 */
	private int getPulseType() {
		if ( ((RadioButton)findViewById( R.id.constantInterval )).isChecked() )
			return AttitudeControl.CONST_INTERVAL;
		if ( ((RadioButton)findViewById( R.id.constantPress )).isChecked() )
			return AttitudeControl.CONST_PRESSED_TIME;
		return AttitudeControl.NO_PULSE_CONTROL;
	}

	private void onDismiss( boolean ok ) {
		if ( ok ) {
			// If more than one direction radio were checked, the last test would win (pitchBack
			// over the others). With none checked, the toast shows and the dialog stays open.
			int direction = AttitudeControl.NO_ATTITUDE_CONTROL;
			if ( ((RadioButton)findViewById( R.id.rollLeft )).isChecked() )
				direction = AttitudeControl.ROLL_LEFT;
			if ( ((RadioButton)findViewById( R.id.rollRight )).isChecked() )
				direction = AttitudeControl.ROLL_RIGHT;
			if ( ((RadioButton)findViewById( R.id.pitchFront )).isChecked() )
				direction = AttitudeControl.PITCH_FRONT;
			if ( ((RadioButton)findViewById( R.id.pitchBack )).isChecked() )
				direction = AttitudeControl.PITCH_BACK;
			if ( direction == AttitudeControl.NO_ATTITUDE_CONTROL ) {
				MessageDlg.Toast( getContext(), getContext().getString( R.string.AttitudeControlSetDlg_NoDirection ), Toast.LENGTH_LONG );
				return;
			}
			// threshold
			float threshold;
			try {
				// Parsed from the percent label written by onThresholdSeekBarChange, e.g. "15",
				// then divided by 100 to give 0.15.
				threshold = Float.valueOf( ((TextView)findViewById( R.id.textViewThreshold )).getText().toString().replaceAll( ",", "." ) );
			} catch ( NumberFormatException ex ) {
				ex.printStackTrace();
				MessageDlg.Toast( getContext(), getContext().getString( R.string.AttitudeControlSetDlg_BadThreshold ), Toast.LENGTH_LONG );
				return;
			}
			threshold = threshold / 100.f;
			// values
			int pulse_ctrl_type = getPulseType();
			// Use-default resets the values of both timed modes, whichever type is selected.
			if ( ((CheckBox)findViewById( R.id.useDefault )).isChecked() ) {
				// default values
				mAttitudeControl.fillDefaultConstTime();
				mAttitudeControl.fillDefaultConstPressedTime();
			}
			else {
				switch ( pulse_ctrl_type ) {
					case AttitudeControl.NO_PULSE_CONTROL:
						break;
					case AttitudeControl.CONST_INTERVAL:
						// Choosing one timed mode resets the other mode's values to defaults
						// before this mode's fields are read.
						mAttitudeControl.fillDefaultConstPressedTime();
						if ( !getConstIntervalValues() ) {
							MessageDlg.Toast( getContext(), getContext().getString( R.string.AttitudeControlSetDlg_BadValue ), Toast.LENGTH_LONG );
							return;
						}
						// getExponent returns Float.MAX_VALUE when the label fails to parse;
						// setData treats that as unset and shows the defaults next time.
						mAttitudeControl.mCTExponent = getExponent();
						break;
					case AttitudeControl.CONST_PRESSED_TIME:
						mAttitudeControl.fillDefaultConstTime();
						if ( !getConstPressedTimeValues() ) {
							MessageDlg.Toast( getContext(), getContext().getString( R.string.AttitudeControlSetDlg_BadValue ), Toast.LENGTH_LONG );
							return;
						}
						mAttitudeControl.mCPTExponent = getExponent();
						break;
				}
			}
			// Type, direction and threshold are written only after every check has passed, so an
			// early return leaves them unchanged.
			mAttitudeControl.mPulseControlType = pulse_ctrl_type;
			mAttitudeControl.mDirection = direction;
			mAttitudeControl.mAttitudeThr = threshold;
		}
		// The listener runs before dismiss, for OK and Cancel alike; exceptions from dismiss are
		// swallowed.
		if ( mDismissListener != null )
			mDismissListener.onDismiss( ok );
		try {
			this.dismiss();
		} catch ( Exception ex ) {
		}
	}
	
	private float getExponent() {
		try {
			// The label comes from String.format("%.1f"), which uses the default locale and may
			// print a decimal comma, hence the comma-to-dot replace before parsing.
			return Float.valueOf( ((TextView)findViewById( R.id.textViewExponent )).getText().toString().replaceAll( ",", "." ) );
		} catch ( NumberFormatException ex ) {
			ex.printStackTrace();
			return Float.MAX_VALUE;
		}
	}
	
	private boolean getConstIntervalValues() {
		try {
			// Fields parse as integers, so "12.5" or an empty field throws and returns false. Min
			// time must be at least 1 and interval at least twice min time: min 40 with interval
			// 80 passes, 79 fails. Values are stored only when both checks pass.
			float min_time = Integer.valueOf( ((TextView)findViewById( R.id.minTime )).getText().toString().trim() );
			float interval = Integer.valueOf( ((TextView)findViewById( R.id.interval )).getText().toString().trim() );
			if ( min_time < 1.f )
				return false;
			if ( min_time * 2.f > interval )
				return false;
			mAttitudeControl.mCTMinTime = min_time;
			mAttitudeControl.mCTInterval = interval;
			return true;
		} catch ( NumberFormatException ex ) {
			ex.printStackTrace();
			return false;
		}
	}
	
	private boolean getConstPressedTimeValues() {
		try {
			// Press time and minimum release must each be at least 1, and minimum release may not
			// exceed maximum: 30/50/50 passes, 30/60/50 fails. Nothing is stored unless all three
			// checks pass.
			float press_time = Integer.valueOf( ((TextView)findViewById( R.id.pressedTime )).getText().toString().trim() );
			float min_released = Integer.valueOf( ((TextView)findViewById( R.id.minReleasedTime )).getText().toString().trim() );
			float max_released = Integer.valueOf( ((TextView)findViewById( R.id.maxReleasedTime )).getText().toString().trim() );
			if ( min_released < 1.f )
				return false;
			if ( press_time < 1.f )
				return false;
			if ( min_released > max_released )
				return false;
			mAttitudeControl.mCPTPressedTime = press_time;
			mAttitudeControl.mCPTMinReleasedTime = min_released;
			mAttitudeControl.mCPTMaxReleasedTime = max_released;
			return true;
		} catch ( NumberFormatException ex ) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * A stored fraction outside 0..0.99 falls back to 0.15. The bar spans progress 0..98 for
	 * 0.01..0.99, e.g. 0.5 gives progress 49. The label is refreshed by hand because the listener
	 * is attached only afterwards.
	 */
	private void setThreshold( float val ) {
		if ( val < 0.0f || val > 0.99f )
			val = 0.15f;
		SeekBar sb = ((SeekBar)findViewById( R.id.seekbarThreshold ));
		sb.setMax( 98 );
		sb.setProgress( (int)((val - 0.01f) * 100.0f) );
		onThresholdSeekBarChange();
		sb.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch( SeekBar seekBar ) {  }
			@Override
			public void onStartTrackingTouch( SeekBar seekBar ) { }
			@Override
			public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
				onThresholdSeekBarChange();
			}
		});
	}

	private void onThresholdSeekBarChange() {
		SeekBar sb = ((SeekBar)findViewById( R.id.seekbarThreshold ));
		// Maps progress back to a fraction and shows it as a whole percent. Adding 0.5 rounds away
		// float error: progress 14 gives 0.15 and the label "15".
		float val = sb.getProgress() / 100.f + 0.01f;
		((TextView)findViewById( R.id.textViewThreshold )).setText( String.format( "%d", (int)(val * 100.f + 0.5f) ) );
	}

	/**
	 * The bar spans progress 0..120 for exponent 0.3..1.5, e.g. 1.0 gives progress 70. As with the
	 * threshold, the label is set directly because the listener does not exist yet.
	 */
	private void setExponent( float val ) {
		SeekBar sb = ((SeekBar)findViewById( R.id.seekbarExponent ));
		sb.setMax( 120 );
		sb.setProgress( (int)((val - 0.3F) * 100.0f) );
		onExponentSeekBarChange();
		sb.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch( SeekBar seekBar ) {  }
			@Override
			public void onStartTrackingTouch( SeekBar seekBar ) { }
			@Override
			public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
				onExponentSeekBarChange();
			}
		});
	}

	private void onExponentSeekBarChange() {
		SeekBar sb = ((SeekBar)findViewById( R.id.seekbarExponent ));
		// The label shows one decimal, e.g. progress 70 gives "1.0". getExponent reads this text
		// back, so the saved exponent is rounded to a tenth.
		float val = sb.getProgress() / 100.f + 0.3f;
		((TextView)findViewById( R.id.textViewExponent )).setText( String.format( "%.1f", val ) );
	}
}
