/*
 * Keeps the app's reference database and its "ttod" text file in the app's databases folder,
 * chooses their versioned file names, and replaces them with newer server copies. Versions come
 * from a bundled raw properties resource, from android.properties in that folder
 * (MOBILE_APPS_PROPS), or from a freshly downloaded copy in its temp subfolder
 * (MOBILE_APPS_TEMP_PROPS). A usual update runs downloadMobileAppsPropsOnTempLocation, then
 * isLatestMobAppsPropertiesFileOnServer to load the temp copy, then the isInApp...Update checks
 * and downloads, then updateMobileAppsPropsFile. The download and update checks read
 * MOBILE_APPS_TEMP_PROPS, so it must be loaded first. Connectivity, permission, dialog,
 * store-update notification and date-format helpers are also here.
 */
package com.zenrevex.encyclopedia;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

public class Util {
	
	static String OLDDBPATH;
	/**
	 * Full file paths, set by unzipDatabase, loadTechTerm, loadExistingMobAppsPropertiesFile or
	 * the download methods once a file is written or found; they stay null until then.
	 */
	static String IN_APP_DB_PATH;
	/**
	 * Versioned file names, for example androidDBVersion "5" gives "clc.sqlite.5" and
	 * ttodDBVersion "5" gives "ttod.5.txt".
	 */
	public static String IN_APP_DB_NAME;
	static String IN_APP_TTOD_DB_PATH;
	public static String IN_APP_TTOD_DB_NAME;
	/**
	 * Trimmed "store" value from the bundled properties.
	 */
	public static String STORE;
	
	/**
	 * Version properties in use, loaded from android.properties in the databases folder; several
	 * checks treat null here as a first run.
	 */
	public static Properties MOBILE_APPS_PROPS = null;
	/**
	 * Properties most recently downloaded into the temp folder, compared against MOBILE_APPS_PROPS
	 * to decide what needs updating.
	 */
	public static Properties MOBILE_APPS_TEMP_PROPS = null;

	/**
	 * Sets only the file names, not the paths, from the bundled R.raw.android resource; if loading
	 * fails, the properties stay empty before the name lookups run.
	 */
	public static void loadLocalPropFile(Context context) {
		Properties androidProps = new Properties();
		InputStream propsStream = context.getResources().openRawResource(R.raw.android);
		// The try-with-resources form closes the already opened raw stream once load finishes.
		try (propsStream) {
			androidProps.load(propsStream);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The ".gz" suffix is stripped because the stored file is the decompressed database, e.g.
		// "clc.sqlite.5.gz" becomes "clc.sqlite.5".
		IN_APP_DB_NAME = "clc.sqlite.version_number.gz".replace("version_number", androidProps.getProperty("androidDBVersion")).replace(".gz", "");
		IN_APP_TTOD_DB_NAME = "ttod.version_number.txt".replace("version_number", androidProps.getProperty("ttodDBVersion"));
		STORE = androidProps.getProperty("store").trim();
	}

	
	/**
	 * The relative path is resolved against the process working directory by getAbsolutePath;
	 * missing parent folders are created.
	 */
	private static File createDir() {
		String appPath = getApplicationPath();
		File customCLCfolder = new File(appPath);
		File file = new File(customCLCfolder.getAbsolutePath());
		if (!file.exists()) {
			file.mkdirs();
		}
		Log.d("FILE_NAME", "appPath "+ appPath);
		return file;
	}
	
	/**
	 * Same as createDir but for the temp subfolder that receives the downloaded
	 * android.properties.
	 */
	private static File createTempDir() {
		String appPath = getApplicationPath();
		File customCLCfolder = new File(appPath + "temp/");
		File file = new File(customCLCfolder.getAbsolutePath());
		if (!file.exists()) {
			file.mkdirs();
		}
		Log.d("FILE_NAME", "appPath "+ appPath);
		return file;
	}

	public static String getInAppDBName() {
		return IN_APP_DB_NAME;
	}

	public static String getInAppTToDDBName() {
		return IN_APP_TTOD_DB_NAME;
	}

	public static String getInAppDBPath() {
		return IN_APP_DB_PATH;
	}
	
	public static String getInAppTToDDBPath() {
		return IN_APP_TTOD_DB_PATH;
	}

	/**
	 * Falls back to 1 when no properties are loaded or androidDBVersion is not a plain integer
	 * such as "5".
	 */
	public static int getInAppDBVersion() {
		if (MOBILE_APPS_PROPS != null) {
			String androidDBVer = MOBILE_APPS_PROPS.getProperty("androidDBVersion");
			try {
				return Integer.parseInt(androidDBVer);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 1;
	}

	/**
	 * Null path means no ttod file has been copied, downloaded or found yet.
	 */
	public static boolean isTTODDBDownloaded() {
		if (IN_APP_TTOD_DB_PATH == null) {
			return false;
		}
		File db = new File(IN_APP_TTOD_DB_PATH);
		return (db.exists() && db.isFile());
	}

	/**
	 * Expects IN_APP_DB_PATH to have been set by unzipDatabase, loadExistingMobAppsPropertiesFile
	 * or downloadInAppDB.
	 */
	public static boolean isDBDownloaded() {
		File db = new File(IN_APP_DB_PATH);
		return (db.exists() && db.isFile());
	}

	/**
	 * Checks for the ttod file named by the current properties, not by IN_APP_TTOD_DB_NAME, so it
	 * reflects the version those properties record.
	 */
	public static boolean isAppTTODDBPresent() {
		
		if (MOBILE_APPS_PROPS == null) {
			return false;
		}
		
		String ttodFileName = "ttod.version_number.txt".replace("version_number", MOBILE_APPS_PROPS.getProperty("ttodDBVersion").trim());
		String path = getAppsAbsolutePath() + "/" + ttodFileName;
		File db = new File(path);
		return (db.exists() && db.isFile());
	}
	
	/**
	 * Without loaded properties it looks for the unversioned clc.sqlite file; otherwise for the
	 * file named by androidDBVersion, e.g. "clc.sqlite.5".
	 */
	public static boolean isAppRunBeforeBasedOnAppDB() {
		
		if (MOBILE_APPS_PROPS == null) {
			File db = new File("data/data/com.zenrevex.encyclopedia/databases/clc.sqlite");
			return (db.exists() && db.isFile());
		}
		
		String dbName = "clc.sqlite.version_number.gz".replace("version_number", MOBILE_APPS_PROPS.getProperty("androidDBVersion").trim());
		dbName = dbName.replace(".gz", "");
		String path = getApplicationPath();
		File customCLCfolder = new File(path);
		File searchDB = new File(customCLCfolder.getAbsolutePath() + "/" + dbName);
		return (searchDB.exists() && searchDB.isFile());
	}

	public static File getAppsAbsolutePath() {
		String appPath = getApplicationPath();
		File customCLCfolder = new File(appPath);
		return (new File(customCLCfolder.getAbsolutePath()));
	}
	
	public static File getAppsAbsolutePathForTemp() {
		String appPath = getApplicationPath()+ "temp/";
		File customCLCfolder = new File(appPath);
		return (new File(customCLCfolder.getAbsolutePath()));
	}
	
	public static Properties getMobileAppsProps() {
		return MOBILE_APPS_PROPS;
	}
	
	public static Properties getMobileAppsTempProps() {
		return MOBILE_APPS_TEMP_PROPS;
	}

	/**
	 * Counts a network that is still connecting as online; no active network gives false.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public static boolean isSDCardPresent() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	/**
	 * Returns false at the first permission not granted; the list currently holds one entry.
	 */
	public static boolean checkForPermissions(Context context){
		String permissions[] = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
		for (String permission : permissions){
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
				return false;
			}
		}
		return true;
	}

	public static void showAlertBox(Context context, String title, String message, String buttonCaption) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		// cancel closes the dialog and would fire any cancel listener set on it.
		alertDialogBuilder.setPositiveButton(buttonCaption, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		alertDialogBuilder.show();
	}
	
	/**
	 * Same dialog as showAlertBox, but the empty click handler leaves closing to the dialog's
	 * default button behaviour without calling cancel.
	 */
	public static void showAlertFrAdmin(Context context, String title, String message, String buttonCaption) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(buttonCaption, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			}
		});
		alertDialogBuilder.show();
	}

	/**
	 * Copies the bundled gzipped database into the databases folder under IN_APP_DB_NAME, so
	 * loadLocalPropFile or loadExistingMobAppsPropertiesFile must run first; any failure is only
	 * printed.
	 */
	public static void unzipDatabase(Context context) {
		try {
			File sdCardDirFile = createDir();
			GZIPInputStream gzipInputStream = new GZIPInputStream(context.getResources().openRawResource(R.raw.clc_230));
			IN_APP_DB_PATH = sdCardDirFile.getAbsolutePath() + "/" + IN_APP_DB_NAME;
			System.out.println(IN_APP_DB_NAME);
			// Older clc* files are removed before writing; deleteDBFile keeps names containing
			// IN_APP_DB_NAME, such as its "-journal" file.
			if (sdCardDirFile.exists()) {
				deleteDBFile(sdCardDirFile.getAbsolutePath());
			}
			OutputStream gzipExtractATSDCard = new FileOutputStream(IN_APP_DB_PATH);
			byte[] buffer = new byte[1024];
			int length = 0;
			// Decompresses in 1 KB chunks until read returns no bytes.
			while ((length = gzipInputStream.read(buffer)) > 0) {
				gzipExtractATSDCard.write(buffer, 0, length);
			}
			gzipExtractATSDCard.flush();
			gzipExtractATSDCard.close();
			gzipInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same order as unzipDatabase: stale ttod* files go first, then the bundled file is copied
	 * under IN_APP_TTOD_DB_NAME.
	 */
	public static void loadTechTerm(Context context) {
		try {
			File sdCardDirFile = createDir();
			if (sdCardDirFile.exists()) {
				deleteTTODFile(sdCardDirFile.getAbsolutePath());
			}
			
			InputStream inputTToDStream = new BufferedInputStream(context.getResources().openRawResource(R.raw.ttod_12));
			IN_APP_TTOD_DB_PATH = sdCardDirFile.getAbsolutePath() + "/" + IN_APP_TTOD_DB_NAME;
			OutputStream outputTToDStream = new FileOutputStream(IN_APP_TTOD_DB_PATH);
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = inputTToDStream.read(buffer)) > 0) {
				outputTToDStream.write(buffer, 0, length);
			}
			outputTToDStream.flush();
			outputTToDStream.close();
			inputTToDStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes regular files whose names start with "clc" and do not contain IN_APP_DB_NAME; e.g.
	 * retaining "clc.sqlite.5" removes "clc.sqlite.4" but keeps "clc.sqlite.5-journal".
	 */
	public static void deleteDBFile(String dbPath) {
		String dbToRetain = IN_APP_DB_NAME;
		File sourceLocation = new File("" + dbPath);
		for (File file : sourceLocation.listFiles()) {
			if (file != null && file.exists() && file.isFile() && file.getName().startsWith("clc") && !file.getName().contains(dbToRetain)) {
				file.delete();
			}
		}
	}
	
	/**
	 * Same rule as deleteDBFile for "ttod" names, keeping those that contain IN_APP_TTOD_DB_NAME.
	 */
	public static void deleteTTODFile(String ttodPath) {
		String dbToRetain = IN_APP_TTOD_DB_NAME;
		File sourceLocation = new File("" + ttodPath);
		for (File file : sourceLocation.listFiles()) {
			if (file != null && file.exists() && file.isFile() && file.getName().startsWith("ttod") && !file.getName().contains(dbToRetain)) {
				file.delete();
			}
		}
	}

	public static String getApplicationPath() {
		return "data/data/com.zenrevex.encyclopedia/databases/";
	}
	
	
	/**
	 * Resolves name inside dir and throws IOException when its canonical parent is not dir itself,
	 * so names like "../x" or "sub/x" are refused.
	 */
	private static File fileInDir(File dir, String name) throws IOException {
		File file = new File(dir, name);
		File parent = file.getCanonicalFile().getParentFile();
		if (parent == null || !parent.equals(dir.getCanonicalFile())) {
			throw new IOException("File name outside target folder: " + name);
		}
		return file;
	}
	
	/**
	 * Returns an empty Properties object, never null, when the file cannot be read.
	 */
	private static Properties loadPropertiesFile(String path) {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(path)) {
			properties.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}
	
	/**
	 * True only when the temp android.properties exists and its key/value pairs differ from
	 * MOBILE_APPS_PROPS, compared by Properties.equals; as a side effect it loads
	 * MOBILE_APPS_TEMP_PROPS.
	 */
	public static boolean isLatestMobAppsPropertiesFileOnServer () {
		String fileOnTemp = getAppsAbsolutePathForTemp().getAbsolutePath() + "/android.properties";
		File mobAppsProp = new File(fileOnTemp);
		boolean isNewFileOnServer = false;
		if (mobAppsProp.exists() && mobAppsProp.isFile()) {
			try {
				MOBILE_APPS_TEMP_PROPS = loadPropertiesFile(fileOnTemp);
			} catch(Exception e) {
				e.printStackTrace();
			}
			if (MOBILE_APPS_TEMP_PROPS != null && !MOBILE_APPS_TEMP_PROPS.equals(MOBILE_APPS_PROPS)) {
				isNewFileOnServer = true;
			}
		}
		return isNewFileOnServer;
	}
	
	/**
	 * When android.properties is absent, the names and paths keep whatever loadLocalPropFile or
	 * earlier calls set.
	 */
	public static void loadExistingMobAppsPropertiesFile () {
		File sdDirFile = getAppsAbsolutePath();
		String fileAtServerLocation = sdDirFile.getAbsolutePath() + "/";
		String path = fileAtServerLocation + "android.properties";
		File mobAppsProp = new File(path);
		if (mobAppsProp.exists() && mobAppsProp.isFile()) {
			
			MOBILE_APPS_PROPS = loadPropertiesFile(path);
			IN_APP_DB_NAME = "clc.sqlite.version_number.gz".replace("version_number", MOBILE_APPS_PROPS.getProperty("androidDBVersion"));
			IN_APP_DB_NAME = IN_APP_DB_NAME.replace(".gz", "");
			// getAppsAbsolutePath returns a File, whose string form is the absolute folder path
			// before "/" is appended.
			IN_APP_DB_PATH = getAppsAbsolutePath() + "/" + IN_APP_DB_NAME;
			IN_APP_TTOD_DB_NAME = "ttod.version_number.txt".replace("version_number", MOBILE_APPS_PROPS.getProperty("ttodDBVersion"));
			IN_APP_TTOD_DB_PATH = getAppsAbsolutePath() + "/" + IN_APP_TTOD_DB_NAME;
		}
	}
	

	/**
	 * MOBILE_APPS_PROPS takes the temp values before the file move is tried, so the fields change
	 * even if the move fails.
	 */
	public static void updateMobileAppsPropsFile() {
		String fromFile = getAppsAbsolutePathForTemp() + "/android.properties";
		try {
			MOBILE_APPS_PROPS = loadPropertiesFile(fromFile);
			File source = new File(fromFile);
			File destination = new File(getAppsAbsolutePath() + "/" + source.getName());
			if (source.renameTo(destination)) {
				System.out.println("android.properties File is moved successful!");
			} else {
				System.out.println("android.properties File is failed to move!");
			}
			// After a successful rename the source no longer exists, so this delete only acts when
			// the rename failed.
			if (source.delete()){
				System.out.println("android.properties File is deleted successfully from temp location!");
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads and decompresses the database version named in MOBILE_APPS_TEMP_PROPS, records
	 * that version in an info table, then removes the previous version's files; any failure in the
	 * download step is rethrown as FileNotFoundException, and the original exception is only
	 * logged.
	 */
	public static void downloadInAppDB() throws FileNotFoundException {
		File sdCardDirFile = createDir();

		int count;
		try {
			String androidDBVer = MOBILE_APPS_TEMP_PROPS.getProperty("androidDBVersion");
			String serverFileURL = Constants.S3_SERVER_DB_URL.replace("version_number", androidDBVer);
			URL url = new URL(serverFileURL);
			Log.d("FILE_URLLINK", "serverFileURL "+serverFileURL);
			URLConnection connection = url.openConnection();
			InputStream input = connection.getInputStream();
			
			byte data[] = new byte[2048];
			GZIPInputStream gzipInputStream = new GZIPInputStream(input);
			InputStream normalInputStream = new BufferedInputStream(gzipInputStream);
			
			String filename = "clc.sqlite.version_number.gz".replace("version_number", androidDBVer);
			filename = filename.replace(".gz", "");
			// fileInDir refuses a version value that would place the file outside the databases
			// folder.
			OutputStream gzipExtractATSDCard = new BufferedOutputStream(
					new FileOutputStream(fileInDir(sdCardDirFile, filename)),
					data.length);
			int index = 0;
			// index stays 0, so each read fills the buffer from its start and count bytes are
			// written out.
			while ((count = normalInputStream.read(data, index, data.length)) != -1) {

				gzipExtractATSDCard.write(data, 0, count);
			}
			gzipExtractATSDCard.flush();
			gzipExtractATSDCard.close();
			gzipInputStream.close();

			// The path and name fields change only after the new file is fully written and closed.
			IN_APP_DB_PATH = sdCardDirFile.getAbsolutePath() + "/" + filename;
			OLDDBPATH = "data/data/com.zenrevex.encyclopedia/databases/";
			IN_APP_DB_NAME = filename;
			// record the downloaded version inside the database itself
			SQLiteDatabase db = SQLiteDatabase.openDatabase(IN_APP_DB_PATH, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			String createSQL = "CREATE TABLE info (id integer primary key autoincrement, name text, value text)";
			db.execSQL(createSQL);
			ContentValues values = new ContentValues();
			values.put("name", "version");
			values.put("value", "" + androidDBVer);
			db.insert("info", null, values);
			db.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ERROR IN DOWNLOADING INAPP DB FILE", "EXCEPTION STACKTRACE IS "+ e);
			throw new FileNotFoundException();
		}
		// Reached only after a successful download, since every failure above throws.
		Browse.adapter = null;
		
		try {
			
			// With no current properties, the app was on the unversioned clc.sqlite file, so that
			// file is the one removed before returning; the finally block still runs.
			if (MOBILE_APPS_PROPS == null || MOBILE_APPS_PROPS.isEmpty()) {
				File oldDB = new File("data/data/com.zenrevex.encyclopedia/databases//clc.sqlite");
				if (oldDB.exists()) {
					oldDB.delete();
					System.out.println("Old DB prior to InApp update. Case db file upgraded from >=17 is deleted!");
				} else {
					System.out.println("InApp DB Delete operation is failed.when <=17");
				}
				return;
			}
			
			// This name comes from MOBILE_APPS_PROPS, the version in use before the download,
			// whereas the new file was named from MOBILE_APPS_TEMP_PROPS.
			String db=  "clc.sqlite.version_number.gz";
			db =   db.replace(".gz", "").replace("version_number",MOBILE_APPS_PROPS.getProperty("androidDBVersion").trim() );
			// Precondition is that the current version differs from the downloaded one. Otherwise
			// the file just written would be the one deleted below. Where it exists, the database is
			// opened and closed once before its file and "-journal" are removed.
			if (new File(sdCardDirFile + "/" + db).exists()) {
				SQLiteDatabase database = SQLiteDatabase.openDatabase(sdCardDirFile.getAbsolutePath() + "/" + db,
						null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				database.close();
			}
			File dbToDelete = new File(sdCardDirFile + "/" + db);
			File dbjournalFiletoDelete = new File(sdCardDirFile + "/" + db + "-journal");
			if (dbjournalFiletoDelete.exists()) {
				dbjournalFiletoDelete.delete();
				System.out.println("InAppUpdate. " + dbjournalFiletoDelete.getName() + " is deleted!");
			}
			if (dbToDelete.exists()) {
				dbToDelete.delete();
				System.out.println("InAppUpdate. " + dbToDelete.getName() + " is deleted!");
			}
			else if (new File(sdCardDirFile + "/clc.sqlite").exists()){
				new File(sdCardDirFile + "/clc.sqlite").delete();
				System.out.println("Old DB prior to InApp update. " + dbToDelete.getName() + " is deleted!");
			}
			else {
				System.out.println("InApp DB Delete operation is failed.");
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after every path above, including the early return, removing files starting
			// "android.clc" whose names lack the new version string, e.g. "5".
			String versionToRetain = MOBILE_APPS_TEMP_PROPS.getProperty("androidDBVersion").trim();
			File sourceLocation = new File("" + sdCardDirFile);
			for (File file : sourceLocation.listFiles()) {
				if (file != null && file.exists() && file.isFile() && file.getName().startsWith("android.clc") && !file.getName().contains(versionToRetain)) {
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Downloads the ttod file named by ttodDBVersion in MOBILE_APPS_TEMP_PROPS, then removes the
	 * previous version; download failures surface as FileNotFoundException.
	 */
	public static void downloadInAppTToDDB() throws FileNotFoundException {
		File sdCardDirFile = createDir();

		int count;
		try {
			String ttodDBVer = MOBILE_APPS_TEMP_PROPS.getProperty("ttodDBVersion");
			String serverFileURL = Constants.S3_SERVER_TTOD_URL.replace("version_number", ttodDBVer);
			String fileName = "ttod.version_number.txt".replace("version_number", ttodDBVer).trim();
			URL url = new URL(serverFileURL);
			Log.d("TTOD FILE_URLLINK", "serverFileURL "+ serverFileURL);
			URLConnection connection = url.openConnection();
			InputStream input = connection.getInputStream();

			byte data[] = new byte[1024];

			InputStream normalInputStream = new BufferedInputStream(input);
			
			// Writes through fileInDir, so a version value that resolves outside the folder fails
			// with IOException and ends up as FileNotFoundException.
			OutputStream outputStream = new FileOutputStream(fileInDir(sdCardDirFile, fileName));
			while ((count = normalInputStream.read(data)) > 0) {
				outputStream.write(data, 0, count);
			}
			outputStream.flush();
			outputStream.close();
			input.close();

			IN_APP_TTOD_DB_PATH = sdCardDirFile.getAbsolutePath() + "/" + fileName;
			IN_APP_TTOD_DB_NAME = fileName;

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("EXCEPTION ON DOWNLOADING IN APP TTOD DB FILE", "EXCEPTION STACKTRACE IS "+ e);
			throw new FileNotFoundException();
		}
		
		try {
			
			if (MOBILE_APPS_PROPS == null) {
				return;
			}
			String ttodDbFileName =  "ttod.version_number.txt";
			ttodDbFileName =   ttodDbFileName.replace("version_number",MOBILE_APPS_PROPS.getProperty("ttodDBVersion").trim() );
			ttodDbFileName = ttodDbFileName.trim();
			// When the current and new names match, the file just written is the previous one too,
			// so deleting it is skipped; the finally cleanup still runs.
			if (IN_APP_TTOD_DB_NAME.equalsIgnoreCase(ttodDbFileName)) {
				return;
			}
			
			File dbToDelete = new File(sdCardDirFile + "/" + ttodDbFileName);
				
			if (dbToDelete.exists()) {
				dbToDelete.delete();
				System.out.println("InAppTToDUpdate. " + dbToDelete.getName() + " is deleted!");
			} else {
				System.out.println("InApp TToD DB Delete operation is failed.");
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Removes any ttod* file whose name lacks the new version string, so only the fresh
			// download remains.
			String versionToRetain = MOBILE_APPS_TEMP_PROPS.getProperty("ttodDBVersion").trim();
			File sourceLocation = new File("" + sdCardDirFile);
			for (File file : sourceLocation.listFiles()) {
				if (file != null && file.exists() && file.isFile() && file.getName().startsWith("ttod") && !file.getName().contains(versionToRetain)) {
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Saves the server's android.properties into the temp folder; errors are rethrown with only
	 * the original message, and the streams are closed in finally.
	 */
	public static void downloadMobileAppsPropsOnTempLocation() throws Exception {
	
		InputStream input = null;
		BufferedInputStream normalInputStream = null;
		OutputStream outputStream = null;

		File sdDirFile = createTempDir();

		try {
			int count;
			
			URL url = new URL(Constants.S3_SERVER_PROPS_FILE_URL);
			Log.d("FILE_URLLINK", "File URL is " + url);
			URLConnection connection = url.openConnection();
			input = connection.getInputStream();

			byte data[] = new byte[1024];

			normalInputStream = new BufferedInputStream(input);
			outputStream = new FileOutputStream(sdDirFile + "/android.properties");
			
			// Copies in 1 KB chunks until read returns no more bytes.
			while ((count = normalInputStream.read(data)) > 0) {
				outputStream.write(data, 0, count);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("EXCEPTION ON DOWNLOADING andorid.properties FILE", "EXCEPTION STACKTRACE IS " + e);
			throw new Exception(e.getMessage());
		} finally {
			if (input != null) {
				input.close();
			}
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
			if (normalInputStream != null) {
				normalInputStream.close();
			}
		}
	}
	
	/**
	 * With no current properties this reports an update so the first download happens; otherwise
	 * the trimmed versions are compared ignoring case, e.g. "5" against "6" gives true.
	 * MOBILE_APPS_TEMP_PROPS must already be loaded.
	 */
	public static boolean isInAppDBUpdated () {
		
		if (MOBILE_APPS_PROPS == null) {
			return true;
		}
		
		boolean updated = false;
		String androidDBVer = MOBILE_APPS_PROPS.getProperty("androidDBVersion").trim();
		String tempDBVer = MOBILE_APPS_TEMP_PROPS.getProperty("androidDBVersion").trim();
		if (!tempDBVer.equalsIgnoreCase(androidDBVer)) {
			updated = true;
		}
		
		return updated;
	}

	/**
	 * Same rule as isInAppDBUpdated, applied to ttodDBVersion.
	 */
	public static boolean isInAppTToDUpdate () {
		if (MOBILE_APPS_PROPS == null) {
			return true;
		}

		boolean updated = false;
		String androidTToDVer = MOBILE_APPS_PROPS.getProperty("ttodDBVersion").trim();
		String tempTToDVer = MOBILE_APPS_TEMP_PROPS.getProperty("ttodDBVersion").trim();
		if (!tempTToDVer.equalsIgnoreCase(androidTToDVer)) {
			updated = true;
		}

		return updated;
	}
	public static String getInstalledAppVersionName(Context context) throws PackageManager.NameNotFoundException {

		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		return packageInfo.versionName.trim();
	}

	/**
	 * Returns false when no downloaded properties are loaded; otherwise true only when the store
	 * version number is greater than the installed versionName, e.g. "1.5" against "1.4".
	 */
	public static boolean checkDeviceNotificationforAS(Context context) {

		boolean isAvailable = false;
		if (MOBILE_APPS_TEMP_PROPS == null || MOBILE_APPS_TEMP_PROPS.isEmpty()) {
			return isAvailable;
		}
		String version = MOBILE_APPS_TEMP_PROPS.getProperty("Amazon").trim();
		String installedVersion = null;

		try {
			installedVersion = getInstalledAppVersionName(context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Both strings are compared as decimal numbers, so equal versions such as "1.5" and "1.5"
		// give false.
		if (Float.parseFloat(version) > Float.parseFloat(installedVersion)) {
			isAvailable = true;
		}
		return isAvailable;
	}

	/**
	 * Same comparison as checkDeviceNotificationforAS, using a different store's version property.
	 */
	public static boolean checkDeviceNotificationforGP(Context context) {
		boolean isAvailable = false;
		if (MOBILE_APPS_TEMP_PROPS == null || MOBILE_APPS_TEMP_PROPS.isEmpty()) {
			return isAvailable;
		}
		String version = MOBILE_APPS_TEMP_PROPS.getProperty("GooglePlay").trim();

		if (version == null) {
			version = MOBILE_APPS_TEMP_PROPS.getProperty("GooglePlay");
		}

		String installedVersion = null;

		try {
			installedVersion = getInstalledAppVersionName(context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (Float.parseFloat(version) > Float.parseFloat(installedVersion)) {
			isAvailable = true;
		}
		return isAvailable;
	}
	
	/**
	 * Builds an auto-cancelling notification that opens the app's page in the store given by
	 * Store; "GP" and "AS" select a URI, and any other value leaves the intent without data.
	 */
	public static void displayDeviceNotification(Context context,String Store) {
		
	     NotificationCompat.Builder mBuilder =
	                new NotificationCompat.Builder(context);
	        mBuilder.setSmallIcon(R.drawable.clclogo);
	        mBuilder.setContentTitle("CDE update available!");
	        mBuilder.setContentText("A new version of CDE is available.");
	        mBuilder.setTicker("CDE Update! New version available.");
	        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.clclogoforsecondlarge));
	        Intent intent2 = new Intent(Intent.ACTION_VIEW);
	        if(Store.equals("GP")){
	        intent2.setData(Uri.parse("market://details?id=" + context.getPackageName()));
	        }
	         else if(Store.equals("AS")){
	        intent2.setData(Uri.parse("amzn://apps/android?p=" + context.getPackageName()));
	         }
	         PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2,
					Intent.FLAG_ACTIVITY_NEW_TASK);
	        mBuilder.setContentIntent(pendingIntent);
	        mBuilder.setAutoCancel(true);
	        NotificationManager notificationManager =
	                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // Fixed id 1, so a repeated call replaces the earlier notification instead of adding
	        // another.
	        notificationManager.notify(1, mBuilder.build());
	        
	}
	
	/**
	 * Formats the current time with the device's default locale and time zone, e.g. pattern
	 * "yyyy-MM-dd".
	 */
	public static String getDateInStringFormat(String format) {
		Calendar cal = Calendar.getInstance();        
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(cal.getTime());
	}
}
