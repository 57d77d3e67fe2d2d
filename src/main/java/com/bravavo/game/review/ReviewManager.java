/*
 * Holds one process-wide instance, replaced on each newInstance call. It counts launches through
 * ReviewUtil, asks whether a rating prompt is due, shows RateDialog and opens the store listing.
 * startCheckReview should run once per start, before canShowReview or showReview, so the count for
 * the current day and app version is current. The store is set to Google Play in the constructor.
 */
package com.bravavo.game.review;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class ReviewManager {

	protected static final String DEBUG_TAG = "ilsreview: ";
	private Context context;
	private RateDialog rateDialog = null;
	/**
	 * Null until newInstance runs, so getInstance can return null.
	 */
	private static ReviewManager reviewManager;
	private int storeTag;
	private String pkgName;
	
    ReviewManager(Context context, boolean isUseDefineView) {
		this.context = context;
		pkgName = context.getPackageName();
		
		storeTag = ReviewUtil.GOOGLE_PLAY;
		
		Log.d(DEBUG_TAG, "new instance: " + storeTag);
		// When isUseDefineView is false, rateDialog stays null, so showReview and
		// showReviewDialogDirectly need an instance built with true.
		if(isUseDefineView) rateDialog = new RateDialog(context, ReviewUtil.getAppIcon(context), ReviewUtil.getAppName(context),0);
	}
	
	/**
	 * 不提供自定义tag
	 * @param isUseDefineView true:使用默认UI false:不使用默认UI
	 */
	public static ReviewManager newInstance(Context context, boolean isUseDefineView) {
		// Each call replaces the previous instance, and a dialog held by the old one is no longer
		// reachable through getInstance.
		reviewManager = new ReviewManager(context,isUseDefineView);
		return reviewManager;
	}
	public static ReviewManager getInstance() {
		return reviewManager;
	}
	
	public void startCheckReview() {
		
		int openTime = ReviewUtil.getOpenTimeFromSP(context);
		
		//保存app version 到SP，如果有了新的版本，刷新数据
		if(ReviewUtil.isNewDay(context) || !ReviewUtil.isSameAppVersion(context)) {
			// A new day or app version clears "never show" and restarts the count. For example,
			// the first open on a new day resets the stored count to 0 and the save below then
			// stores 1.
			Log.d(DEBUG_TAG, "isnewday or isnewversion");
			ReviewUtil.saveVersionToSP(context, ReviewUtil.getAppVersion(context));
			ReviewUtil.saveIsNeverShowToSP(context, false);
			ReviewUtil.saveOpenTimeToSP(context, 0);
			openTime = 0;
		}
		
		// Pre-increment stores the count including this launch. For example, the third open on the
		// same day turns a stored 2 into 3.
		ReviewUtil.saveOpenTimeToSP(context, ++openTime);
		
		Log.d(DEBUG_TAG, "opentime:" + openTime);
	}
	
	public void showReview(int giftCoins, ReviewListener l) {
		
		// The coin reward is applied to the dialog even when the due check below decides not to
		// show it.
		Log.d(DEBUG_TAG, "review store tag dialog:" + storeTag);
		
		//设置奖励金币数量
		rateDialog.setCoinReward(giftCoins);
		
		// 不显示dialog
		if(!ReviewUtil.isShowRateDialog(context)) {
			Log.d(DEBUG_TAG, "not show review dialog.");
			
		} else {
			Log.d(DEBUG_TAG, "show review dialog." + rateDialog);
			// The listener is attached only on this branch, so when the prompt is not due, l is
			// never called.
			rateDialog.setListener(l);
			rateDialog.show();
		}
	}
	
	/**
	 * Shows the dialog without consulting ReviewUtil's due check.
	 */
	public void showReviewDialogDirectly(int giftCoins, ReviewListener l) {
		//设置奖励金币数量
		rateDialog.setCoinReward(giftCoins);
		rateDialog.setListener(l);
		rateDialog.show();
	}
	
	public void doReview() {
		// A blank package name throws. A null one, possible through setPkgName, fails at trim.
		if (TextUtils.isEmpty(pkgName.trim())) throw new NullPointerException();
		
		Log.d(DEBUG_TAG, "ilsreview: review store tag : " + storeTag);
		if (storeTag == ReviewUtil.GOOGLE_PLAY) { // 打开google play
			
			Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName);
			Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
			if (intent != null) {
				intent = new Intent(Intent.ACTION_VIEW, uri);
		        intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(intent);
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
			
	     } else if (storeTag == ReviewUtil.AMAZON) { // 打开amazon
	    	String url = null;
	    	// Uses the Amazon app's own scheme when that package is installed, and the web listing
	    	// otherwise.
	    	if (ReviewUtil.isExistApp(context, "com.amazon.venezia")) {
	    		url = "amzn://apps/android?p=" + pkgName;
	    	} else {
	    		url = "http://www.amazon.com/gp/mas/dl/android?p=" + pkgName;
	    	}
	    	
	    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	context.startActivity(i);
	     } else {
	    	 // 默认到market打开
	    	 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
	    	 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	 context.startActivity(i);
	     }
	
	}
	
	public void setPkgName(String name) {
		pkgName = name;
	}
	
	public boolean canShowReview() {
		return ReviewUtil.isShowRateDialog(context);
	}
	
	/**
	 * Tags 0, 1 and 2 match the never, rate and later buttons of RateDialog and save the same
	 * preferences. Any other tag is ignored. Preferences use the passed context, while the store
	 * is opened through the singleton.
	 */
	public void onChoice(Context context , int nId) {
		switch (nId) {
		case 0://never
			ReviewUtil.saveIsNeverShowToSP(context, true);
			break;
		case 1://rate
			getInstance().doReview();
			ReviewUtil.saveHaveRated(context);
			break;
		case 2://later
			ReviewUtil.saveIsShowLater(context, true);
			ReviewUtil.saveTimeStampToSP(context);
			break;
		default:
			break;
		}
	}
}
