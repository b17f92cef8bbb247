/*
 * Maps aspect ratios to integer codes that index parallel name and value tables. It can parse a
 * name, classify a width and height, or pick the available code whose ratio is closest to a
 * desired one.
 */
package com.calriria;

public class AspectRatioTools {
	
	public static final int ASPECT_RATIO_NOT_DEFINED = 0;
	public static final int ASPECT_RATIO_4_3 = 1;
	public static final int ASPECT_RATIO_3_2 = 2;
	public static final int ASPECT_RATIO_8_5 = 3;
	public static final int ASPECT_RATIO_5_3 = 4;
	public static final int ASPECT_RATIO_16_9 = 5;
	public static final int ASPECT_RATIO_NUM = 6; // number of definitions, including the undefined one
	
	/**
	 * Both tables are indexed by the codes above and must keep ASPECT_RATIO_NUM entries in the
	 * same order.
	 */
	public static final String[] ASPECT_RATIO_NAMES = {"undef", "4:3", "3:2", "8:5", "5:3", "16:9"}; 
	public static final double[] ASPECT_RATIO_VALUES = {1, 1.3333333333333333, 1.5, 1.6, 1.6666666666666667, 1.7777777777777777};
	
	/**
	 * Distance given to unavailable entries; it is far above any real distance, so those entries
	 * never win.
	 */
	private static final int NO_ASPECT_RATIO = 1000;
	
	/**
	 * Matches after trimming and ignoring case; an unknown name gives 0 and a null string throws.
	 */
	public static int getAspectRatio(String aspectRatioString) {
		for (int i = 0; i < ASPECT_RATIO_NAMES.length; i++) {
			if (aspectRatioString.trim().equalsIgnoreCase(ASPECT_RATIO_NAMES[i])) return i;
		}
		
		return 0;
	}

	public static int chooseClosestAspectRatio(int desiredAspectRatio, boolean[] isAvailable) {
		if (desiredAspectRatio <= ASPECT_RATIO_NOT_DEFINED || desiredAspectRatio >= ASPECT_RATIO_NUM) return ASPECT_RATIO_NOT_DEFINED;
		if (isAvailable == null) return ASPECT_RATIO_NOT_DEFINED;
		if (isAvailable.length != ASPECT_RATIO_NUM) return ASPECT_RATIO_NOT_DEFINED;
		
		double[] distanceValues = new double[ASPECT_RATIO_NUM];
		for (int i = 0; i < ASPECT_RATIO_NUM; i++) {
			// Relative distance |desired/candidate − 1|: 16:9 against 5:3 gives about 0.067, and
			// against 4:3 about 0.333.
			if (isAvailable[i]) distanceValues[i] = Math.abs(ASPECT_RATIO_VALUES[desiredAspectRatio]/ASPECT_RATIO_VALUES[i] - 1); 
			else distanceValues[i] = NO_ASPECT_RATIO;
		}
		
		double minDistance = NO_ASPECT_RATIO;
		// Because the test is strict, the lower code wins a tie, and 0 is returned when nothing is
		// available.
		int ind = 0;
		for (int i = 0; i < ASPECT_RATIO_NUM; i++) {
			if (distanceValues[i] < minDistance) {
				minDistance = distanceValues[i];
				ind = i;
			}
		}
		
		return ind;
	}

	public static boolean[] createAvailableRatioField() {
		boolean[] isAvailable = new boolean[ASPECT_RATIO_NUM];
		for (int i = 0; i < ASPECT_RATIO_NUM; i++) {
			isAvailable[i] = false;
		}
		return isAvailable;
	}

	/**
	 * Divides the long side by the short one, so orientation does not matter; 1920×1080 gives
	 * 1.778, which falls below 2.5, so 16:9. Sides of 100 or less, or ratios of 2.5 or more, give
	 * undefined.
	 */
	public static int calculateAspectRation(int width, int height) {
    	float r;
    	if ((width <= 100) || (height <= 100)) return ASPECT_RATIO_NOT_DEFINED;
    	if (width > height) r = (float)width / (float)height; 
    	else r = (float)height / (float)width; 
    			
    	if (r < 1.415) return ASPECT_RATIO_4_3;
    	else if (r < 1.55) return ASPECT_RATIO_3_2;
    	else if (r < 1.63) return ASPECT_RATIO_8_5;
    	else if (r < 1.715) return ASPECT_RATIO_5_3;
    	else if (r < 2.5) return ASPECT_RATIO_16_9; 
    	else return ASPECT_RATIO_NOT_DEFINED;
	}
}
