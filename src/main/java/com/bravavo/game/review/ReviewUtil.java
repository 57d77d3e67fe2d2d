/*
 * Decides whether an in-app rating prompt should appear. It works from state kept in the
 * "ilsreview" shared preferences (stored version name, last-check timestamp, "never" and "later"
 * flags, an open counter) plus a per-app file under the "Review" directory that holds the "rated"
 * marker. isShowRateDialog is the entry point: it first calls isSameAppVersion, which deletes the
 * rated file when the version changed, then checks the never/later flags and isNewDay, and finally
 * requires the open counter to exceed 3. Several checks write as they read: isNewDay clears the
 * later flag and stores a fresh timestamp, and a positive answer resets the counter to 0.
 */
package com.bravavo.game.review;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReviewUtil {
	private static final String DATABASE = "ilsreview";
	private static final String RATE_FLAG = "rated";

	private static final String FILE_NAME = "rv_";
	private static final String DIR_NAME = "Review";
	private static final String APP_VERSION_TAG = "version";
	private static final String DATE_TAG = "date";
	private static final String NEVER_TAG = "never";
	private static final String LATER_TAG = "later";
	private static final String APP_OPEN_TAG = "opentimes";

	public static final int GOOGLE_PLAY = 1;
	public static final int AMAZON = 2;

	protected static int getCurrDateDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	protected static int getCurrDateMonth() {
		// Calendar.MONTH is zero-based, so January returns 0 and December 11.
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	protected static void saveHaveRated(Context context) {
		// The marker lives in a file named "rv_" plus the app label rather than in the
		// preferences, so isSameAppVersion can discard it on a version change by deleting that one
		// file.
		FileUtil.writeToFile(context, DIR_NAME, FILE_NAME + getAppName(context), RATE_FLAG);
	}

	protected static boolean isRated(Context context) {
		String storedFlag = FileUtil.readFromFile(context, DIR_NAME, FILE_NAME + getAppName(context));
		// A missing or empty file counts as not rated; only the exact text "rated" counts.
		return TextUtils.isEmpty(storedFlag) ? false : storedFlag.equals(RATE_FLAG);
	}

	// 获取程序版本号
	protected static String getAppVersion(Context context) {
		String appVersion = null;
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null when the package lookup throws.
		return appVersion;
	}

	// 获取应用程序的名称
	protected static String getAppName(Context context) {
		String appName = null;
		try {
			appName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(context.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	// 获取应用程序的图标
	protected static Drawable getAppIcon(Context context) {
		Drawable appIcon = null;
		try {
			appIcon = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.loadIcon(context.getPackageManager());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appIcon;
	}

	protected static String getTimeStamp() {
		// isNewDay parses this value back with the same pattern, so the two patterns must stay
		// identical; hh is the 12-hour field.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
		Date curDate = new Date();
		return formatter.format(curDate);
	}

	protected static boolean isNewDay(Context context) {
		boolean isNewDay = false;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
		try {
			// On first use nothing is stored, so the default "" fails to parse and the catch
			// branch records the current time and reports false.
			Date oldDate = (Date) formatter.parseObject(SharePreferenceUtil.loadLocalString(context, DATABASE, DATE_TAG, ""));
			Date nowDate = (Date) formatter.parseObject(getTimeStamp());
			Log.d(DATABASE + ": ", oldDate.toString());
			Log.d(DATABASE + ": ", nowDate.toString());
			// Compares the dates field by field: a later year, a later month, or the same month
			// with a later day counts as a new day, e.g. stored day 10 and current day 11 of the
			// same month and year gives true.
			if (nowDate.getYear() > oldDate.getYear() || nowDate.getMonth() > oldDate.getMonth() || (nowDate.getMonth() == oldDate.getMonth() && nowDate.getDate() > oldDate.getDate())) {
				isNewDay = true;
				// A new day clears the "later" choice and moves the stored time forward, so the
				// same day is not reported as new a second time.
				saveIsShowLater(context, false);
				saveTimeStampToSP(context);
				Log.d(DATABASE + ": ", "isnewday");
			}
		} catch (ParseException e) {
			isNewDay = false;
			Log.d(DATABASE + ": ", "isnewday exception.");
			saveTimeStampToSP(context);
		}
		return isNewDay;
	}

	protected static boolean isSameAppVersion(Context context) {
		boolean isSameVersion = false;
		// A missing stored version reads as "", so a first run counts as a different version.
		isSameVersion = getAppVersion(context).equals(SharePreferenceUtil.loadLocalString(context, DATABASE, APP_VERSION_TAG, ""));
		if (!isSameVersion) {
			// Dropping the rated file lets a new version prompt again even if the user rated an
			// earlier one.
			FileUtil.removeFile(context, DIR_NAME, FILE_NAME + getAppName(context));
		}
		return isSameVersion;
	}

	protected static boolean isShowRateDialog(Context context) {
		boolean isShowDialog = false;
		// Runs before the other checks so that, for a new version, the rated file is already gone
		// when isRated is called below.
		boolean isSameVersion = isSameAppVersion(context);
		Log.d(DATABASE + ": ", "issameversion: " + isSameVersion);
		Log.d(DATABASE + ": ", "isnevershpw: " + SharePreferenceUtil.loadLocalBoolean(context, DATABASE, NEVER_TAG, false));
		// Passes only when "never" is not set (or the version changed) and either a new day began
		// or "later" is not set; isNewDay runs only if the first part holds, and when it returns
		// true the later flag is not read.
		if ((!SharePreferenceUtil.loadLocalBoolean(context, DATABASE, NEVER_TAG, false) || !isSameVersion)
				&& (isNewDay(context) || !SharePreferenceUtil.loadLocalBoolean(context, DATABASE, LATER_TAG, false))) {
			int openTime = getOpenTimeFromSP(context);
			Log.d(DATABASE + ": ", "isShowDialog, opentime: " + openTime);
			// Needs at least four recorded opens; e.g. 4 opens and not rated yields true and
			// stores 0, so the count starts over.
			if (openTime > 3) {
				if (!isRated(context) || !isSameVersion) {
					isShowDialog = true;
					saveOpenTimeToSP(context, 0);
				}
			}
		}
		return isShowDialog;
	}

	protected static void saveOpenTimeToSP(Context context, int times) {
		SharePreferenceUtil.saveLocalInt(context, DATABASE, APP_OPEN_TAG, times);
	}

	protected static int getOpenTimeFromSP(Context context) {
		return SharePreferenceUtil.loadLocalInt(context, DATABASE, APP_OPEN_TAG, 0);
	}

	protected static void saveVersionToSP(Context context, String version) {
		// Stores the version name from getAppVersion, which isSameAppVersion later compares
		// against.
		SharePreferenceUtil.saveLocalString(context, DATABASE, APP_VERSION_TAG, getAppVersion(context));
	}

	protected static void saveIsNeverShowToSP(Context context, boolean isNeverShow) {
		SharePreferenceUtil.saveLocalBoolean(context, DATABASE, NEVER_TAG, isNeverShow);
	}

	protected static void saveIsShowLater(Context context, boolean isShowLater) {
		SharePreferenceUtil.saveLocalBoolean(context, DATABASE, LATER_TAG, isShowLater);
	}

	protected static void saveTimeStampToSP(Context context) {
		SharePreferenceUtil.saveLocalString(context, DATABASE, DATE_TAG, getTimeStamp());
	}

	public static boolean isExistApp(Context ctx, String appname) {
		boolean isExist = false;
		PackageManager pkgManager = ctx.getPackageManager();
		List<PackageInfo> list = pkgManager.getInstalledPackages(0);
		for (PackageInfo pi : list) {
			// Substring match on package names, so "foo" matches "com.foo.bar"; the loop stops at
			// the first hit.
			if (pi.applicationInfo.packageName.contains(appname)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}
}
