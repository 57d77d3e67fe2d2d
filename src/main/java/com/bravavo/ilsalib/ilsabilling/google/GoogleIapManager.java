/*
 * Connects Google Play billing, through IabHelper, to an IlsIapListener. initIabHelper sets up the
 * helper and queries the inventory for the given SKUs. The inventory callback fills priceMap,
 * consumes owned purchases or hands them to the recover listener, and then reports initialSuccess.
 * purchaseSku stores a random payload in receiptId and launches the flow, and the purchase
 * callback checks that payload, reports the item and consumes it. The host must forward activity
 * results to onGoogleActivityResult, and onGoogleDestroy sets iabHelper to null, which the
 * callbacks check.
 */
package com.bravavo.ilsalib.ilsabilling.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bravavo.ilsalib.ilsabilling.IlsIapManager;
import com.bravavo.ilsalib.ilsabilling.google.utils.IabHelper;
import com.bravavo.ilsalib.ilsabilling.google.utils.IabResult;
import com.bravavo.ilsalib.ilsabilling.google.utils.Inventory;
import com.bravavo.ilsalib.ilsabilling.google.utils.Purchase;
import com.bravavo.ilsalib.ilsabilling.model.IlsIapItem;
import com.bravavo.ilsalib.ilsabilling.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GoogleIapManager {
	private String publicKey;
	private Context context;
	/**
	 * Maps each SKU to the price string from its SkuDetails. purchaseSku(String) only proceeds for
	 * SKUs found here.
	 */
	Map<String, String> priceMap ;
	private IlsIapManager.IlsIapListener googleIapListener;

	private IabHelper iabHelper;
	private List<String> skuList;
	/**
	 * The payload of the most recently launched flow. Each launch overwrites it, so only the
	 * latest flow's purchase passes verifyDeveloperPayload.
	 */
	private String  receiptId;
	private IlsIapManager.RecoverPurchasedListener recoverPurchasedListener;
	
	public GoogleIapManager(Context context, String publicKey, IlsIapManager.IlsIapListener listener) {
		this.context = context;
		this.publicKey = publicKey;
		googleIapListener = listener;
		priceMap = new HashMap<String, String>();
	}
	
	public void onGoogleDestroy(){
		if (iabHelper != null)
			iabHelper.dispose();

		iabHelper = null;
	}
	public void setRecoverPurchasedListener(IlsIapManager.RecoverPurchasedListener recoverPurchasedListener){
		this.recoverPurchasedListener = recoverPurchasedListener;
	}

	/**
	 * Returns false when no helper exists, so the caller can treat the result as not handled here.
	 */
	public boolean onGoogleActivityResult(int requestCode, int resultCode, Intent data){
		if (iabHelper == null) return false;
		return iabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Stores the caller's list itself, so the inventory query and the purchase methods see it as
	 * it stands at each call.
	 */
	public void initIabHelper(List<String> skuArray) {
		skuList  = skuArray;
		iabHelper = new IabHelper(context, publicKey);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess() || iabHelper == null) {
					googleIapListener.notSupported();
				}
				try {
					iabHelper.queryInventoryAsync(true, skuList, inventoryListener);
				} catch (Exception e) {
					googleIapListener.notSupported();
				}
			}
		});
	}


	private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			Logger.d("iabdebugger inventery query finished: " + result);
			if (iabHelper == null) {
				googleIapListener.notSupported();
			} else if (result.isFailure()) {
				Logger.d("iabdebugger Failed to query inventory: " + result);
				googleIapListener.notSupported();
			} else {
				// Cleared first so that SKUs missing from this query do not keep old prices.
				priceMap.clear();
				for (String sku : skuList) {
					Purchase purchase = inv.getPurchase(sku);

					// When a recover listener is set, the first owned SKU triggers purchasedBefore
					// and returns, so the later prices and initialSuccess are skipped. Otherwise
					// the owned purchase is consumed, and its price is still recorded.
					if (inv.hasPurchase(sku) && purchase != null) {
						if (recoverPurchasedListener != null){
							recoverPurchasedListener.purchasedBefore();
							return;
						} else {
							try {
								Logger.d("iabdebugger inventery has purchase start consume.");
								iabHelper.consumeAsync(purchase, consumeFinishedListener);
							} catch (Exception e) {
								googleIapListener.notSupported();
							}
						}
					}
					if (inv.getSkuDetails(sku) != null) {
						priceMap.put(sku, inv.getSkuDetails(sku).getPrice());
					}
				}
				googleIapListener.initialSuccess(priceMap);
			}
		}
	};


	/**
	 * Only logs the result. The outcome of a consume is not passed to any listener.
	 */
	private IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Logger.d("iabdebugger onConsumeFinished" + result);
		}
	};

	/**
	 * The payload is a random UUID with its hyphens removed, which gives 32 hex characters. If
	 * context is not an Activity, the cast throws inside the try and purchaseFailed is reported.
	 */
	public void purchaseSku(int position){
		receiptId = UUID.randomUUID().toString().replaceAll("-", "");
		Logger.d("iabdebugger item click: " + skuList.get(position) + " ; ReceiptId: " + receiptId);
		try {
			iabHelper.launchPurchaseFlow((Activity) context, skuList.get(position),
					10001, mPurchaseFinishedListener,receiptId);
		} catch (Exception e) {
			googleIapListener.purchaseFailed();
		}
	}
	
	public void purchaseSku(String sku){
		// Both checks must pass: the SKU was part of the query, and the inventory returned details
		// for it.
		if (skuList.contains(sku) && priceMap.containsKey(sku)){
			receiptId = UUID.randomUUID().toString().replaceAll("-", "");
			Logger.d("iabdebugger item click: " + sku + " ; ReceiptId: " + receiptId);
			try {
				iabHelper.launchPurchaseFlow((Activity) context, sku,
						10001, mPurchaseFinishedListener,receiptId);
			} catch (Exception e) {
				googleIapListener.purchaseFailed();
			}
		} else {
			googleIapListener.purchaseFailed();
		}
	}


	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Logger.d("iabdebugger Call mPurchaseFinishedListener result:" + result);
			if (result.isFailure()) {
				Logger.d("iabdebugger Error purchasing:" + result);
				googleIapListener.purchaseFailed();
			} else if (purchase == null || !verifyDeveloperPayload(purchase)) {
				Logger.d("iabdebugger Error purchasing: developer payload does not match");
				googleIapListener.purchaseFailed();
			} else {
				IlsIapItem item = new IlsIapItem();
				item.setAppStore("GooglePlay");
				item.setOrderId(purchase.getOrderId());
				item.setPackageName(purchase.getPackageName());
				item.setProductId(purchase.getSku());
				item.setPurchaseState(purchase.getPurchaseState());
				item.setPurchaseTime(purchase.getPurchaseTime());
				item.setToken(purchase.getToken());
				googleIapListener.purchaseSuccess(item);
				// purchaseSuccess is sent before the consume. A consume that throws then produces
				// notSupported after the success has already been reported.
				for (String strSKUID : skuList) {
					if (purchase.getSku().equals(strSKUID)) {
						Logger.d("iabdebugger purchase: " + strSKUID);
						try {
							iabHelper.consumeAsync(purchase,consumeFinishedListener);
						} catch (Exception e){
							googleIapListener.notSupported();
						}
					}
				}
			}
		}
	};


	/**
	 * A null payload, or one from an earlier flow whose receiptId has since been replaced, fails
	 * the check.
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
		boolean result = false;
		String payload = p.getDeveloperPayload();
		if (payload != null && payload.equals(receiptId)){
			Logger.d("iabdebugger verifyDeveloperPayload success");
			result = true;
		}
		return result;
	}

}
