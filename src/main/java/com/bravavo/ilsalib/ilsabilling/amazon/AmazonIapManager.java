/*
 * Connects Amazon's PurchasingService to an IlsIapListener. The constructor registers an
 * AmazonPurchasingListener and asks for user data. onAmazonStart records the SKUs and requests
 * their product data, which comes back through initialProductSuccess to build formatted prices;
 * initialSuccess then hands those prices to the listener. Receipts go from handleReceipt through
 * handleConsumablePurchase to grantConsumablePurchase, which tells Amazon the outcome and reports
 * a purchase item. onAmazonStart must run before purchaseSku(int), fromSku and
 * initialProductSuccess, because skuList is null until then, and setAmazonUserId must store a user
 * before a grant can succeed.
 */
package com.bravavo.ilsalib.ilsabilling.amazon;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.bravavo.ilsalib.ilsabilling.IlsIapManager;
import com.bravavo.ilsalib.ilsabilling.model.IlsIapItem;
import com.bravavo.ilsalib.ilsabilling.utils.Logger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonIapManager {
	protected static final String TAG = "Amazon :";
	private final Context context;
	/**
	 * Maps each SKU to its formatted price. It is created in initialProductSuccess, so it stays
	 * null until product data has been handled.
	 */
	private Map<String, String> priceMap ;
	/**
	 * Null until onAmazonStart runs. It keeps the order of the caller's list, which
	 * purchaseSku(int) relies on for its positions.
	 */
	private List<AmazonSku> skuList;
	private IlsIapManager.IlsIapListener amazonIapListener;

	/**
	 * Null when no user is known. setAmazonUserId replaces it only when the user id changes.
	 */
	private UserIapData userIapData;

	public AmazonIapManager(Context context, IlsIapManager.IlsIapListener listener) {
		this.context = context;
		amazonIapListener = listener;
		initAmazonIap();
	}

	/**
	 * The listener is registered before getUserData so that the user-data response has a receiver.
	 */
	private void initAmazonIap(){
		AmazonPurchasingListener purchasingListener = new AmazonPurchasingListener(this);
		PurchasingService.registerListener(context, purchasingListener);
		PurchasingService.getUserData();
	}

	/**
	 * Duplicate IDs collapse in the set that is sent with the request, but skuList keeps every
	 * entry, so its positions match productArray one for one.
	 */
	public void onAmazonStart(List<String> productArray){
		skuList = new ArrayList<AmazonSku>();
		Set<String> products = new HashSet<String>();
		for (String product : productArray) {
			products.add(product);
			skuList.add(new AmazonSku(product));
		}
		Logger.d(TAG + "sku size " + skuList.size());
		PurchasingService.getProductData(products);
	}

	/**
	 * Asks for user data again and, with reset set to false, for the purchase updates since the
	 * last such request.
	 */
	public void onAmazonResume(){
		PurchasingService.getUserData();
		PurchasingService.getPurchaseUpdates(false);
	}

	/**
	 * position indexes skuList in onAmazonStart order, so an out-of-range value throws
	 * IndexOutOfBoundsException.
	 */
	public RequestId purchaseSku(int position){
		RequestId requestId = PurchasingService.purchase(skuList.get(position).getSku());
		return requestId;
	}

	/**
	 * The SKU is not checked here. A receipt for a SKU that is not in skuList is later answered
	 * with UNAVAILABLE by grantConsumablePurchase.
	 */
	public RequestId purchaseSku(String sku) {
		RequestId requestId = PurchasingService.purchase(sku);
		return requestId;
	}

	/**
	 * A null or empty id clears the user. Repeating the same id keeps the current object. Example:
	 * "A" then "A" keeps one UserIapData, while "A" then "B" builds a new one with B's
	 * marketplace.
	 */
	public void setAmazonUserId(final String newAmazonUserId, final String newAmazonMarketplace) {
		if (TextUtils.isEmpty(newAmazonUserId)) {
			if (userIapData != null) {
				userIapData = null;
			}
		} else if (userIapData == null || !newAmazonUserId.equals(userIapData.getAmazonUserId())) {
			userIapData = reloadUserData(newAmazonUserId, newAmazonMarketplace);
		}
	}

	/**
	 * receiptAlreadyFulfilled always returns false, so every receipt that is not canceled goes to
	 * grantConsumablePurchase. Any throwable is logged and swallowed, and no fulfillment result is
	 * sent in that case.
	 */
	public void handleConsumablePurchase(final Receipt receipt, final UserData userData) {
		try {
			if (receipt.isCanceled()) {
				revokeConsumablePurchase(receipt, userData);
			} else {
				if (receiptAlreadyFulfilled(receipt.getReceiptId(), userData)) {
					PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
				} else {
					grantConsumablePurchase(receipt, userData);
					// grantConsumablePurchase will call notifyFulfillment
				}
			}
		} catch (final Throwable e) {
			Logger.d(TAG + "Purchase cannot be completed, please retry");
		}
	}

	/**
	 * Only CONSUMABLE receipts are processed. Receipts of every other type get no fulfillment call
	 * and no listener callback.
	 */
	public void handleReceipt(final Receipt receipt, final UserData userData) {
		final ProductType receiptType = receipt.getProductType(); 
		switch (receiptType) {
		case CONSUMABLE:
			handleConsumablePurchase(receipt, userData);
			break;
		default:
			break;
		}
	}
	
	public void purchaseFailed(String sku){
		Logger.d(TAG + "Purchase failed!");
		amazonIapListener.purchaseFailed();
	}


	private void revokeConsumablePurchase(Receipt receipt, UserData userData){
		// Canceled receipts are currently ignored.
	}

	public UserIapData getUserIapData(){
		return userIapData;
	}

	public void disableAllPurchases() {
		amazonIapListener.notSupported();
	}

	private UserIapData reloadUserData(final String amazonUserId, final String amazonMarketplace) {
		Logger.d("--- reloadUserData Called." +" " +amazonUserId+", "+ amazonMarketplace);
		final UserIapData currentUserIapData = new UserIapData(amazonUserId, amazonMarketplace);
		return currentUserIapData;
	}

	/**
	 * A linear search that matches on the SKU string alone. It returns null when the SKU is not in
	 * skuList.
	 */
	private AmazonSku fromSku(final String sku, final String amazonMarketplace) {
		for (AmazonSku AmazonSku :skuList) {
			if (AmazonSku.getSku().equals(sku)) {
				return AmazonSku;
			}
		}
		return null;
	}

	private boolean receiptAlreadyFulfilled(String receiptId, UserData userData){
		// No record of fulfilled receipts is kept, so every receipt is treated as new.
		return false;
	}


	/**
	 * userIapData must be set first. If it is null, the NullPointerException is caught below and
	 * logged, and Amazon is not notified.
	 */
	private void grantConsumablePurchase(final Receipt receipt, final UserData userData) {
		try {
			final String skuName = receipt.getSku();
			Logger.d("---" + skuName +", " + userIapData.getAmazonMarketplace());
			final AmazonSku AmazonSku = fromSku(receipt.getSku(), userIapData.getAmazonMarketplace());
			if (AmazonSku == null){
				Logger.w(TAG + "The SKU [" + receipt.getSku() + "] in the receipt is not valid anymore ");
				//SKU is no longer valid, notify Amazon.
				PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
				return;
			}

			// Amazon is told FULFILLED before the listener hears of the purchase. The item carries
			// the receipt ID as its order ID.
			PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
			
			IlsIapItem item = new IlsIapItem();
			item.setAppStore("Amazon");
			item.setOrderId(receipt.getReceiptId());
			item.setUserId(userData.getUserId());
			item.setProductId(receipt.getSku());
			amazonIapListener.purchaseSuccess(item);
			
			
		} catch (final Throwable e) {		
			Logger.e(TAG + "Failed to grant consumable purchase, with error " + e.getMessage());
		}
	}
	
	/**
	 * Passes priceMap as it stands, which is null if initialProductSuccess has not run yet.
	 */
	protected void initialSuccess(){
		Logger.d(TAG + "initial success");
		amazonIapListener.initialSuccess(priceMap);

	}

	/**
	 * Each price's string form is parsed as JSON with "currency" and "value" keys. Example:
	 * currency "USD" and value "0.99" under a default en_US locale are stored as "$0.99". A JSON
	 * error skips only that SKU.
	 */
	public void initialProductSuccess(final Map<java.lang.String, Product> productData) {
		if (priceMap == null) {
			priceMap = new HashMap<String, String>();
		}
		for (AmazonSku sku : skuList) {
			Logger.d(TAG + "iabdebugger " + sku.getSku() + ", "+ productData.get(sku.getSku()).getPrice().toString());
			try {
				JSONObject json = new JSONObject(productData.get(sku.getSku()).getPrice().toString());
				// The locale takes its language and country from the device default. The currency
				// set on the next line decides the currency symbol used.
				Locale locale = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry(), json.getString("currency"));
				java.text.NumberFormat mCurrencyFormat = NumberFormat.getCurrencyInstance(locale);
				mCurrencyFormat.setCurrency(Currency.getInstance(json.getString("currency")));
				String temp = mCurrencyFormat.format(Double.valueOf(json.getString("value")));
				priceMap.put(sku.getSku(), temp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
