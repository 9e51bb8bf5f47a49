/*
 * Constant holds shared string constants: the database file name, three language codes, three ad
 * unit id strings and a preferences key for the chosen language.
 */
package com.renvaren.android.antiradar.sharing;

public class Constant {
    public static final String DATABASE_FILE_NAME = "2dBase.bin";
    public static final String RUSSIAN = "ru";
    public static final String ENGLISH = "en";
    public static final String ARMENIAN = "hy";

    public static final String BANNER = "YOUR_BANNER_AD_UNIT_ID";
    public static final String INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String NATIVE = "YOUR_NATIVE_AD_UNIT_ID";

    public static final String LANGUAGE_KEY = "language_key";
}
