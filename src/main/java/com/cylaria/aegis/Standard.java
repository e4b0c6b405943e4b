/*
 * Shared constants for the alarm clock: key strings, the On/Off values kept in the database's
 * switch columns, and drawable resource tables for the colored clock face. Interface fields are
 * implicitly public static final, so AlarmDAO and SettingDAO, which implement this interface, read
 * these names unqualified. All five image tables keep one color order (blue, yellow, red, mauve,
 * white, orange, pink, cyanine, cyan, purple), so a single index from 0 to 9 picks the same color
 * in each.
 */
package com.cylaria.aegis;

import com.cylaria.digitalalarmclock.R;

public interface Standard {
	
	/**
	 * Key string: whoever stores the value and whoever reads it must both use this constant so the
	 * spelling matches.
	 */
	public String BUNDLE_ITEMID = "itemID";
	
	/**
	 * Key strings shared so that the code that stores these values and the code that reads them
	 * use one spelling.
	 */
	public String ALARM_ACTION = "action";
	public String ALARM_FLAG = "flag";
	
	/**
	 * The values of the switch columns of both tables: settings, alarm state and repeat days.
	 */
	public String SWITCH_ON = "On";
	/**
	 * Compared as plain strings, so case matters: "On" and "on" are different values. SettingDAO
	 * writes these as its default settings.
	 */
	public String SWITCH_OFF = "Off";

	/**
	 * Keys of the values that the alarm lists show in alarms_tv1 to alarms_tv5.
	 */
	public String alarms_textview1 = "0x7f101";
	/**
	 * Each of the five keys is a different string, so values stored under them stay separate.
	 */
	public String alarms_textview2 = "0x7f102";
	public String alarms_textview3 = "0x7f103";
	public String alarms_textview4 = "0x7f104";
	public String alarms_textview5 = "0x7f105";
	
	/**
	 * Ten color rows with two columns each: column 0 is the AM image and column 1 the PM image.
	 * For example, STYLE_AMPM[2][1] is the red PM image.
	 */
	public int[][] STYLE_AMPM = { 
		{ R.drawable.blue_am, R.drawable.blue_pm }, 
		{ R.drawable.yellow_am, R.drawable.yellow_pm },
		{ R.drawable.red_am, R.drawable.red_pm }, 
		{ R.drawable.mauve_am, R.drawable.mauve_pm },
		{ R.drawable.white_am, R.drawable.white_pm }, 
		{ R.drawable.orange_am, R.drawable.orange_pm },
		{ R.drawable.pink_am, R.drawable.pink_pm }, 
		{ R.drawable.cyanine_am, R.drawable.cyanine_pm },
		{ R.drawable.cyan_am, R.drawable.cyan_pm }, 
		{ R.drawable.purple_am, R.drawable.purple_pm } };
	
	/**
	 * Ten color rows of ten digit images, where the column equals the digit. STYLE_MUMERIC[4][7]
	 * is the white seven, and drawing 09 in orange takes columns 0 and 9 of row 5.
	 */
	public int[][] STYLE_MUMERIC = { 
		{ R.drawable.blue_zero,R.drawable.blue_one,R.drawable.blue_two,R.drawable.blue_three,R.drawable.blue_four,R.drawable.blue_five,R.drawable.blue_six,R.drawable.blue_seven,R.drawable.blue_eight,R.drawable.blue_nine }, 
		{ R.drawable.yellow_zero,R.drawable.yellow_one,R.drawable.yellow_two,R.drawable.yellow_three,R.drawable.yellow_four,R.drawable.yellow_five,R.drawable.yellow_six,R.drawable.yellow_seven,R.drawable.yellow_eight,R.drawable.yellow_nine }, 
		{ R.drawable.red_zero,R.drawable.red_one,R.drawable.red_two,R.drawable.red_three,R.drawable.red_four,R.drawable.red_five,R.drawable.red_six,R.drawable.red_seven,R.drawable.red_eight,R.drawable.red_nine }, 
		{ R.drawable.mauve_zero,R.drawable.mauve_one,R.drawable.mauve_two,R.drawable.mauve_three,R.drawable.mauve_four,R.drawable.mauve_five,R.drawable.mauve_six,R.drawable.mauve_seven,R.drawable.mauve_eight,R.drawable.mauve_nine }, 
		{ R.drawable.white_zero,R.drawable.white_one,R.drawable.white_two,R.drawable.white_three,R.drawable.white_four,R.drawable.white_five,R.drawable.white_six,R.drawable.white_seven,R.drawable.white_eight,R.drawable.white_nine }, 
		{ R.drawable.orange_zero,R.drawable.orange_one,R.drawable.orange_two,R.drawable.orange_three,R.drawable.orange_four,R.drawable.orange_five,R.drawable.orange_six,R.drawable.orange_seven,R.drawable.orange_eight,R.drawable.orange_nine }, 
		{ R.drawable.pink_zero,R.drawable.pink_one,R.drawable.pink_two,R.drawable.pink_three,R.drawable.pink_four,R.drawable.pink_five,R.drawable.pink_six,R.drawable.pink_seven,R.drawable.pink_eight,R.drawable.pink_nine }, 
		{ R.drawable.cyanine_zero,R.drawable.cyanine_one,R.drawable.cyanine_two,R.drawable.cyanine_three,R.drawable.cyanine_four,R.drawable.cyanine_five,R.drawable.cyanine_six,R.drawable.cyanine_seven,R.drawable.cyanine_eight,R.drawable.cyanine_nine }, 
		{ R.drawable.cyan_zero,R.drawable.cyan_one,R.drawable.cyan_two,R.drawable.cyan_three,R.drawable.cyan_four,R.drawable.cyan_five,R.drawable.cyan_six,R.drawable.cyan_seven,R.drawable.cyan_eight,R.drawable.cyan_nine }, 
		{ R.drawable.purple_zero,R.drawable.purple_one,R.drawable.purple_two,R.drawable.purple_three,R.drawable.purple_four,R.drawable.purple_five,R.drawable.purple_six,R.drawable.purple_seven,R.drawable.purple_eight,R.drawable.purple_nine } };
	
	/**
	 * Ten color rows of seven weekday images, from Sunday at column 0 to Saturday at column 6.
	 * STYLE_WEEK[8][1] is the cyan Monday.
	 */
	public int[][] STYLE_WEEK = { 
		{ R.drawable.blue_sun, R.drawable.blue_mon, R.drawable.blue_tue, R.drawable.blue_wed, R.drawable.blue_thu, R.drawable.blue_fri, R.drawable.blue_sat }, 
		{ R.drawable.yellow_sun, R.drawable.yellow_mon, R.drawable.yellow_tue, R.drawable.yellow_wed, R.drawable.yellow_thu, R.drawable.yellow_fri, R.drawable.yellow_sat }, 
		{ R.drawable.red_sun, R.drawable.red_mon, R.drawable.red_tue, R.drawable.red_wed, R.drawable.red_thu, R.drawable.red_fri, R.drawable.red_sat }, 
		{ R.drawable.mauve_sun, R.drawable.mauve_mon, R.drawable.mauve_tue, R.drawable.mauve_wed, R.drawable.mauve_thu, R.drawable.mauve_fri, R.drawable.mauve_sat }, 
		{ R.drawable.white_sun, R.drawable.white_mon, R.drawable.white_tue, R.drawable.white_wed, R.drawable.white_thu, R.drawable.white_fri, R.drawable.white_sat }, 
		{ R.drawable.orange_sun, R.drawable.orange_mon, R.drawable.orange_tue, R.drawable.orange_wed, R.drawable.orange_thu, R.drawable.orange_fri, R.drawable.orange_sat }, 
		{ R.drawable.pink_sun, R.drawable.pink_mon, R.drawable.pink_tue, R.drawable.pink_wed, R.drawable.pink_thu, R.drawable.pink_fri, R.drawable.pink_sat }, 
		{ R.drawable.cyanine_sun, R.drawable.cyanine_mon, R.drawable.cyanine_tue, R.drawable.cyanine_wed, R.drawable.cyanine_thu, R.drawable.cyanine_fri, R.drawable.cyanine_sat }, 
		{ R.drawable.cyan_sun, R.drawable.cyan_mon, R.drawable.cyan_tue, R.drawable.cyan_wed, R.drawable.cyan_thu, R.drawable.cyan_fri, R.drawable.cyan_sat }, 
		{ R.drawable.purple_sun, R.drawable.purple_mon, R.drawable.purple_tue, R.drawable.purple_wed, R.drawable.purple_thu, R.drawable.purple_fri, R.drawable.purple_sat } };
	
	/**
	 * One sign image per color, in the same order as the table rows above, so STYLE_SIGN[3] is
	 * mauve.
	 */
	public int[] STYLE_SIGN = { 
		R.drawable.blue_sign,R.drawable. yellow_sign,R.drawable.red_sign, 
		R.drawable.mauve_sign,R.drawable.white_sign, R.drawable.orange_sign,
		R.drawable.pink_sign,R.drawable.cyanine_sign, R.drawable.cyan_sign, 
		R.drawable.purple_sign };
	
	/**
	 * A second set of sign images in the same color order, so STYLE_SIGN2[9] is purple.
	 */
	public int[] STYLE_SIGN2 = { 
			R.drawable.blue_sign2,R.drawable. yellow_sign2,R.drawable.red_sign2, 
			R.drawable.mauve_sign2,R.drawable.white_sign2, R.drawable.orange_sign2,
			R.drawable.pink_sign2,R.drawable.cyanine_sign2, R.drawable.cyan_sign2, 
			R.drawable.purple_sign2 };

}
