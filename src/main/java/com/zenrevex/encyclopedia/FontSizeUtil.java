/*
 * Turns a seek bar value into font sizes for web and list views and stores them in
 * SharedPreferences. The scale is the seek bar value divided by the default of 25, multiplied by
 * base sizes of 22 for web views and 18 for list views. The getters read stored sizes back, using
 * those base sizes as defaults. setFontSizeFromSeekBar writes the sizes and the seek bar value
 * only when asked to persist, while getFontSizeFromSeekBar only computes a size.
 */
package com.zenrevex.encyclopedia;

import android.content.SharedPreferences;
import android.util.DisplayMetrics;

/**
 * Helpers to compute and persist font sizes from seek bar values.
 */
public class FontSizeUtil {
	
	public static final String FONT_SIZE_INDEX = "FontSize";
	public static final String SEEK_BAR_VALUE_INDEX = "SeekBarValue";
	/**
	 * Holds the same string as SEEK_BAR_VALUE_INDEX, so both constants name one preference key.
	 */
	public static final String SEEK_BAR_VALUE_DEF = "SeekBarValue";
	public static final String FONT_SIZE_DEF = "FontSize";
	public static final String FONT_SIZE_WEB_VIEW = "FontSizeWebView"; 
	public static final String FONT_SIZE_LIST_VIEW = "FontSizeListView"; 
	public static final String FONT_SIZE_HELP_VIEW = "FontSizeHelpView"; 
	public static final int DENSITY_LOW = 120;
	public static final int DENSITY_TV = 213;
	public static final int DENSITY_MEDIUM = 160;
	public static final int DENSITY_HIGH = 240;
	public static final int DENSITY_400 = 400;
	public static final int DENSITY_XHIGH = 320;
	public static final int DENSITY_XXHIGH = 480;
	public static final int DENSITY_XXXHIGH = 640;
	public static final int DENSITY_560 = 560;
	/**
	 * EncCursorAdapter multiplies the list font size by this ratio for the synopsis line.
	 */
	public static final float TV_SYNOPSIS_FONT_SIZE_RATIO = 0.66f;
	public static final int SEEK_BAR_DEFAULT_VALUE = 25;
	public static final int SEEK_BAR_MIN_VALUE = 0;
	public static final int SEEK_BAR_MAX_VALUE = 100;
	
	/**
	 * At seek bar 25 the scale is 1.0, so these base sizes are also what stored sizes default to.
	 */
	private static float FONT_SIZE_FOR_WEB_VIEW = 22;
	private static float FONT_SIZE_FOR_LIST_VIEW = 18;

	public static float getFontSizeForListView(SharedPreferences mSharedPreferences){
		return mSharedPreferences.getFloat(FONT_SIZE_LIST_VIEW, FONT_SIZE_FOR_LIST_VIEW);
	}

	public static float getFontSizeForWebView(SharedPreferences mSharedPreferences){
		return mSharedPreferences.getFloat(FONT_SIZE_WEB_VIEW, FONT_SIZE_FOR_WEB_VIEW);
	}
	public static int getSeekBarValueforIndex(SharedPreferences mSharedPreferences){
		return mSharedPreferences.getInt(SEEK_BAR_VALUE_INDEX, SEEK_BAR_DEFAULT_VALUE);		
	}
	/**
	 * Reads the same key as getSeekBarValueforIndex, so both return the same stored value, 25 when
	 * none is saved.
	 */
	public static int getSeekBarValueforDef(SharedPreferences mSharedPreferences){
		return mSharedPreferences.getInt(SEEK_BAR_VALUE_INDEX, SEEK_BAR_DEFAULT_VALUE);		
	}

	public synchronized static int getFontSizeFromSeekBar(SharedPreferences mSharedPreferences, int seekBarValue, boolean isWebView){
		// Float division keeps fractions: 30 gives 1.2, so the list size is 18 * 1.2 = 21.6, cut
		// to 21 by the int cast, and the web size is 26; a value of 0 gives size 0.
		float seekBarScaleFactor = (float)seekBarValue/SEEK_BAR_DEFAULT_VALUE;
		if(isWebView)
			return (int) (FONT_SIZE_FOR_WEB_VIEW*seekBarScaleFactor);
		else
			return (int) (FONT_SIZE_FOR_LIST_VIEW*seekBarScaleFactor);
	}
	public static void setFontSizeFromSeekBar(DisplayMetrics mDisplayMetrics, SharedPreferences mSharedPreferences, int seekBarValue, boolean isWebView, boolean persistSeekbarValue){

		final float actualFontSizeForWebView;
		final float actualFontSizeForListView;
	
		float seekBarScaleFactor = (float)seekBarValue/SEEK_BAR_DEFAULT_VALUE;

		actualFontSizeForWebView = FONT_SIZE_FOR_WEB_VIEW * seekBarScaleFactor;
		actualFontSizeForListView = FONT_SIZE_FOR_LIST_VIEW * seekBarScaleFactor;

		if(persistSeekbarValue){
			SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
			prefsEditor.putFloat(FONT_SIZE_WEB_VIEW, actualFontSizeForWebView); 
			prefsEditor.putFloat(FONT_SIZE_LIST_VIEW, actualFontSizeForListView); 
			// Both keys are the same string, so this put and the next write one entry with the
			// same value.
			prefsEditor.putInt(SEEK_BAR_VALUE_DEF, seekBarValue);
			prefsEditor.putInt(SEEK_BAR_VALUE_INDEX, seekBarValue);
			// commit writes synchronously before the method returns.
			prefsEditor.commit();
			
		}
	}

}
