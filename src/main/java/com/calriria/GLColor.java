package com.calriria;

import android.content.SharedPreferences;

/*****************************************************************************
 * Color in the form RGBA float values
 * @param r red
 * @param g green
 * @param b blue
 * @param a alpha (transparency)
 ****************************************************************************/

class GLColor {

	public float r = 0.0f;
	public float g = 0.0f;
	public float b = 0.0f;
	public float a = 0.0f;

	public String name = ""; /* The color name */

	public GLColor() {
	}	
	
	public GLColor(float _r, float _g, float _b, float _a) {
		r = _r;
		g = _g;
		b = _b;
		a = _a;
	}

	public GLColor(GLColor c) {
		r = c.r;
		g = c.g;
		b = c.b;
		a = c.a;
		
		name = c.name;
	}

	/**
	 * Unlike the copy constructor, this copies only the components and leaves name unchanged.
	 */
	public void Copy(GLColor c) {
		r = c.r;
		g = c.g;
		b = c.b;
		a = c.a;
	}

	public void Set(float _r, float _g, float _b, float _a) {
		r = _r;
		g = _g;
		b = _b;
		a = _a;
	}

	/*****************************************************************
	 * Save this object to a file (Shared Preferences Editor)
	 * @param ed SharedPreferences.Editor
	 * @param prefix
	 ****************************************************************/	
	public void saveToPrefs(SharedPreferences.Editor ed, String prefix) {
		// Keys are the prefix plus a component suffix: prefix "bg" gives "bg_r", "bg_g", "bg_b"
		// and "bg_a". loadFromPrefs must use the same prefix.
		ed.putFloat(prefix + "_r", r);
		ed.putFloat(prefix + "_g", g);
		ed.putFloat(prefix + "_b", b);
		ed.putFloat(prefix + "_a", a);		
	}

	/*****************************************************************
	 * Load this object from a file (Shared Preferences)
	 * @param sp SharedPreferences
	 * @param prefix
	 * @param _r default red
	 * @param _g default green
	 * @param _b default blue
	 * @param _a default alpha (transparency)
	 ****************************************************************/	
	public void loadFromPrefs(SharedPreferences sp, String prefix, float _r, float _g,
			float _b, float _a) {

		r = sp.getFloat(prefix + "_r", _r);
		g = sp.getFloat(prefix + "_g", _g);
		b = sp.getFloat(prefix + "_b", _b);
		a = sp.getFloat(prefix + "_a", _a);
	}

	public boolean validate() {
		if ( r < 0 || r > 1.0f ) { return false ; }
		if ( g < 0 || g > 1.0f ) { return false ; }
		if ( b < 0 || b > 1.0f ) { return false ; }
		if ( a < 0 || a > 1.0f ) { return false ; }

		return true;
	}

	/**
	 * @return r=...
	 */
	public String toStringF() {
		return "r=" + r + ", g=" + g + ", b=" + b + ", a=" + a;
	}
	
	/**
	 * @return r=... with float to integer conversion
	 */
	public String toStringI() {
		// Scales by 256, so 0.5 gives 128 and 1.0 gives 256, one more than a byte can hold.
		return "r=" + (int) (r * 256) + ", g=" + (int) (g * 256) + ", b=" + (int) (b * 256) + ", a=" + (int) (a * 256) ;
	}

}
