/*
 * Holds the app-wide constant values: database file names and paths, server locations, preference
 * keys, and the titles and messages used by alerts, buttons and notifications. Most are
 * compile-time string or number constants. SD_CARD_DB_PATH and DB_PATH_PREFS are computed when the
 * class is first loaded, by calling Environment and Util. Because the class is final and exposes
 * only static fields, other classes read the values directly instead of creating an instance.
 */
package com.zenrevex.encyclopedia;

import android.annotation.SuppressLint;
import android.os.Environment;

public final class Constants {
	
	public static final int IN_APP_DB_UPDATE_RELEASE_VERSION = 18;
	
	/**
	 * Key name followed by two short store codes and their matching display names.
	 */
	public static final String APP_STORE = "store";
	public static final String GP = "GP";
	public static final String AS = "AS";
	public static final String ANDROID_APP_VERSION_GP = "GooglePlay";
	public static final String ANDROID_APP_VERSION_AS = "Amazon";
	
	/* Package Name */
    public static final String PACKAGE_NAME = "com.zenrevex.encyclopedia";
	
	/* Database Version */
	public static final String ANDROID_DB_VERSION = "androidDBVersion";
	
	/* Database Names */
	public static final String DB_NAME_PREFS = "prefsdb.sqlite";
	/**
	 * These file names contain the same text as the VERSION_NUMBER constant below, and so do the
	 * server file and database locations.
	 */
	public static final String DB_NAME_TTOD = "ttod.version_number.txt";
	public static final String OLD_DB_NAME = "clc.sqlite";
	public static final String NEW_DB_NAME_TO_DOWNLOAD = "clc.sqlite.version_number.gz";
	
	/* Prefs Db Constants*/
	public static final int DB_VERSION_PREFS = 3;
	/**
	 * Evaluated once, when the class loads, from the external storage root reported at that
	 * moment.
	 */
	public static final String SD_CARD_DB_PATH = Environment.getExternalStorageDirectory().toString() + "/Android/data/com.zenrevex.encyclopedia/";
	
	 /**
	  * The annotation only silences lint's warning about a hard-coded data directory path.
	  */
	 @SuppressLint("SdCardPath")
	public static final String INTERNAL_MEMORY_DB_PATH = "data/data/com.zenrevex.encyclopedia/databases/";
	 /**
	  * Built when the class loads by calling Util.getApplicationPath. DB_NAME_PREFS is a
	  * compile-time constant, so its value is ready regardless of field order.
	  */
	 @SuppressLint("SdCardPath")
	public static final String DB_PATH_PREFS = Util.getApplicationPath() + DB_NAME_PREFS;
	
	/* Email Addresses */
    public static final String ANDROID_ADMIN_EMAIL = "admin@mailhost.example";

	/* Alert Dialog Titles*/
	public static final String UNABLE_TO_OPEN_APP_TITLE = "Unable to open";
	
	/**
	 * The first-time and repeat variants let callers pick the title depending on whether a
	 * database was downloaded before.
	 */
	public static final String IN_APP_DB_UPDATE_FAILED_NOT_FIRST_TIME_TITLE = "Oops! Unable to download new database.";
	public static final String IN_APP_DB_UPDATE_FAILED_FIRST_TIME_TITLE = "Oops! Unable to download initial database.  Please try again later.";
	
	/* Alert Dialog Messages */
	public static final String UNABLE_DOWNLOAD_FILE_FROM_SERVER_MSG = "Please report this using a message we have prepared.  Just select your e-mail app and send.";
	public static final String INTERNET_NOT_AVAILABLE = "Connect to Internet and try again.";
	public static final String INTERNET_NOT_AVAILABLE_MESSAGE = "No Internet - only previously downloaded images will display.";
	public static final String INTERNET_NOT_AVAILABLE_TITLE = "Oops! Internet not available.";
	public static final String INTERNET_NOT_AND_DB_NOT_AVAILABLE = "Connect to Internet and Restart App.";
	
	public static final String EMAIL_CLIENT_UNAVAILABLE = "There are no email clients installed.";
	
	/* Button titles */
	public static final String OK = "OK";
	public static final String CANCEL = "Cancel";
	public static final String REPORT_TO_ADMIN = "Report To Admin";
	
	/* Misc */
	public static final String UNABLE_TO_OPEN_APP_EMAIL_CHOOSE_CLIENT = "Choose an Email client :";
	
	/* TTOD */
	public static final String TTOD = "ttod";	
	public static final String TTOD_DB_VERSION = "ttodDBVersion";
	public static final String VERSION_NUMBER = "version_number";
	public static final String TToD_SHARED_PREFS_NAME = "ttod";

	/**
	 * A compile-time boolean, so code that tests it can be compiled with the unused branch
	 * dropped.
	 */
	public static final boolean SHOW_ALERT = true;
	
	/* Server URL */
	public static final String S3_SERVER_URL = "http://files.example/appdata/";
	public static final String S3_SERVER_TTOD_URL = "http://files.example/appdata/ttod.version_number.txt";
	public static final String S3_SERVER_PROPS_FILE_URL = "http://files.example/appdata/android.properties";
	public static final String S3_SERVER_DB_URL = "http://files.example/appdata/clc.sqlite.version_number.gz";
	
	/**
	 * File name matching the last part of the server properties location above.
	 */
	public static final String MOB_APPS_PROPERTIES = "android.properties";

	public static final String IN_APP_TTOD_DB_UPDATE_FAILED_NOT_FIRST_TIME_TITLE = "Oops! Unable to download new TTOD database.";
	public static final String IN_APP_TTOD_DB_UPDATE_FAILED_FIRST_TIME_TITLE = "Oops! Unable to download initial tech term index.  Please try again later.";
	public static final String IN_APP_TTOD_DB_UPDATE_FAILED_TITLE = "Oops! Unable to download tech term index.";
	
	public static final String UNABLE_TO_LOAD_TECH_TERM_INDEX = "Unable to load term index.";
	
	public static final String DEVICE_NOTIFICATION_CONTENT_TEXT = "A new version of CDE is available.";
	public static final String DEVICE_NOTIFICATION_TICKER = "CDE Update! New version available.";
	public static final String DEVICE_NOTIFICATION_TITLE = "CDE update available!";

	/**
	 * Titles and email subjects come in first-time and repeat pairs for the same failure kinds.
	 */
	public static final String UNABLE_TO_OPEN_APP_FIRST_TIME_ANDROID_PROPERTIES_TITLE = "Oops! Unable to open app.\nPlease try again later.";
	public static final String UNABLE_TO_OPEN_APP_FIRST_TIME_ANDROID_PROPS_EMAIL_SUB = "CDE - Cannot download Android DB file.";
	public static final String UNABLE_TO_OPEN_APP_NOT_FIRST_TIME_ANDROID_PROPERTIES_EMAIL_SUB = "CDE - Cannot download new Android DB file.";
	public static final String UNABLE_TO_OPEN_APP_NOT_FIRST_TIME_ANDROID_PROPERTIES_TITLE = "Oops! Unable to get app status.";
	public static final String UNABLE_TO_OPEN_APP_FIRST_TIME_ANDROID_PROPERTIES_EMAIL_SUB = "CDE - Cannot download initial android.prop";
	
	public static final String UNABLE_TO_OPEN_APP_FIRST_TIME_TTOD_DB_EMAIL_SUB = "CDE - Cannot download TToD DB file.";
	public static final String UNABLE_TO_OPEN_APP_NON_FIRST_TIME_TTOD_DB_EMAIL_SUB = "CDE - Cannot download new TToD DB file.";
	

	public static final String CDE_NO_MORE_SUPPORTED = "FINAL VERSION August 2021 (look up Android CDE in this app)";
}
