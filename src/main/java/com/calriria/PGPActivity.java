/*
 * Runs the gamepad screen. It builds the touch, orientation and action engines and the GL surface
 * view that draws the active skin, then routes their requests back to the UI thread through one
 * Handler keyed by the MSG_ constants. Engines and worker threads call sendMessage or
 * sendMessageDelayed, which pack one int and one string into a Bundle; handleMessage unpacks them
 * and runs the matching dialog, sound, vibration, connection or skin jump. Menu choices open child
 * activities whose results return through onActivityResult. Static fields hold orientation and
 * full-screen settings that loadPreferences refreshes and the static helpers read, and the
 * broadcast engine is carried across configuration restarts by onRetainNonConfigurationInstance.
 */
package com.calriria;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

public class PGPActivity extends Activity {
	/**
	 * Log tag used by displayTimDiff.
	 */
	public final static String DEBUG_TAG_ALWAYS = "AAA";

    // activities for the result...
    public final static int SKIN_LIST_ACTIVITY = 10001;
    /**
     * Request codes passed to startActivityForResult. onActivityResult acts on SKIN_LIST,
     * EDIT_PREFERENCES, EDIT_ACTION and BLUETOOTH; results for the other codes fall through its
     * switch with no effect.
     */
    public final static int EDIT_PREFERENCES_ACTIVITY = 10002;
    public final static int EDIT_ACTION_ACTIVITY = 10003;
    public final static int BLUETOOTH_ACTIVITY = 10005;
    public final static int BLUETOOTH_PAIR_ACTIVITY = 10006;
    public final static int LAUNCHER_ACTIVITY = 10007;
    
    /**
     * Mirrors the "fullScreen" preference (default true). While false, hideAndroidUI(View) returns
     * false without touching the system bars.
     */
    private static boolean mEnableHideAndroidUI = true;

    /**
     * Values for Message.what, read by the switch in createActivityHandler. The sender's int and
     * string travel in the Bundle as "int_value0" and "message".
     */
    public final static int MSG_FINISH = 0;
    public final static int MSG_OPTIONS_MENU = 1;
    public final static int MSG_VIBRATE = 2;
    public final static int MSG_PLAY_SOUND = 3;
    public final static int MSG_SET_CONNECTION = 4;
    public final static int MSG_TOAST = 5;
    public final static int MSG_MESSAGE_DLG = 6;
    public final static int MSG_SHOW_PROGRESS_DIALOG = 7;
    public final static int MSG_DISMISS_PROGRESS_DIALOG = 8;
    public final static int MSG_CALIBRATE_ACCELEROMETER = 9;
    public final static int MSG_DISMISS_PROGRESS_ADAPTER = 10;
    public final static int MSG_JUMP_TO = 11;
    public final static int MSG_OPEN_TRIAL_DLG = 12;
    public final static int MSG_TOAST_R = 13;
    public final static int MSG_ENABLE_BLUETOOTH = 14;
    public final static int MSG_SURFACE_CHANGED = 15;
    public final static int MSG_HIDE_ANDROID_UI = 16;
    public final static int MSG_DISPLAY_ADVERTISMENTS = 17;
    public final static int MSG_OPEN_BLETOOTH_PAIRING = 18;
    public final static int MSG_CHECK_ADVERTISMENTS = 19;
    public final static int SYSTEM_ATTITUDE_START_STOP = 20;
    public final static int MSG_LINK = 21;
    
    /**
     * The one progress dialog this activity tracks. showProgressDialog and both skin-save paths
     * overwrite it, and dismissProgressDialog clears it.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Created in onCreate before any engine, because every engine and the surface view is handed
     * this instance to post messages back.
     */
    private Handler mActivityHandler = null;
    private PGPSurfaceView mGLView = null;
    private TouchEngine mTouchEngine = null;
    private ActionEngine mActionEngine = null;
    private OrientationEngine mOrientationEngine = null;
    
    /**
     * Last ActivityInfo orientation constant requested by setScreenOrientation. It keeps its
     * previous value when an unknown skin orientation is passed.
     */
    public static int mScreenOrientation = 0;
    /**
     * Display rotation as a Surface.ROTATION_ constant, refreshed by getOrientation.
     */
    public static int mScreenRotation = Surface.ROTATION_0;
    
    
    /**
     * Returned from onRetainNonConfigurationInstance so that the broadcast engine, and with it the
     * connection state, moves to the new activity instance after a configuration change.
     */
    public class SavedState{
    	BroadcastEngine mBroadcastEngine = null;
  	}    

	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes ahead of
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Folders and the chosen UI language are set before any view or string is created.
		Folders.setFolders(this);
		setScreen(this);
		    	
    	// Non-null only when the activity is rebuilt after a configuration change. In that case it
    	// holds the SavedState returned by onRetainNonConfigurationInstance.
    	SavedState mSavedState = (SavedState) getLastNonConfigurationInstance();
	
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The handler is built first because TouchEngine, ActionEngine and PGPSurfaceView each
		// take it in their constructors.
		createActivityHandler();
		// Passes false, so orientation is not re-requested. mOrientationEngine is still null here,
		// so its loadPreferences is skipped on this first call.
		loadPreferences(false);
		
		registerSystemUiVisibility();	
		hideAndroidUI();
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	      
		// Starts with the full display size. surfaceChanged later replaces this with the real
		// surface size, sent through MSG_SURFACE_CHANGED.
		mTouchEngine = new TouchEngine(displayMetrics.widthPixels, displayMetrics.heightPixels, mActivityHandler);
		MessageDlg.mOwnerHeightPx = displayMetrics.heightPixels;
		mOrientationEngine = new OrientationEngine(this);
		
		BroadcastEngine mBroadcastEngine = null;
		// Reusing the retained engine keeps an existing connection instead of opening a new one.
		// On a fresh start null is passed.
		if (mSavedState != null) mBroadcastEngine = mSavedState.mBroadcastEngine;
		mActionEngine = new ActionEngine(this, mActivityHandler, mBroadcastEngine);
		mGLView = new PGPSurfaceView(this, this, displayMetrics.widthPixels, displayMetrics.heightPixels, mTouchEngine, mActionEngine, mOrientationEngine, mActivityHandler);
		
		// Records the current display rotation in mScreenRotation before the layout is inflated.
		getOrientation(this);
		
		setContentView(R.layout.activity_pgp);
		
        RelativeLayout mMainLayout = (RelativeLayout) findViewById(R.id.gamepadlayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The GL view fills the layout declared in activity_pgp.
        mMainLayout.addView(mGLView, params);
        
        // The launcher appears only on a fresh start, not after a configuration restart.
        if (mSavedState == null) showLauncher();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance(){
		SavedState mSavedState = new SavedState();
		// Picked up by getLastNonConfigurationInstance in the next onCreate.
		mSavedState.mBroadcastEngine = mActionEngine.getBroadcastEngine();
		return mSavedState;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		mGLView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The GL view and the sensors resume with the activity, and the system bars are hidden
		// again, because they can reappear while the activity is paused.
		mGLView.onResume();
		mOrientationEngine.onResume();
		hideAndroidUI();
	}
	
	@Override
	public void onPause() {	
		super.onPause();
		
		mGLView.onPause();
		mOrientationEngine.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		mOrientationEngine.onStop();
		
		// A pending advertisement display message is dropped so it does not fire while the
		// activity is stopped.
		mActivityHandler.removeMessages(MSG_DISPLAY_ADVERTISMENTS);
		
		final PGPActivity activity = this;
		
		// The axis list is read here on the UI thread, before the worker thread starts.
		final String[] attitudeControlledAxes = mGLView.getAttitudeControlledAxisList();
		
		new Thread(){

			public void run() {
				try {
					// After 300 ms the activity is checked again. If it is neither finishing nor
					// destroyed, it was only sent to the background, and the reset XML for the
					// attitude-controlled axes is sent unless attitude control is allowed to keep
					// running in the background.
					sleep(300);
					 if (!activity.isFinishing() && !activity.isDestroyed()) {
						
						 if (!OrientationEngine.mEnableAttitudeonBackground) mActionEngine.sendResetXML(attitudeControlledAxes);
					 }
				} catch (Exception e) {
				}
			}
			
		}.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Engines are torn down after the framework's onDestroy. The system UI listener is removed
		// last.
		mActionEngine.onDestroy();
		mOrientationEngine.onDestroy();
		
		unregisterSystemUiVisibility(); 
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus, for example after a dialog closes, re-hides the system bars.
		if (hasFocus) hideAndroidUI();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Every return in this method is false, so the platform menu never appears. On success,
		// the custom menu dialog built here is shown instead.
		CustomMenu customMenu = new CustomMenu(this);
		customMenu.setType(CustomMenu.ICON_TOP);

		// Developer mode uses developer_menu in a 2x2 grid; otherwise main_menu uses 2x3. A menu
		// that fails to build or has no items shows nothing.
		if (mActionEngine.isDeveloperMode()) {
			customMenu.setColumnNum(2, 2);
			if (!customMenu.createMenu(R.menu.developer_menu)) return false;
		} else {
			customMenu.setColumnNum(2, 3);
			if (!customMenu.createMenu(R.menu.main_menu)) return false;
		}
		if (customMenu.getItemNum() <= 0) return false;
		
		CustomMenu.Item menuItem = customMenu.findItemByID(R.id.menu_connect);
		if (menuItem != null) {
			// Not connected offers connect, connected offers disconnect, and any other status disables
			// the item.
			switch (mActionEngine.getStatus()) {
			case BroadcastEngine.NOT_CONNECTED:
				menuItem.setTitle(getString(R.string.n_menu_connect));
				menuItem.setTitleCondensed(getString(R.string.c_menu_connect));
				menuItem.setIcon(R.drawable.icon_connect_white);
				menuItem.setEnabled(true);
				
				break;
			case BroadcastEngine.CONNECTED:
				menuItem.setTitle(getString(R.string.n_menu_disconnect));
				menuItem.setTitleCondensed(getString(R.string.c_menu_disconnect));
				menuItem.setIcon(R.drawable.icon_disconnect_white);
				menuItem.setEnabled(true);
				
				break;
			default:
				menuItem.setEnabled(false);
				
				break;
			}
			
			// In developer mode the connect item is always disabled.
			if (mActionEngine.isDeveloperMode()) menuItem.setEnabled(false);
		}
		
		// Opened before returning false, so the custom dialog replaces the system options menu.
		openCustomMenu(customMenu);
		return false;
	}
	
	private void openCustomMenu(CustomMenu customMenu) {
		// Only one custom menu dialog can be open at a time; a second request is ignored.
		if (CustomMenuDlg.isAlreadyOpened()) return;
		
		new CustomMenuDlg(this, customMenu, -1,  
    			new CustomMenuDlg.OnMenuItemClickListener() {
    				@Override
    				public void menuItemPressed(int menuItemId, int position) {
    					// Maps the pressed item id to its action. Ids not listed here do nothing.
    					switch (menuItemId) {
    					case R.id.menu_skin_list:
    						openSkinListActivity();
    						break;
    					case R.id.menu_settings:
    						openEditPreferences();
    						break;
       					case R.id.menu_calibrate_accelerometer:
       						calibrate();
    						break;
    					case R.id.menu_connect:
    						connect();
    						break;
    					case R.id.menu_save:
    						saveSkinThread();
    						break;
    					case R.id.menu_save_as:
    						saveAsSkin();
    						break;
    					case R.id.menu_developer_mode:
    						if (mActionEngine.isDeveloperMode()) {
    							developerModeOffDlg();
    						} else {
    							developerModeOnDlg();
    						}
    						break;
    					case R.id.menu_exit:
    						finishActivityWithAsk();
    						break;
						}
    				}
    		},
    		new CustomMenuDlg.OnDetachedFromWindow() {
    			@Override
    			public void detachedFromWindow() {
    				// The orientation engine is told when the menu closes, matching the onMenuShow
    				// call after show().
    				mOrientationEngine.onMenuClose();
    			}
    		}).show();
		
		mOrientationEngine.onMenuShow();
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any touch re-hides the system bars if the listener reported them visible, then passes
		// the event to the touch engine for the skin controls.
		if (mIsUIVisible) hideAndroidUI();
		return mTouchEngine.onTouchEvent(ev);
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing at once.
		finishActivityWithAsk();
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case SKIN_LIST_ACTIVITY:
				// Only a RESULT_OK from the skin list is acted on. A cancelled list leaves the
				// current skin set in place.
				if (resultCode == RESULT_OK) {
					Bundle data0 = data.getExtras();
					// Which skin to apply is read from the static item last pressed in
					// SkinListFragment rather than from the result intent. SELECT_SKIN means apply
					// it.
					if (data0.getInt("Action", 0) == SkinDetailFragment.SELECT_SKIN) setNewSkinSet(SkinListFragment.mPressedSkinListItem.mSource, SkinListFragment.mPressedSkinListItem.mPath);
				}
				
				break;
			case EDIT_PREFERENCES_ACTIVITY:
				// Preferences are reloaded whatever the result code. The true flag lets a changed
				// reverse-landscape setting re-request orientation.
				loadPreferences(true);
				if (resultCode == RESULT_OK) {
					Bundle data0 = data.getExtras();
					// The "action" extra picks a follow-up such as backup, restore, reset, about,
					// relaunch or test start/stop, handled by preferenceAction.
					preferenceAction(data0.getInt("action", 0));
				}
				
				break;
			case EDIT_ACTION_ACTIVITY:
				if (resultCode == RESULT_OK) {
					Bundle data0 = data.getExtras();
					// An empty string is passed when the extra is missing, and it is then decoded
					// like any other XML.
					onFinishEditActionActivity(data0.getString("ActionXML", ""));
				}
				break;
			case BLUETOOTH_ACTIVITY:
				onBluetoothActivityResult(requestCode, resultCode, data);
				break;
		}
	}	
    
    private void onBluetoothActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
        	// Enabling Bluetooth leads to a connect only when the action engine recorded
        	// BT_ACTIVITY_CONNECT as the pending action. A refused or cancelled request does
        	// nothing.
        	if (mActionEngine.getBluetoothFinishActivityAction() == BroadcastEngine.BT_ACTIVITY_CONNECT) {
				mActionEngine.connectBluetooth(true);
			}
        }
    }

	/**
	 * LANDSCAPE selects landscape and PORTRAIT portrait; any other value leaves the previous
	 * mScreenOrientation request in place. The reverse flags pick the mirrored variant.
	 */
	public static void setScreenOrientation(Activity activity, int orientation) {
		// Kept so loadPreferences can re-apply the same skin orientation when the reverse setting
		// changes.
		mLastSkinOrientation = orientation;
		
		switch (orientation) {
			case SkinTab.LANDSCAPE:
				if (mUseReverseLandscape) mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				else mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case SkinTab.PORTRAIT:
				if (mUseReversePortrait) mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				else mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
		}
		
		// For an unknown orientation this re-requests the previously stored mScreenOrientation.
		activity.setRequestedOrientation(mScreenOrientation);
		
		final Activity activity2 = activity;
		
		// mScreenRotation is refreshed one second later on a worker thread. Until then it holds
		// the rotation from before the request.
		new Thread(){
			
			public void run() {
				try { sleep(1000); } catch (InterruptedException e) {}
					
				getOrientation(activity2);
			}
				
		}.start();
	}    
    
	
	private void createActivityHandler(){
		// The handler is created on the thread running onCreate, which is the main thread. Every
		// case below therefore runs on the UI thread, even when the message was posted from a
		// worker.
		mActivityHandler = new Handler() {
			public void handleMessage(Message msg) {
				
				try {
					// Messages built by sendMessageDelayed always carry both keys. Other messages
					// fall back to an empty string and 0.
					String s = msg.getData().getString("message", "");
					if (s == null) s = "";
					int i = msg.getData().getInt("int_value0", 0);
					
					switch (msg.what) {
						case MSG_FINISH:
							finishActivityWithAsk();
							break;
						case MSG_OPTIONS_MENU:
							openOptionsMenu(PGPActivity.this);
							break;
						case MSG_VIBRATE:
							vibrate(i);
							break;
						case MSG_PLAY_SOUND:
							playSound(i, s);
							break;
						case MSG_SET_CONNECTION:
							connect();
							break;
						case MSG_TOAST:
							MessageDlg.Toast(PGPActivity.this, s, i);
							break;
						case MSG_TOAST_R:
							// For MSG_TOAST_R the int is a string resource id, not a duration. The
							// toast is always long.
							MessageDlg.Toast(PGPActivity.this, getString(i), Toast.LENGTH_LONG);
							break;
						case MSG_MESSAGE_DLG:
							showMessageDlg(i, s);
							break;
						case MSG_SHOW_PROGRESS_DIALOG:
							showProgressDialog(i, s);
							break;
						case MSG_DISMISS_PROGRESS_DIALOG:
							dismissProgressDialog();
							break;
						case MSG_CALIBRATE_ACCELEROMETER:
							calibrate();
							break;
						case MSG_JUMP_TO:
							jumpTo(s);
							break;
						case MSG_ENABLE_BLUETOOTH:
							openBluetoothSettings();
							break;
						case MSG_SURFACE_CHANGED:
							// The int packs the surface width and height; surfaceChanged unpacks
							// them.
							surfaceChanged(i);
							break;
						case MSG_HIDE_ANDROID_UI:
							hideAndroidUI();
							break;
						case MSG_OPEN_BLETOOTH_PAIRING:
							Intent intentOpenBluetoothSettings = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
							startActivityForResult( intentOpenBluetoothSettings, BLUETOOTH_PAIR_ACTIVITY);
							break;
						case SYSTEM_ATTITUDE_START_STOP:
							mOrientationEngine.attitudeStartStop();
							break;
						case MSG_LINK:
							openLink(s);
							break;
						 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	private void openBluetoothSettings() {
		// Shows the system prompt to turn Bluetooth on. Its answer arrives in onActivityResult
		// under BLUETOOTH_ACTIVITY.
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	    startActivityForResult(enableBtIntent, BLUETOOTH_ACTIVITY);
	}

    private void showProgressDialog(int resStringID, String message) {
    	// An indeterminate dialog. The title comes from a string resource and the body from the
    	// message text.
    	mProgressDialog = ProgressDialog.show(this, getString(resStringID), message, true);
    }
    
    private void dismissProgressDialog() {
    	// Does nothing if no dialog is tracked or it is already hidden. The reference is cleared
    	// only after a dismiss that did not throw.
    	if (mProgressDialog == null) return;
    	if (!mProgressDialog.isShowing()) return;
    	try {
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    	} catch (Exception e) {}
    }
    
	private void connect() {
		// Connections are refused in developer mode; only a toast is shown.
		if (mActionEngine.isDeveloperMode()) {
			MessageDlg.Toast(this, getString(R.string.PGPActivity_DeveloperModeOnConnection), Toast.LENGTH_LONG);
			return;
		}
		
		// Acts as a toggle. NOT_CONNECTED opens the connection dialog, CONNECTED asks before
		// disconnecting, and any other status does nothing.
		switch (mActionEngine.getStatus()) {
		case BroadcastEngine.NOT_CONNECTED:
			connectionDialog();
			break;
		case BroadcastEngine.CONNECTED:
	    	MessageDlg closeQuestionDlg = new MessageDlg(this, mActivityHandler,
	    			new MessageDlg.CancelListener() {
						@Override
						public void cancelPressed() {
						}
	    	        },
	    	        new MessageDlg.OKListener() {
	    	        	@Override
	    	        	public void okPressed(String editText) {
	    	        		mActionEngine.disconnect(true);
	    	        	}
	    	        },
	    	        null);
	    	closeQuestionDlg.setTitle(R.string.mainActivity_CloseConnectionTitle);
	    	closeQuestionDlg.setMessage(R.string.mainActivity_CloseConnectionText);
	    	// Attitude control is stopped while this question is open.
	    	closeQuestionDlg.setStopAttitude(true);
	    	closeQuestionDlg.show();
	    	
			break;
		}
		
	}
	
	private void finishActivityWithAsk() {
    	MessageDlg closeQuestionDlg = new MessageDlg(this, mActivityHandler,
    			new MessageDlg.CancelListener() {
					@Override
					public void cancelPressed() {
					}
    	        },
    	        new MessageDlg.OKListener() {
    	        	@Override
    	        	public void okPressed(String editText) {
    	        		// Finishing happens only after OK. Cancel leaves the activity running.
    	        		finishActivity();
    	        	}
    	        },
    	        null);
    	closeQuestionDlg.setTitle(R.string.dialogs_CloseApplication);
    	closeQuestionDlg.setMessage(R.string.dialogs_AreYouSure);
    	closeQuestionDlg.setStopAttitude(true);
    	closeQuestionDlg.show();
	}

	private void finishActivity() {
		// Disconnects and drops the sensor listeners before finish(), so neither the link nor the
		// sensors outlive the closing activity.
		mActionEngine.disconnect(true);
		mOrientationEngine.unregisterListeners();
		
        finish();
	}
		
	static boolean sendMessage(Handler handler, int message_id, int i, String s) {
		// Posts immediately, since a delay of 0 takes the sendMessage branch below.
		return sendMessageDelayed(handler, message_id, i, s, 0);
	}
	
	/**
	 * Returns false for a null handler or when building or posting throws, and true once the
	 * message is queued. Any delay of 0 or less posts immediately; a positive delay is in
	 * milliseconds.
	 */
	static boolean sendMessageDelayed(Handler handler, int message_id, int i, String s, long delay) {
		if (handler == null) return false;
		
        try {
        	Message handlerMessage = handler.obtainMessage();
        	handlerMessage.what = message_id;
        	Bundle b = new Bundle();
        	b.putInt("int_value0", i);
        	b.putString("message", s);
        	handlerMessage.setData(b);
        	
        	if (delay <= 0) handler.sendMessage(handlerMessage);
        	else handler.sendMessageDelayed(handlerMessage, delay);
        	
        	return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static void openOptionsMenu(Activity activity) {
		Configuration config = activity.getResources().getConfiguration(); 
		 
		// For screens whose size bits are above LARGE, the configuration reports LARGE only while
		// openOptionsMenu runs, then the original screenLayout is restored. Smaller screens open
		// the menu unchanged.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) { 
			int originalScreenLayout = config.screenLayout; 
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE; 
			activity.openOptionsMenu(); 
			config.screenLayout = originalScreenLayout; 
		} else {
			activity.openOptionsMenu();
		}
	}
	
	/**
	 * Vibrate to touch feedback
	 * @param duration is vibration time in milliseconds
	 */
	@SuppressWarnings("deprecation")
	private void vibrate(int duration) {
	    // A missing vibrator service or any error means no vibration; nothing is reported.
	    try { 
    		Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	    	if (v != null){
                v.vibrate(duration);
            }
        } catch (Exception e) {
        	
        }; 
	}
	
	private void playSound(final int soundSource, final String s) {
		// Case-insensitive match anywhere in the string. The bundled click goes through
		// playSystemSound, so it also obeys the click preference.
		if (s.toLowerCase().contains("@button_click.wav")) {
			playSystemSound(this, R.raw.button_click);
		} else {
		
			// Each sound gets its own thread and its own MediaPlayer, so sounds can overlap.
			new Thread(){
				public void run() {
					try {
						MediaPlayer player = new MediaPlayer();
						// The player is released once the sound has played.
						player.setOnCompletionListener(MediaPlayer::release);
						// SOURCE_ASSETS names an asset file; any other value treats the string as a
						// file path or URI for MediaPlayer.
						switch (soundSource){
							case SkinTab.SOURCE_ASSETS:
								// For assets the string is an asset file name. Offset and length
								// are needed because the asset may sit inside the package file.
								AssetFileDescriptor assetFileDescriptor = getAssets().openFd(s);
								player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
								assetFileDescriptor.close();
								player.prepare();
								player.start();
								break;
							default:
								player.setDataSource(s);
								player.prepare();
								player.start();
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
    /**
     * Reads one boolean from the default shared preferences, returning defaultValue when the key
     * is absent.
     */
    private static boolean isSystemSoundEnabled(Context context, String preferenceKey, boolean defaultValue) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean(preferenceKey, defaultValue);
    }
   
	public static void playSystemSound(Context context, final int soundResID) {
		// Negative ids are ignored. The click sound plays only when "enabled_button_click" is
		// true, which defaults to false; every other resource plays unconditionally.
		if (soundResID < 0) return;
		if (soundResID == R.raw.button_click) {
			if (!isSystemSoundEnabled(context, "enabled_button_click", false)) return;
		}

		new Thread()
		{
			public void run()
			{
				try {
					// MediaPlayer.create returns null when the resource cannot be prepared. The
					// resulting exception is caught and printed below.
					MediaPlayer player = MediaPlayer.create(context, soundResID);
					// The player is released once the sound has played.
					player.setOnCompletionListener(MediaPlayer::release);
					player.start();
				} catch (Exception e)
				{
					e.printStackTrace();
				} 
			}
		}.start();
		
	}
	
	private void connectionDialog() {
		mActionEngine.connectionDialog();
	}
	
	/**
	 * A message box with only a cancel button. The title is a string resource and the body is free
	 * text.
	 */
	private void showMessageDlg(int title_id, String message) {
		MessageDlg dlg = new MessageDlg(this, mActivityHandler,
    			new MessageDlg.CancelListener() {
					@Override
					public void cancelPressed() {
					}
    	        },
    	        null, 
    	        null);
		dlg.setTitle(getString(title_id));
		dlg.setMessage(message);
		dlg.show();
	}

	/**
	 * jump to skin from message string, only while no pointer is touching the screen
	 */
	private void jumpTo(String message) {
		// Jump requests are ignored while any pointer is down, so the skin is not swapped under a
		// finger.
		if (mTouchEngine.getTouchedPointersNum() != 0) return;
		mGLView.jumpTo(message);
	}
	
	/**
	 * Calibration runs only after OK.
	 */
	private void calibrate() {
		MessageDlg calibrateQuestionDlg = new MessageDlg(this, mActivityHandler,
    			new MessageDlg.CancelListener() {
					@Override
					public void cancelPressed() {
					}
    	        },
    	        new MessageDlg.OKListener() {
    	        	@Override
    	        	public void okPressed(String editText) {
    	        		mOrientationEngine.calibrate();
    	        	}
    	        },
    	        null);
		calibrateQuestionDlg.setTitle(R.string.PGPActivity_Calibrate);
		calibrateQuestionDlg.setMessage(R.string.PGPActivity_CalibrateQuestion);
		calibrateQuestionDlg.show();		
	}
	
	private void openSkinListActivity(){
		Intent intent = new Intent(this, SkinListActivity.class);
		startActivityForResult(intent, SKIN_LIST_ACTIVITY);
	}
	
	private void setNewSkinSet(int source, String path) {
		// commit() writes synchronously, so reloadSkinSet reads the new source and path.
		// saveSkinAsThread also calls this from its worker thread.
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();

		prefEditor.putInt("skinSetSource", source);
		prefEditor.putString("skinSetPath", path);
		prefEditor.commit();
	
		mGLView.reloadSkinSet();
	}

	private void openEditPreferences() {
		Intent intent = new Intent(this, EditPreferencesActivity.class);
		startActivityForResult(intent, EDIT_PREFERENCES_ACTIVITY);
	}
	
	/**
	 * Static so that the static orientation helpers can read them. loadPreferences sets
	 * mUseReverseLandscape from "useReverseLandscape".
	 */
	private static boolean mUseReverseLandscape = false;
	private static boolean mUseReversePortrait = false;

	/**
	 * Skin orientation passed to the last setScreenOrientation call, or 0 if none yet.
	 */
	private static int mLastSkinOrientation = 0;
	
	private void loadPreferences(boolean showRelaunchDlg) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The old value is kept to detect a change. Example: it was false, the preference is now
		// true, so with showRelaunchDlg set the orientation is requested again, and LANDSCAPE
		// becomes REVERSE_LANDSCAPE.
		boolean rotChanged = mUseReverseLandscape;
	
		mUseReverseLandscape = prefs.getBoolean("useReverseLandscape", false);
		
		mEnableHideAndroidUI = prefs.getBoolean("fullScreen", true);
		
		if (showRelaunchDlg) if (rotChanged != mUseReverseLandscape) setScreenOrientation(this, mLastSkinOrientation);
		
		// Null during the first call from onCreate, because the engine is built afterwards.
		if (mOrientationEngine != null) mOrientationEngine.loadPreferences();

		// Attitude control and the action engine read their own static settings from the same
		// preferences.
		AttitudeControl.loadPreferences(prefs);
		
		ActionEngine.loadPreferences(prefs);  
		
		// Re-applies the language in case it was changed in settings.
		setScreen(this);
	}
	
	private void preferenceAction(int action){
		
		switch (action) {
			case EditPreferencesActivity.BACKUP_PREFERENCES: exportAllPreferences(); break;
			case EditPreferencesActivity.RESTORE_PREFERENCES: importAllPreferences(); break;
			case EditPreferencesActivity.RESET_PREFERENCES: resetPreferences(); break;
			case EditPreferencesActivity.ABOUT_DLG: aboutDlg(); break;
			case EditPreferencesActivity.RELAUNCH:
				MessageDlg.Toast(this, getString(R.string.PGPActivity_Relaunching), Toast.LENGTH_LONG);
				// restartActivity exits the process, so the toast is shown just before the
				// relaunch.
				restartActivity(this);
				break;
			case EditPreferencesActivity.START_STOP_TESTING:
				mActionEngine.startStopTesting();
				break;
		}
	}
	
	private void exportAllPreferences(String sFolder, String name, boolean displayMessage) {
		// An empty name becomes "pgpad.prefs", and a name without the suffix gets ".prefs"
		// appended. For example "backup" becomes "backup.prefs", and "x.prefs" is left unchanged.
		if (name.isEmpty()) name = "pgpad.prefs";
		if (!name.endsWith(".prefs")) name += ".prefs";
		
		ObjectOutputStream output = null;
		boolean exportOk = true;
		try {
		    output = new ObjectOutputStream(new FileOutputStream(sFolder + "/" + name));
		    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		    // The whole preference map from getAll() is written with Java serialization as one
		    // object.
		    output.writeObject(pref.getAll());
		} catch (FileNotFoundException e) {
			exportOk = false;
			e.printStackTrace();
			if (displayMessage) MessageDlg.Toast(this, getString(R.string.PGPActivity_FileExportError), Toast.LENGTH_LONG);
		} catch (IOException ex) {
			exportOk = false;
			if (displayMessage) MessageDlg.Toast(this, getString(R.string.PGPActivity_FileExportError), Toast.LENGTH_LONG);
			ex.printStackTrace();
		} finally {
		    // The success toast is shown only when no exception was caught above, and only after a
		    // flush and close that did not throw.
		    try {
		        if (output != null) {
		            output.flush();
		            output.close();
		        }
		        if (displayMessage && exportOk) MessageDlg.Toast(this, getString(R.string.PGPActivity_PreferenceBackupOK), Toast.LENGTH_LONG);
		    } catch (IOException ex) {
		    	ex.printStackTrace();
		    	if (displayMessage) MessageDlg.Toast(this, getString(R.string.PGPActivity_FileExportError), Toast.LENGTH_LONG);
		    }
		}
	}
	
	private void exportAllPreferences() {
		MessageDlg dlg = new MessageDlg(this, mActivityHandler,
		        new MessageDlg.CancelListener() {
					@Override
					public void cancelPressed() {
					}
                },
		        new MessageDlg.OKListener() {
		            @Override
		            public void okPressed(String editText) {
		            	// The file name typed in the dialog goes to the export, always into the
		            	// external data folder.
		            	exportAllPreferences(Folders.getExternalDataFolder(), editText, true);
		            }
		        },
		        null);
		
		dlg.setTitle(R.string.PGPActivity_ExportPrefsTitle);
		dlg.setEdit("pgpad.prefs");
		dlg.setEditHint("pgpad.prefs");
		dlg.setMessage(
				getString(R.string.PGPActivity_ExportPrefsExportFolder) + "\n" + 
				Folders.getExternalDataFolder() + "\n\n" + 
				getString(R.string.PGPActivity_ExportPrefsFileName));
		dlg.show();
	}	
	
	private void importAllPreferences() {
		// Only files ending in ".prefs" are offered. A null list means no folder listing was
		// available, and a toast names the folder instead.
		final String[] prefsList = Folders.GetFileList(Folders.getExternalDataFolder(), ".prefs");
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if (prefsList == null) {
			MessageDlg.Toast(this, 
					getString(R.string.PGPActivity_PreferenceFileNotFound) + " " + Folders.getExternalDataFolder(),
					Toast.LENGTH_LONG);
			return;
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getString(R.string.dialogs_SelectFile));
	    builder.setItems(prefsList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// The chosen file name is looked up by the row index the dialog reports.
            	importAllPreferences(prefsList[which], prefs);
            }
	    });
	    builder.create().show();
	}
	
	private boolean importAllPreferences(String prefsName, SharedPreferences prefs) {
		ObjectInputStream input = null;
		boolean result = true;
	
        try {
        	// The input stream resolves only the class names in PREFERENCE_VALUE_CLASSES. Any
        	// other class aborts the read with an IOException.
        	input = openPreferencesInput(new FileInputStream(Folders.getExternalDataFolder() + "/" + prefsName));
        	SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // The map is applied on top of the current preferences without clearing them first, so
            // keys missing from the file keep their present values.
            Map<?, ?> entries = (Map<?, ?>) input.readObject();
            for (Map.Entry<?, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = (String) entry.getKey();

                // Only Boolean, Float, Integer, Long and String values are written back. Entries
                // of any other type are skipped.
                if (v instanceof Boolean) prefEdit.putBoolean(key, ((Boolean) v).booleanValue());
                else if (v instanceof Float) prefEdit.putFloat(key, ((Float) v).floatValue());
                else if (v instanceof Integer) prefEdit.putInt(key, ((Integer) v).intValue());
                else if (v instanceof Long) prefEdit.putLong(key, ((Long) v).longValue());
                else if (v instanceof String) prefEdit.putString(key, ((String) v));
            }
            prefEdit.commit();
            
            MessageDlg.Toast(this, getString(R.string.PGPActivity_ImportPrefsOK), Toast.LENGTH_LONG);
            // On success the process restarts here and exits, so the return below is reached only
            // after a failure.
            restartActivity(this);
            
        } catch (FileNotFoundException e) {
        	MessageDlg.Toast(this, getString(R.string.dialogs_FileReadError), Toast.LENGTH_LONG);
        	e.printStackTrace();
        	result = false;
        } catch (IOException ex) {
       	    MessageDlg.Toast(this, getString(R.string.dialogs_FileReadError), Toast.LENGTH_LONG);
            ex.printStackTrace();
            result = false;
        } catch (ClassNotFoundException ex2) {
       		MessageDlg.Toast(this, getString(R.string.dialogs_FileReadError), Toast.LENGTH_LONG);
       		ex2.printStackTrace();
       		result = false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
	       		MessageDlg.Toast(this, getString(R.string.dialogs_FileReadError), Toast.LENGTH_LONG);
	       		ex.printStackTrace();
            }
        }
        
        // False after any read error, each of which has already shown a read-error toast.
        return result;
	}
	
	/**
	 * Exact class names accepted during deserialization; the check compares whole names, not
	 * packages.
	 */
	private static final List<String> PREFERENCE_VALUE_CLASSES = Arrays.asList(
			"java.util.HashMap", "java.util.HashSet", "java.lang.String", "java.lang.Boolean",
			"java.lang.Number", "java.lang.Float", "java.lang.Integer", "java.lang.Long");

	private static ObjectInputStream openPreferencesInput(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// resolveClass runs for each class description in the stream. A name outside the
				// list throws InvalidClassException, which importAllPreferences handles in its
				// IOException branch.
				if (!PREFERENCE_VALUE_CLASSES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in preferences file");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	private void resetPreferences(){
		MessageDlg dlg = new MessageDlg(this, mActivityHandler,
		        new MessageDlg.CancelListener() {
					@Override
					public void cancelPressed() {
					}
                },
		        new MessageDlg.OKListener() {
		            @Override
		            public void okPressed(String editText) {
		            	// The reset happens only after OK.
		            	resetAllPreferences();
		            }
		        },
		        null);
		dlg.setTitle(R.string.PGPActivity_ResetPrefsCaption);
		dlg.setMessage(R.string.PGPActivity_ResetPrefsText);
		dlg.show();
	}
	
	private void resetAllPreferences(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Removes every key, so each setting falls back to the default used where it is read.
        prefsEditor.clear();
        prefsEditor.commit();
        
        MessageDlg.Toast(this, getString(R.string.PGPActivity_ResrtToFactoryOK), Toast.LENGTH_LONG);
        restartActivity(this);
	}
	
	private static void restartActivity(Context context) {
		// Starts the package's launch activity as a fresh task, then ends this process with status
		// 0, so static state is rebuilt from scratch.
		context.startActivity(Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent()));
		Runtime.getRuntime().exit(0);
	}
	
	@SuppressWarnings("deprecation")
	private static void getOrientation(Activity activity) {
		// Stores the current display rotation in the static mScreenRotation.
		mScreenRotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}

	private void developerModeOnDlg(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        int loadedSkinSource = prefs.getInt("loadedSkinSource", -1);
        String loadedSkinPath = prefs.getString("loadedSkinPath", "");
        int skinSetSource = prefs.getInt("skinSetSource", 0);
        String skinSetPath = prefs.getString("skinSetPath", "Welcome");
        
        // Developer mode is offered only when the loaded skin matches the selected skin set: same
        // source and the same path ignoring case. The defaults -1 and 0 differ, so a skin with no
        // recorded load never matches.
        if ((loadedSkinSource == skinSetSource) && (loadedSkinPath.equalsIgnoreCase(skinSetPath))) { 
			MessageDlg developerModeOnDlg = new MessageDlg(this, mActivityHandler,
	    			new MessageDlg.CancelListener() {
						@Override
						public void cancelPressed() {
						}
	    	        },
	    	        new MessageDlg.OKListener() {
	    	        	@Override
	    	        	public void okPressed(String editText) {
	    	        		developerModeOn();
	    	        	}
				},null);
			developerModeOnDlg.setTitle(R.string.PGPActivity_DeveloperModeOnTitle);
			developerModeOnDlg.setMessage(R.string.PGPActivity_DeveloperModeOnText);
			developerModeOnDlg.show();
        } else {
        	// The mismatch is reported through the handler as a long toast.
        	sendMessage(mActivityHandler, MSG_TOAST, Toast.LENGTH_LONG, getString(R.string.PGPActivity_ErrorWhenReadingSkin));
        }
	}
	
	private void developerModeOffDlg(){
		MessageDlg developerModeOffDlg = new MessageDlg(this, mActivityHandler,
    			new MessageDlg.CancelListener() {
					@Override
					public void cancelPressed() {
					}
    	        },
    	        new MessageDlg.OKListener() {
    	        	@Override
    	        	public void okPressed(String editText) {
    	        		developerModeOff();
    	        	}
    	        },null);
		developerModeOffDlg.setTitle(R.string.PGPActivity_DeveloperModeOffTitle);
		developerModeOffDlg.setMessage(R.string.PGPActivity_DeveloperModeOffText);
		developerModeOffDlg.show();
	}
	
	private void developerModeOff(){
		mActionEngine.setDeveloperMode(false);
	}
	
	private void developerModeOn(){
		// Disconnects first so no live connection stays open during developer mode.
		mActionEngine.disconnect(true);		
		mActionEngine.setDeveloperMode(true);
	}
	
	/**
	 * The polygon opened for editing. It stays set between startEditActionActivity and
	 * onFinishEditActionActivity.
	 */
	private ObjectPolygon mEditedPolygon = null;
	
	public void startEditActionActivity(ObjectPolygon openedPolygon){
		XMLEncode xmlEncode = new XMLEncode(this, this);
		
		// The polygon is passed to the editor as XML text in the "ActionXML" extra.
		String actionXML = xmlEncode.getPolygonXML(openedPolygon);
		mEditedPolygon = openedPolygon;
		
		Intent intent = new Intent(this, EditActionActivity.class);

		intent.putExtra("ActionXML", actionXML);
		startActivityForResult(intent, EDIT_ACTION_ACTIVITY);
	}

	public void onFinishEditActionActivity(String actionXML) {
		ObjectPolygon openViewedPolygon = new ObjectPolygon(this, null);
		XMLDecode xmlDecode = new XMLDecode();
		// The returned XML is decoded into a fresh polygon. Only the action, attitude control,
		// visibility and clickable fields are copied onto the kept polygon; its other fields are
		// left unchanged.
		if (xmlDecode.decodeSinglePolygon(actionXML, openViewedPolygon)){
			// copy the edited properties into the polygon being edited
			mEditedPolygon.mAction = openViewedPolygon.mAction;
			mEditedPolygon.mAttitudeControl = openViewedPolygon.mAttitudeControl;
			mEditedPolygon.mVisibility = openViewedPolygon.mVisibility;
			mEditedPolygon.mClickable = openViewedPolygon.mClickable;
			
			mGLView.updateActiveSkinTab();
		} else {
			// A parse failure leaves the edited polygon untouched and shows a long toast.
			sendMessage(mActivityHandler, 
						MSG_TOAST, 
						Toast.LENGTH_LONG, 
						getString(R.string.EditActionActivity_ParseError));
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void fixCurrentOrientation(Activity activity) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Locks the orientation to the current screen shape. Width below height gives portrait
			// and anything else gives landscape, so a square display counts as landscape; the
			// reverse flags pick the mirrored variant.
			if (dm.widthPixels < dm.heightPixels){
				if (mUseReversePortrait) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				else activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				if (mUseReverseLandscape) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				else activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} catch (Exception e){
			e.printStackTrace();
			return;
		}
	}
	
	private void saveSkinThread() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The target is the selected skin set, with source default 0 and path default empty.
		final int source = prefs.getInt("skinSetSource", 0);
		final String path = prefs.getString("skinSetPath", "");
		
		// SOURCE_ASSETS is the bundled asset skin, which cannot be written.
		if (source == SkinTab.SOURCE_ASSETS) {
			MessageDlg.Toast(this, 
					getString(R.string.PGPActivity_OriginalSkinCannotBeChanged), 
					Toast.LENGTH_LONG);
			return;
		}
		
		if (path.isEmpty()) { 
			MessageDlg.Toast(this, 
					getString(R.string.PGPActivity_ErrorWhenReadingSkin), 
					Toast.LENGTH_LONG);
			return;
		}
		
		mProgressDialog = ProgressDialog.show(this, 
				getString(R.string.PGPActivity_SavingSkinList), 
				getString(R.string.dialogs_PleaseWait), true);
		
    	// The XML is written on a worker thread. The progress dialog is dismissed through the
    	// handler whether or not the save worked.
    	new Thread() {

    		public void run() {
    			// Same source and path for reading and writing, and no new header, so skins.xml is
    			// rewritten in place with the current skin list.
    			if (!saveSkinXML(source, path, path, null))
    				sendMessage(mActivityHandler, MSG_TOAST, Toast.LENGTH_LONG, getString(R.string.PGPActivity_FileExportError));
    			sendMessage(mActivityHandler, MSG_DISMISS_PROGRESS_DIALOG, 0, "");
    		}
    	}.start();
	}
	
	/**
	 * Returns false when skins.xml could not be written.
	 */
	private boolean saveSkinXML(int source, String orginalPath, String newPath, SkinHeader newSkinHeaderFor) {
		// skins.xml is read from the original location, which may be the bundled assets, and the
		// output goes to newPath.
		InputStream inS = Skins.getInputStream(this, source, orginalPath, "skins.xml");
		if (inS == null) return false;
		
		OutputStream outS = null;
		try {
			// The new XML is written to a temporary file first. It replaces skins.xml only when
			// the copy succeeds, with the previous file kept as skins.xml.old.
			outS = new FileOutputStream(newPath + "/skins_temp.xml");
		
			XMLCopy xmlc = new XMLCopy();
			// With mRewriteActions set, XMLCopy writes the actions from the active skin list
			// instead of copying the old ones.
			xmlc.mRewriteActions = true;
		
			// A non-null header is passed when saving under a new header; a null one keeps the
			// existing header.
			boolean result = xmlc.copy(inS, outS, mGLView.getActiveSkinList(), newSkinHeaderFor);

			outS.close();
			inS.close();
		
			if (result) {
				// The previous skins.xml becomes skins.xml.old, then the temporary file takes the
				// name skins.xml. The method's result is the result of that second rename.
				File oldSkinXML = new File(newPath + "/skins.xml");
				if (oldSkinXML.exists()) oldSkinXML.renameTo(new File(newPath + "/skins.xml.old"));
				File newSkins_temp = new File(newPath + "/skins_temp.xml");
				return newSkins_temp.renameTo(new File(newPath + "/skins.xml"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The streams are closed on a failure too.
			try { inS.close(); if (outS != null) outS.close(); } catch (IOException e2) {}
		}
		// Reached when XMLCopy reports failure or an IOException is caught.
		return false;
	}
	
	private void saveAsSkin(){
		// The dialog starts from the active skin's header. OK hands back the new header for
		// saving.
		new SkinSaveAsDlg(this, mGLView.getActiveSkinHeader(), SkinSaveAsDlg.SAVE_AS, new SkinSaveAsDlg.OnOKPressedListener(){
			@Override
			public void okPressed(final SkinHeader newSkinHeader) {
				saveSkinAsThread(newSkinHeader);
			}
	
		}).show();

	}
	
	private void saveSkinAsThread(final SkinHeader newSkinHeader) {
		
		// The progress dialog is shown on the UI thread before the worker starts. Every exit path
		// of the worker sends MSG_DISMISS_PROGRESS_DIALOG.
		mProgressDialog = ProgressDialog.show(this, getString(R.string.PGPActivity_SavingSkinList), getString(R.string.dialogs_PleaseWait), true);
			
		new Thread() {
			
			public void run() {
				
				// First you need to get skin data
				final SkinHeader orginalSkinHeader = mGLView.getActiveSkinHeader();
				
				// 1. Same skin: only rewrite skins.xml, otherwise copy all files to new folder
				boolean saved = true;
				// Saving to the same source and path, ignoring case, rewrites only skins.xml. Any
				// other target gets a full copy first.
				if ((orginalSkinHeader.mSource == newSkinHeader.mSource) && (orginalSkinHeader.mPath.equalsIgnoreCase(newSkinHeader.mPath))){
					saved = saveSkinXML(orginalSkinHeader.mSource, orginalSkinHeader.mPath, newSkinHeader.mPath, newSkinHeader);
				} else {
					File newFolder = new File(newSkinHeader.mPath);
					// First if folder exists, the has to be deleted...
					if (newFolder.exists()) {
						// An existing target folder is deleted completely. A failed delete stops
						// the save with a toast.
						boolean result = Folders.deleteRecursive(newFolder);
						if (!result) {
							sendMessage(mActivityHandler, MSG_TOAST, Toast.LENGTH_LONG, 
									getString(R.string.SkinSaveAsDlg_DeleteError));
							sendMessage(mActivityHandler, MSG_DISMISS_PROGRESS_DIALOG, 0, "");
							return;
						}
					}
					
					// mkdirs must report success, which it does only when it created the folder.
					boolean folderCreateOk = newFolder.mkdirs();
					if (!folderCreateOk) {
						sendMessage(mActivityHandler, MSG_TOAST, Toast.LENGTH_LONG, 
								getString(R.string.SkinSaveAsDlg_CreateFolderError));
						sendMessage(mActivityHandler, MSG_DISMISS_PROGRESS_DIALOG, 0, "");
						return;
					}
					boolean copyResult = true;
					// Files come from the folder on storage, or from the bundled assets for an
					// asset skin, and are copied into the new folder.
					if (orginalSkinHeader.mSource != SkinTab.SOURCE_ASSETS) {
						// save / copy all items from SD Card
						copyResult = Folders.copyAllFilesFromFolder(orginalSkinHeader.mPath, newSkinHeader.mPath, false);
					} else {
						// save / copy all items from Internal Assets Bundle
						copyResult = Folders.copyAllFilesFromAssets(PGPActivity.this, orginalSkinHeader.mPath, newSkinHeader.mPath, false);
					}
					
					if (!copyResult) {
						sendMessage(mActivityHandler, MSG_TOAST, Toast.LENGTH_LONG, 
								getString(R.string.SkinSaveAsDlg_CopyingError));
						sendMessage(mActivityHandler, MSG_DISMISS_PROGRESS_DIALOG, 0, "");
						return;
					}
	
					// 2. save / copy skins.xml too
					saved = saveSkinXML(orginalSkinHeader.mSource, orginalSkinHeader.mPath, newSkinHeader.mPath, newSkinHeader);
				}
				
				// A skin that was not saved is not selected.
				if (!saved) {
					sendMessage(mActivityHandler, MSG_TOAST, Toast.LENGTH_LONG, getString(R.string.PGPActivity_FileExportError));
					sendMessage(mActivityHandler, MSG_DISMISS_PROGRESS_DIALOG, 0, "");
					return;
				}
				
				// 3. select the saved skin set
				
	    		setNewSkinSet(newSkinHeader.mSource, newSkinHeader.mPath);
	    		
				sendMessage(mActivityHandler, MSG_DISMISS_PROGRESS_DIALOG, 0, "");
			}
		}.start();
	}	
	
	private void aboutDlg() {
		AboutDlg dlg = new AboutDlg(this, mActionEngine);
		dlg.show();
	}
	
    private boolean mIsUIVisible = true;
	
	private void hideAndroidUI(){
		// mIsUIVisible is cleared only when the flags were applied. With full screen disabled it
		// keeps its value.
		if (hideAndroidUI(getWindow().getDecorView())) mIsUIVisible = false;
	}
	
	@SuppressLint("NewApi") 
	public static boolean hideAndroidUI(View view) {
		if (!mEnableHideAndroidUI) return false;
		try {
			// Hides the status and navigation bars in sticky immersive mode, while the layout
			// flags keep the content sized as if the bars were present.
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} catch (Exception  e) { 
			e.printStackTrace();
			return false;
		}	
		return true;
	}	
	
	public static boolean enableHideAndroidUI() {
		return mEnableHideAndroidUI;
	}
	
	@SuppressLint("InlinedApi") 
	private void registerSystemUiVisibility() {
		// Tracks whether the system bars are showing. A missing FULLSCREEN flag means they are
		// visible, which makes the next touch hide them again.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) mIsUIVisible = true;
                else mIsUIVisible = false;
            }

        });    
		
	}
	
	private void unregisterSystemUiVisibility() {
		// Clears the listener set in registerSystemUiVisibility, so the decor view no longer holds
		// a reference to this activity.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
	}
	
	private void surfaceChanged(int surfaceDimensions) {
 		// The low 16 bits hold the width and the rest the height. Example: 1920 + 1080 * 65536 =
 		// 70780800 gives 70780800 % 65536 = 1920 and 70780800 / 65536 = 1080.
 		int surfaceWidth = surfaceDimensions % 0x010000;
		int surfaceHeight = surfaceDimensions / 0x010000;
		mTouchEngine.setDimensions(surfaceWidth, surfaceHeight);
	}
	
	private void openLink(String uriString) {
		Intent browserIntent;
		try {
			 // Opens the URI in whatever app handles ACTION_VIEW. A bad URI or a missing handler
			 // is only printed.
			 browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
			 startActivity(browserIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	private void showLauncher() {
		// The launcher is not started again if it is already on screen.
		if (LauncherActivity.isAlreadyDisplayed()) return;
		Intent launcher = new Intent(PGPActivity.this, LauncherActivity.class);
		startActivityForResult(launcher, LAUNCHER_ACTIVITY);
	}

	public static void setScreen(Activity activity){
		setLanguage(activity);
	}
	
	private static void setLanguage(Activity activity) {
	    try {
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	        // The preference is stored as a string. Keys 1 to 10 map to the codes below; 0, the
	        // default, and any other number keep the system language, and a non-numeric value is
	        // caught and printed.
	        int languageKey = Integer.parseInt(prefs.getString("languageSelect", "0"));
	        String langCode = "";
	        
	        switch (languageKey) {
		        case 2:
		        	langCode = "en";
		        	break;
		        case 3:
		        	langCode = "fr";
		        	break;
		        case 4:
		        	langCode = "de";
		        	break;
		        case 5:
		        	langCode = "it";
		        	break;
		        case 6:
		        	langCode = "ru";
		        	break;
		        case 7:
		        	langCode = "es";
		        	break;
		        case 1:
		        	langCode = "cs";
		        	break;
		        case 8:
		        	langCode = "pl";
		        	break;
		        case 9:
		        	langCode = "pt";
		        	break;
		        case 10:
		        	langCode = "lt";
		        	break;
	        }
	        if (langCode.length() == 0) return;
	        
        	final Locale locale = new Locale (langCode);
        	// Changes the JVM default locale as well as the resource configuration, so both
        	// formatted text and string resources use the chosen language.
        	Locale.setDefault(locale);
			Configuration conf = new Configuration();
			conf.locale = locale;
			activity.getResources().updateConfiguration(conf, null);
   
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	}

	/**
	 * Time of the previous displayTimDiff call, from elapsedRealtime.
	 */
	private static long oldTime = 0;
	
	public static void displayTimDiff(){
		// Logs the milliseconds since the last call. The first call measures from boot, because
		// oldTime starts at 0.
		long newTime = SystemClock.elapsedRealtime();
		Log.d(PGPActivity.DEBUG_TAG_ALWAYS, "Time diff = " + (newTime - oldTime));
		oldTime = newTime;
	}
}
