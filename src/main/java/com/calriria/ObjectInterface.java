/*
 * Contract for on-screen control objects: GL surface setup and per-frame drawing, wiring to the
 * touch, action and orientation engines, tag and XML line lookup, plus shared state, alignment,
 * wrap and shape-type constants.
 */
package com.calriria;

import javax.microedition.khronos.opengles.GL10;

interface ObjectInterface {
	static final int STATE_IDLE = 0;
	static final int STATE_PRESSED = 1;
	static final int STATE_NUM = 2;

	static final int ALIGN_CENTER = 0;
	static final int ALIGN_LEFT = 1;
	static final int ALIGN_RIGHT = 2;
	static final int ALIGN_TOP = 3;
	static final int ALIGN_BOTTOM = 4;

	static final int WRAP_TYPE_COVER_ALL = 0;
	static final int WRAP_TYPE_FIT_TO_CENTER = 1;

	static final int TYPE_UNDEFINED = 0;
	static final int TYPE_POLYGON = 1;
	static final int TYPE_CIRCLE = 2;

	void onSurfaceCreated(GL10 gl);

	void onDrawFrame(GL10 gl);

	void setListeners(TouchEngine touchEngine, ActionEngine actionEngine, OrientationEngine orientationEngine);

	String getTag();

	int getXMLLineNum();

	boolean hasAttitudeControlling();

	Action[] getActions();

}
