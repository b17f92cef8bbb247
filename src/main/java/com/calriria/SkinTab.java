/*
 * Holds one screen of a skin: its drawable objects, the textures they use, the axes for attitude
 * control and screen-level settings such as orientation, num lock request and background color.
 * The GL thread calls onSurfaceCreated and onDrawFrame, while other callers add objects and set
 * listeners; all of these lock on the tab, so the object list does not change during a draw.
 * Texture loading is deferred: postLoadTextures sets a flag, and the next onDrawFrame binds the
 * textures on the GL thread and clears it.
 */
package com.calriria;

import android.content.Context;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class SkinTab {
	
	public static final int LANDSCAPE = 0;
	public static final int PORTRAIT = 1;
	
	public static final int SOURCE_ASSETS = 0;
	public static final int SOURCE_PATH_DATA = 1;
	public static final int SOURCE_PATH_EXTERNAL = 2;

	private Context mMainContext = null;
	private PGPActivity mMainActivity = null;
	
	public int mSourceType = SOURCE_ASSETS;
	public String mSourceFolder = "";
	/**
	 * Derived from the designed size in setDesignedNameWidthHeight, not set on its own.
	 */
	private int mOrientation = LANDSCAPE;
	
	@SuppressWarnings("unused")
	private float mDesignedWidth = 0.0f;
	@SuppressWarnings("unused")
	private float mDesignedHeight = 0.0f;

	/**
	 * Names of axes driven by device attitude; a non-empty list makes hasAttitudeControlling true.
	 */
	public ArrayList<ControlAxis> mAxisList = new ArrayList<ControlAxis>(3);	
	private String mName = "";
	private int mNumLockRequest = ActionEngine.NUM_LOCK_NO_REQUEST;
	private GLColor mBackgroundColor = new GLColor(Skins.DEFAULT_BACKGROUND_COLOR);
	private boolean mSendWithoutConnection = false;
	
    public ArrayList<ObjectInterface> mObjects = new ArrayList<ObjectInterface>();
    
    public TextureList mTextureList = new TextureList();
    /**
     * Set by postLoadTextures and cleared by bindTextures, so textures are bound once per request,
     * on the thread that owns the GL context.
     */
    private boolean mNeedToLoadTextures = false;
    
	public SkinTab(Context context, PGPActivity activity) {
		mMainContext = context;
		mMainActivity = activity;
	}
	
	/**
	 * A new surface has lost earlier GL resources, so each object is told first and the textures
	 * are bound again right away instead of waiting for the flag.
	 */
	public void onSurfaceCreated(GL10 gl) {
		synchronized (this) {
			for ( ObjectInterface o : mObjects ) {
				o.onSurfaceCreated(gl);
			}
			bindTextures(gl);
		}
	}
	
	/**
	 * The touch engine is reset outside the lock; then each object registers with the engines, and
	 * the action engine gets the attitude axes.
	 */
	public void setListeners(TouchEngine touch, ActionEngine action, OrientationEngine orientation) {
		touch.reset();
		synchronized (this) {
			for ( ObjectInterface o : mObjects ) {
				o.setListeners(touch, action, orientation);
			}
			action.setAttitudeSendingListener(orientation, mAxisList);
		}
	}
	public void reloadAll() {
	}    

	/**
	 * Binding comes before drawing so that objects never draw with textures that have not been
	 * loaded yet.
	 */
	public void onDrawFrame(GL10 gl) {
		synchronized (this) {
			if ( mNeedToLoadTextures ) { 
				bindTextures(gl);
			}
			for ( ObjectInterface o : mObjects ) {
				o.onDrawFrame(gl);
			}
		}
	}
	
	public void addObject(ObjectInterface object) {
		synchronized (this) {
			mObjects.add(object);
		}
	}
	
	public boolean isOK() {
		return true;
	}
	
	public GLColor getBackgroudColor() {
		return mBackgroundColor;
	}
	
	public String getName() {
		return mName;
	}
	
	public int getOrientation() {
		return mOrientation;
	}
	
	public void setSource(int sourceType, String sourceFolder) {
		mSourceType = sourceType;
		mSourceFolder = sourceFolder;
	}
	
	public void setBackgroundColor(GLColor bc) {
		mBackgroundColor = new GLColor(bc);
	}
	
	/**
	 * Orientation follows the designed size: 800 by 480 gives LANDSCAPE, while 480 by 800 or a
	 * square 480 by 480 gives PORTRAIT, because only width strictly greater than height counts as
	 * landscape.
	 */
	public void setDesignedNameWidthHeight(String name, float width, float height) {
		mName = name;
		mDesignedWidth = width;
		mDesignedHeight = height;
		if ( width > height ) {
			mOrientation = LANDSCAPE;
		} else {
			mOrientation = PORTRAIT; 
		}
	}
	
	/**
	 * Only the exact lowercase strings "off" and "on" make a request; anything else, "On"
	 * included, means no request.
	 */
	public void setNumLock(String numLock) {
		if ( numLock.equals("off")) {
			mNumLockRequest = ActionEngine.NUM_LOCK_REQUEST_OFF;
		} else if ( numLock.equals("on")) {
			mNumLockRequest = ActionEngine.NUM_LOCK_REQUEST_ON;
		} else {
			mNumLockRequest = ActionEngine.NUM_LOCK_NO_REQUEST;
		}
	}
	
	public int getNumLockRequest() {
		return mNumLockRequest;
	}
	
	/**
	 * Returns the ids the texture list holds, for the caller to delete on the GL thread later.
	 */
	public int[] getTexturesToDelete() {
		return mTextureList.getAllTextures();
	}
	
	public void bindTextures(GL10 gl) {
		mTextureList.bindTextures(gl, mMainContext);
		mNeedToLoadTextures = false;
	}
	
	public void postLoadTextures() {
		mNeedToLoadTextures = true;
	}
	
	/**
	 * An empty tag means lookup by the object's XML line number; otherwise by tag. Either way the
	 * first match in list order is returned, or null.
	 */
	public ObjectInterface findObject(String objTag, int objLineNum) {
		int n = mObjects.size();
		if ( objTag.isEmpty() ) {
			for ( int i=0 ; i<n; i++ ) {
				ObjectInterface o = mObjects.get(i);
				if ( o.getXMLLineNum() == objLineNum ) {
					return o;
				}
			}
		} else {
			for ( int i=0 ; i<n; i++ ) {
				ObjectInterface o = mObjects.get(i);
				if ( o.getTag().equals(objTag) ) {
					return o;
				}
			}
		}
		return null;
	}
	
	public Action[] getActions(String objTag, int objLineNum) {
		ObjectInterface o = findObject(objTag, objLineNum);
		if ( o != null ) {
			return o.getActions();
		}
		return null;
	}
	
	/**
	 * True if any axis is listed or any object reports attitude control; in either case the
	 * send-without-connection setting is cleared as a side effect.
	 */
	public boolean hasAttitudeControlling() {
		if ( mAxisList.size() > 0 ) {
			mSendWithoutConnection = false;
			return true;
		}
		for ( ObjectInterface o: mObjects ) {
			if ( o.hasAttitudeControlling() ) {
				mSendWithoutConnection = false;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null rather than an empty array when no axes are listed.
	 */
	public String[] getAttitudeControlledAxisList() {
		final int n = mAxisList.size();
		if ( n <= 0 ) {
			return null;
		}
		String retval[] = new String[n];
		for ( int i=0 ; i<n ; i++ ) {
			retval[i] = mAxisList.get(i).mName;
		}
		return retval;
	}
	
	public void setSendWithoutConnection(boolean val) {
		mSendWithoutConnection = val;
	}
	
	public boolean getSendWithoutConnection() {
		return mSendWithoutConnection;
	}
}
