/*
 * Queues payment records as JSON files in a FileCache under the PaymentCache subdirectory and
 * uploads them later in batches. cachePayment wraps a record in a cache entry. pushToRemote takes
 * up to the 50 oldest files, reads them into one JSON array and sends it through RequestClient's
 * sync instance, with EventuallySuccessListener and EventuallyErrorListener as listeners. The
 * static initializer registers a single instance with EventuallyQueue when the class is loaded.
 */
package com.teltavo;

import com.teltavo.utils.FileHandles;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.EventuallyErrorListener;
import unnamed.EventuallyQueue;
import unnamed.EventuallySuccessListener;
import unnamed.FileCache;
import unnamed.PaymentRequest;
import unnamed.RequestClient;

public class PaymentEventually implements IEventually {

  private static FileCache cache = new FileCache(LASConfig.getSubdirectory("PaymentCache"),
      2097152, 500);

  public static FileCache getCache() {
    return cache;
  }

  static final String paymentsPath = LASConfig.getApiUrl() + "payments";

  private static final String className = PaymentEventually.class.getName();

  public static String getLogTag() {
    return className;
  }

  static {
    PaymentEventually paymentEventually = new PaymentEventually();
    EventuallyQueue.register(paymentEventually, paymentEventually);
  }

  private PaymentEventually() {
  }

  private static JSONArray loadPaymentFiles(List<File> files) {
    // null tells pushToRemote there is nothing to send.
    if (files == null || files.isEmpty()) {
      return null;
    }
    JSONArray payments = new JSONArray();
    for (File file : files) {
      LASLog.internal.log(className, "[Load]" + file.getName());
      FileHandles.FileHandle handle = FileHandles.absoulte(file);
      JSONObject json = handle.readJSONObject();
      // An unreadable file is removed from the cache and left out of the batch.
      if (json == null) {
        cache.removeFile(file);
        continue;
      }
      payments.put(json);
    }
    return payments;
  }

  @Override
  public void pushToRemote() {
    // At most 50 files go out per push; any others wait for later pushes.
    List<File> files = cache.getOldestFiles(50);

    if (files == null || files.isEmpty()) {
      return;
    }

    // load
    JSONArray payments = loadPaymentFiles(files);
    // If every file was unreadable, the array is empty and no request is sent.
    if (payments == null || payments.length() == 0) {
      return;
    }

    // request
    PaymentRequest request = new PaymentRequest();
    // The success listener receives the request and the file list taken from the cache.
    RequestClient.getSyncInstance().requestObjectWithBody(request, payments.toString(),
        new EventuallySuccessListener(this, request, files), new EventuallyErrorListener(this));
  }

  static void cachePayment(JSONObject json) {
    saveToCache("Payment", json);
  }

  private static File saveToCache(String className, JSONObject json) {
    ILASCache.Entry entry = createCacheEntry(className, json);
    return cache.put(entry);
  }

  private static ILASCache.Entry createCacheEntry(String className, JSONObject json) {
    // Only the class name and version are set; the payment itself is stored as the entry's string
    // data.
    ILASCache.Entry entry = ILASCache.Entry.createEntry(className, "2.0", null, null);
    entry.mData = json.toString();
    return entry;
  }

}
