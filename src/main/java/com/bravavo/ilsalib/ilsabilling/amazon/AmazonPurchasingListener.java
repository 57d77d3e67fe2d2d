/*
 * Receives the four Amazon purchasing callbacks, logs each request status and turns it into
 * AmazonIapManager calls. A successful user-data answer stores the user id and marketplace, a
 * successful product answer loads the products and then reports that setup succeeded, and a
 * successful purchase hands its receipt on. A failed user-data or product answer disables all
 * purchases, and a failed purchase calls purchaseFailed with null.
 */
package com.bravavo.ilsalib.ilsabilling.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.bravavo.ilsalib.ilsabilling.utils.Logger;

/** Turns the store's answers into calls on the AmazonIapManager. */
public class AmazonPurchasingListener implements PurchasingListener {
	private final AmazonIapManager iapManager;

	public AmazonPurchasingListener(final AmazonIapManager iapManager) {
		this.iapManager = iapManager;
	}

	@Override
	public void onUserDataResponse(final UserDataResponse response) {
		Logger.d(AmazonIapManager.TAG + "onUserDataResponse " + response.getRequestStatus());
		if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
			iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
		} else {
			iapManager.disableAllPurchases();
		}
	}

	@Override
	public void onProductDataResponse(final ProductDataResponse response) {
		Logger.d(AmazonIapManager.TAG + "onProductDataResponse " + response.getRequestStatus());
		if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
			// Products are loaded before initialSuccess is called, so the manager already holds
			// them when it is told setup succeeded.
			iapManager.initialProductSuccess(response.getProductData());
			iapManager.initialSuccess();
		} else {
			iapManager.disableAllPurchases();
		}
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		Logger.d(AmazonIapManager.TAG + "onPurchaseResponse " + response.getRequestStatus());
		if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
			iapManager.handleReceipt(response.getReceipt(), response.getUserData());
		} else {
			iapManager.purchaseFailed(null);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
		Logger.d(AmazonIapManager.TAG + "onPurchaseUpdatesResponse " + response.getRequestStatus());
		if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
			// Every receipt in the page is handled with the same user data from the response.
			for (final Receipt receipt : response.getReceipts()) {
				iapManager.handleReceipt(receipt, response.getUserData());
			}
			// Requests the next page, which arrives as another call to this method, so receipts
			// are handled page by page until hasMore is false. A failed update response is only
			// logged.
			if (response.hasMore()) {
				PurchasingService.getPurchaseUpdates(false);
			}
		}
	}
}
