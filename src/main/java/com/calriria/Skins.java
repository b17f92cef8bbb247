/*
 * Loads a set of skin tabs from assets, the app data folder or external storage, keeps the active
 * tab and switches between tabs by name. A failed load falls back to the Welcome set in assets,
 * and the loaded source and path are stored in shared preferences. Tab switches run on the
 * caller's thread under the old tab's lock, while onDrawFrame runs on the GL thread and draws the
 * active tab. The textures of a replaced tab are queued in mTexturesToDelete and freed by the GL
 * thread on its next frame. Errors reach the user as toast messages sent to the main handler.
 */
package com.calriria;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class Skins {
	
	public static final String MAIN_WINDOW_FOLDER_NAME = "Welcome";
	public static final String DEFAULT_SKIN_FILE_NAME = "skins.xml";
	public static final String TEMPORARY_SKIN_FILE_NAME = "skins_temp.xml";
	
	public static final String KEY_LOADED_SKIN_SOUCE = "loadedSkinSource";
	public static final String KEY_LOADED_SKIN_PATH = "loadedSkinPath";
	
	public static final String SKIN_SET_SOURCE = "skinSetSource";
	public static final String SKIN_SET_PATH = "skinSetPath";
	
	public static final GLColor DEFAULT_BACKGROUND_COLOR = new GLColor(0.f, 0.f, 0.f, 1.0f );
	
	// message code for showing a toast
	private static final int MSG_SHOW_TOAST = 5;
	
	/**
	 * Set once a tab has been made active; until then drawing is skipped and the default
	 * background color is reported.
	 */
	private boolean mIsReady = false;
	private Context mMainContext = null;
	private PGPActivity mMainActivity = null;
	private Handler mMainHandler = null;
	private TouchEngine mTouchEngine = null;
	private ActionEngine mActionEngine = null;
	private OrientationEngine mOrientationEngine = null;

    private SkinTab mMainWindow = null; 
    private SkinTab mActiveTab = null;
	/**
	 * Texture ids waiting to be freed on the GL thread; access is guarded by the lock on this
	 * object.
	 */
	private int[] mTexturesToDelete = null;
	
	private SkinHeader mSkinHeader = new SkinHeader();
	private ArrayList<SkinTab> mTabList = new ArrayList<SkinTab>();

	/**
	 * Track the last set that loaded with at least one tab; a failed load leaves the previous
	 * values, which are then saved again.
	 */
	private int mLoadedSkinSource = SkinTab.SOURCE_ASSETS;
	private String mLoadedSkinPath = "";
	
	
	public Skins(Context context, PGPActivity pgpActivity, TouchEngine touchEngine, ActionEngine actionEngine, OrientationEngine orientationEngine, Handler mainHandler) {
		mMainContext = context;
		mMainActivity = pgpActivity;
		mMainHandler = mainHandler;
		mTouchEngine = touchEngine;
		mActionEngine = actionEngine;
		mOrientationEngine = orientationEngine;
	}
	
	public void onSurfaceCreated(GL10 gl) {
		if ( mActiveTab != null ) {
			mActiveTab.onSurfaceCreated(gl);
		}
	}
	
	/**
	 * The set to load comes from preferences and defaults to the Welcome folder in assets.
	 */
	public void reloadAll() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mMainContext);
		loadSkinSet(sp.getInt(SKIN_SET_SOURCE, SkinTab.SOURCE_ASSETS), 
				sp.getString(SKIN_SET_PATH, MAIN_WINDOW_FOLDER_NAME));
		
		if ( mActiveTab != null ) {
			mActiveTab.reloadAll();
		}
	}
	
	/**
	 * Pending deletions come first, so textures of an old tab are freed before the new one draws.
	 */
	public void onDrawFrame(GL10 gl) {
		if ( mTexturesToDelete != null ) { // textures of the previously active tab
			deleteTextures(gl);
		}
		if ( mActiveTab != null && mIsReady == true ) {
			mActiveTab.onDrawFrame(gl);
		}
	}
	
	public GLColor getBackgroudColor() {
		if ( mActiveTab != null && mIsReady == true ) {
			return mActiveTab.getBackgroudColor();
		}
		return DEFAULT_BACKGROUND_COLOR;
	}
	
	/**
	 * Returns false only for an unknown source type; otherwise true even if both the requested set
	 * and the fallback fail, in which case the active tab and tab list stay unchanged.
	 */
	public boolean loadSkinSet(int sourceType, String sourcePath) {
		ArrayList<SkinTab> tabList = null;
		switch( sourceType ) {
		case SkinTab.SOURCE_ASSETS:
			tabList = loadSkinSetFromAssets(sourcePath); 
			break;
		case SkinTab.SOURCE_PATH_DATA:
		case SkinTab.SOURCE_PATH_EXTERNAL:
			tabList = loadSkinSetFromPath(sourcePath, sourceType); 
			break;
		default:
			return false;
		}
		// An empty or failed load is replaced by the Welcome set from assets.
		if ( tabList == null || tabList.size() <= 0 ) {
			tabList = loadSkinSetFromAssets(MAIN_WINDOW_FOLDER_NAME);
		}
		if ( tabList != null && tabList.size() > 0 ) {
			setSkinTabActiveWithSynchro(tabList.get(0), true, false);
			mTabList = tabList;
		}
		// The loaded source and path are written even when nothing loaded, so the last good values
		// are stored again.
		SharedPreferences.Editor ed = (PreferenceManager.getDefaultSharedPreferences(mMainContext)).edit();
		ed.putInt(KEY_LOADED_SKIN_SOUCE, mLoadedSkinSource ); 
		ed.putString(KEY_LOADED_SKIN_PATH, mLoadedSkinPath ); 
		ed.commit();
		return true;
	}
	
	/**
	 * Opens folder + "/" + file from assets or the file system; a missing file, another
	 * IOException or an unknown source type all give null.
	 */
	public static InputStream getInputStream(Context context, int sourceType, String sourceFolder, String fileName) {
		InputStream retval = null; 
		switch( sourceType ) {
		case SkinTab.SOURCE_ASSETS:
			try {
				retval = context.getResources().getAssets().open(sourceFolder + "/" + fileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case SkinTab.SOURCE_PATH_DATA:
		case SkinTab.SOURCE_PATH_EXTERNAL:
			try {
				retval = new FileInputStream(sourceFolder + "/" + fileName);
			}  catch (FileNotFoundException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			return null;
		}
		return retval;
	}
	
	private ArrayList<SkinTab> loadSkinSetFromAssets(final String sourcePath) {
		ArrayList<SkinTab> tabList = new ArrayList<SkinTab>();
		XMLDecode decodeXML = new XMLDecode(mMainContext, mMainActivity);
		// Asset sets sit under a "skins/" prefix, so "Welcome" is read from
		// skins/Welcome/skins.xml.
		if ( decodeXML.loadSkinsFromAssets("skins/" + sourcePath, DEFAULT_SKIN_FILE_NAME, mSkinHeader, tabList)) {
			if ( tabList.size() > 0 ) {
				mLoadedSkinSource = SkinTab.SOURCE_ASSETS;
				mLoadedSkinPath = sourcePath;
				return tabList;
			}
		}
		// Both a parse failure and a set with no tabs end here, and the decoder's error code, last
		// line and message are shown as a toast.
		PGPActivity.sendMessage(mMainHandler, MSG_SHOW_TOAST, Toast.LENGTH_LONG, "error = " + 
				decodeXML.getError() + "\n\n line = " + decodeXML.getLastLine() + "\n\n message = " + decodeXML.getErrorMessage() );
		return null;
	}
	
	private ArrayList<SkinTab> loadSkinSetFromPath(final String sourcePath, int sourceType) {
		ArrayList<SkinTab> tabList = new ArrayList<SkinTab>();
		XMLDecode decodeXML = new XMLDecode(mMainContext, mMainActivity);
		if ( decodeXML.loadSkinsFromPath(sourcePath, DEFAULT_SKIN_FILE_NAME, mSkinHeader, tabList, sourceType)) {
			if ( tabList.size() > 0 ) {
				mLoadedSkinSource = sourceType;
				mLoadedSkinPath = sourcePath;
				return tabList;
			}
		}
		PGPActivity.sendMessage(mMainHandler, MSG_SHOW_TOAST, Toast.LENGTH_LONG, "error = " + 
				decodeXML.getError() + "\n\n line = " + decodeXML.getLastLine() + "\n\n message = " + decodeXML.getErrorMessage() );
		return null;
	}
	
	public void updateActiveSkinTab() {
		setSkinTabActiveWithSynchro(mActiveTab, false, false);
	}
	
	/**
	 * Makes newTab active; if needDeleteOldTextures is set, the current tab's textures are queued
	 * for deletion first. The engines are then reset and the new tab registers its listeners.
	 */
	private void setSkinTabActiveWithSynchro(SkinTab newTab, boolean needDeleteOldTextures, boolean needReset) {
		if ( mActiveTab == null ) {
			setSkinTabActive(newTab, needDeleteOldTextures);
		} else {
			// Locking the old tab, the same lock its onDrawFrame takes, keeps the switch from
			// happening in the middle of that tab's draw.
			synchronized (mActiveTab) {
				if ( needDeleteOldTextures ) {
					int[] textures = mActiveTab.getTexturesToDelete(); 
					synchronized (this) {
						// A list that the GL thread has not deleted yet is kept, the new one added.
						if ( mTexturesToDelete != null ) {
							// The new ids are added after ones not yet freed, so pending [3, 4]
							// and new [7] become [3, 4, 7] and none are lost.
							int[] all = Arrays.copyOf(mTexturesToDelete, mTexturesToDelete.length + textures.length);
							System.arraycopy(textures, 0, all, mTexturesToDelete.length, textures.length);
							textures = all;
						}
						mTexturesToDelete = textures;
					}
				}
				setSkinTabActive(newTab, needDeleteOldTextures);
			}
		}
	
		// The resets come after the switch, and the orientation engine is told whether the new tab
		// needs attitude input.
		mActionEngine.reset();
		mOrientationEngine.reset(newTab.hasAttitudeControlling());
		mActionEngine.setSource(newTab.mSourceType, newTab.mSourceFolder);
		
		newTab.setListeners(mTouchEngine, mActionEngine, mOrientationEngine );
		
	}
	
	/**
	 * postLoadTextures defers binding to the next frame on the GL thread; the tab's num lock,
	 * send-without-connection and orientation settings are then applied.
	 */
	private void setSkinTabActive(SkinTab newTab, boolean isJumpTo) {
		mActiveTab = newTab;
		mIsReady = true; 
		mActiveTab.postLoadTextures(); 
		mActionEngine.setNumLockRequest(mActiveTab.getNumLockRequest());
		mActionEngine.setSendWithoutConnection(mActiveTab.getSendWithoutConnection());
		PGPActivity.setScreenOrientation(mMainActivity, mActiveTab.getOrientation());
	}
	
	private SkinTab findSkin(final String name) {
		for ( SkinTab tab: mTabList ) {
			if ( tab.getName().equals(name) ) {
				return tab;
			}
		}
		return null;
	}
	
	/**
	 * Runs on the GL thread, which owns the context that created the textures.
	 */
	private void deleteTextures(GL10 gl) {
		// The list is taken whole, so a jump on the UI thread meanwhile starts a new one.
		int[] textures;
		synchronized (this) {
			textures = mTexturesToDelete;
			mTexturesToDelete = null;
		}
		// deleted one by one, from the last to the first
		for ( int i=textures.length-1; i>=0; i-- ) {
			int d[] = new int[1];
			d[0] = textures[i];
			gl.glDeleteTextures( 1, d, 0 );
		}
	}
	
	/**
	 * An unknown name shows a toast with that name and leaves the active tab as it is; a match
	 * replaces the active tab and queues its old textures for deletion.
	 */
	public void jumpTo(final String name) {
		SkinTab tab = findSkin(name);
		if ( tab == null ) {
			PGPActivity.sendMessage(mMainHandler, MSG_SHOW_TOAST, Toast.LENGTH_LONG, mMainContext.getString(R.string.PGPActivity_SkinNotFound) + " " + name); 
			return;
		}
		setSkinTabActiveWithSynchro(tab, true, true);
	}
	
	public ArrayList<SkinTab> getActiveSkinList() {
		return mTabList;
	}
	
	public SkinHeader getActiveSkinHeader() {
		return mSkinHeader;
	}
	
	public String[] getAttitudeControlledAxisList() {
		if ( mActiveTab == null ) {
			return null;
		}
		return mActiveTab.getAttitudeControlledAxisList();
	}

	
}
