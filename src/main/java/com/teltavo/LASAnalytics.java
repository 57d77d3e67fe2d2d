package com.teltavo;

import android.app.Activity;
import android.content.Context;

import com.teltavo.utils.LASUtils;
import com.teltavo.utils.Validator;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import unnamed.AnalyticsSession;
import unnamed.DeviceParamsBuilder;
import unnamed.EventParamsBuilder;
import unnamed.EventuallyQueue;

/**
 * Tracks app statistics for you, such as sessions, page views, custom events
 * and purchases.
 */
public final class LASAnalytics {

    private static final String TAG = LASAnalytics.class.getName();
    private static boolean enabled = true;
    static boolean autoActivityTrack = true;
    /**
     * With 1, every logEvent triggers a flush right away.
     */
    static int eventsBeforeFlush = 1;
    /**
     * Created lazily by onResume or onPageStart.
     */
    private static volatile AnalyticsSession sessionTracker;
    private static AtomicInteger eventCount = new AtomicInteger(0);

    private LASAnalytics() {
    }

    // Builds the parameter map of custom events
    private static final EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();

    /**
     * Whether analytics is enabled.
     * 
     * @return Whether it is enabled.
     */
    public static boolean isEnable() {
        return enabled;
    }

    private static boolean isDisabled() {
        return !isEnable();
    }

    /**
     * Set whether analytics is enabled.
     * 
     * @param enabled Whether analytics is enabled.
     */
    public static void setAnalyticsEnabled(boolean enabled) {
        LASAnalytics.enabled = enabled;
    }

    /**
     * Set whether track Activity lifecycle callback automatically .
     * 
     * @param enableAutoTrack
     */
    public static void enableAutoActivityTrack(boolean enableAutoTrack) {
        LASAnalytics.autoActivityTrack = enableAutoTrack;
    }

    /**
     * Set session continue time. It is serve to track async behavior.
     *
     * @param duration the session continue time, in seconds.
     */
    public static void setSessionContinueSecond(long duration) {
        AnalyticsSession.setSessionTimeout(duration * 1000);
    }

    /**
     * Starts a new session or continues the previous one. Call this method in
     * every Activity.onResume().
     *
     * @param activity The Activity that is starting.
     */
    public static void onResume(Activity activity) {
        // Only onResume, onPause and trackFirstBoot check the enabled flag. Event, page and
        // purchase logging run regardless.
        if (isDisabled()) {
            return;
        }
        Validator.assertNotNull(activity, "Activity");
        if (null == sessionTracker) {
            sessionTracker = new AnalyticsSession();
        }
        sessionTracker.onResume(activity, false);
    }

    /**
     * Ends the current session. Call this method when leaving the activity.
     *
     * @param activity The Activity that is stopping.
     * @see #onResume(Activity)
     */
    public static void onPause(Activity activity) {
        if (isDisabled()) {
            return;
        }
        Validator.assertNotNull(activity, "Activity");
        // Without an earlier onResume or onPageStart there is no session to pause.
        if (sessionTracker != null) {
            sessionTracker.onPause(activity);
        }
        EventuallyQueue.flushPending();
        // Resetting after the flush makes the threshold count only the events since the last
        // flush.
        eventCount.set(0);
    }

    /**
     * To track page views inside a single Activity, call this method when the
     * page is displayed.
     *
     * @param pageName A name for this view.
     */
    public static void onPageStart(String pageName) {
        long now = System.currentTimeMillis();
        if (sessionTracker == null) {
            // A tracker created here starts at the page's start time.
            sessionTracker = new AnalyticsSession(now);
        }
        Validator.assertNotNull(pageName, "pageName");
        sessionTracker.startPage(pageName, now);
    }

    /**
     * To track page views inside a single Activity, call this method when the
     * page is no longer displayed.
     *
     * @param pageName A name for this view.
     */
    public static void onPageEnd(String pageName) {
        long now = System.currentTimeMillis();
        // Without a tracker, the page end is logged as an error and dropped.
        if (sessionTracker == null) {
            LASLog.e(TAG, "onPageStart() must be called first.");
            return;
        }
        Validator.assertNotNull(pageName, "pageName");
        sessionTracker.endPage(pageName, now);
    }

    /**
     * Tracks that an event occurred. This can help you identify how often users tap
     * a particular button for instance.
     * <p/>
     *
     * @param id The name of the event that occurred.
     */
    public static void logEvent(String id) {
        logEvent(id, 0, null);
    }

    /**
     * Tracks that an event occurred. This can help you identify how often users tap
     * a particular button for instance.
     * <p/>
     *
     * @param id   The name of the event that occurred.
     * @param args A map (collection) of key-value pairs that annotate the event.
     */
    public static void logEvent(String id, Map<String, String> args) {
        logEvent(id, 0, args);
    }

    /**
     * Tracks that an event has occurred. The method is generally used when a given event
     * occurs often, differing only by an associated value.
     * <p/>
     *
     * @param id    The name of the event that occurred.
     * @param value associated int value.
     * @param args  A map (collection) of key-value pairs that annotate the event.
     */
    public static void logEvent(String id, long value, Map<String, String> args) {
        Validator.assertNotNull(id, "eventId");
        String uuid = LASUtils.getUUID();

        Map<String, Object> eventParams = eventParamsBuilder.buildEventParams(
                uuid, LASConfig.getApplicationContext(), id, value,
                new Date().getTime(), args);
        AnalyticsEventually.saveCustomEvent(new JSONObject(eventParams));
        // The event is cached first, then counted. With eventsBeforeFlush = 3, every third event
        // flushes and resets the count to 0.
        eventCount.incrementAndGet();
        if (eventCount.get() >= LASAnalytics.eventsBeforeFlush) {
            EventuallyQueue.flushPending();
            eventCount.set(0);
        }
    }

    /**
     * Tracks a purchase event. Call the method at the payment success callback.
     *
     * @param transactionID transaction id provided by the store.
     * @param productID     product id bought by user.
     * @param productName   product name.
     * @param currency      monetary type,e.g:USD,CNY
     * @param orderStatus   order status,it has been defined in enum {@link LASPayment.Status}.
     * @param amount        the amount that user paid
     * @param type          Display title from localized product details
     * @param description   Display description from localized product details
     */
    public static void logPurchase(String transactionID, String productID,
            String productName, String currency, LASPayment.Status orderStatus, long amount, String type, String description) {
        // The session id stays null when no tracker exists; the payment is still cached.
        String sessionid = null;
        if (sessionTracker != null) {
            sessionid = sessionTracker.getSessionId();
        }
        LASPayment paymentEvent = new LASPayment(productID, type, productName,
        		description, orderStatus, amount, currency, sessionid, LASPayment.PAYSOURCE_GOOGLE_PLAY);

        // Purchases always flush at once, independent of the event counter.
        PaymentEventually.cachePayment(paymentEvent.toJson());
        EventuallyQueue.flushPending();
    }
    
    public static void logPurchase(JSONObject receipt, LASPayment.Status orderStatus, String source)
    {
    	String sessionid = null;
    	if (sessionTracker != null) {
    	    sessionid = sessionTracker.getSessionId();
    	}
    	LASPayment paymentEvent = new LASPayment(orderStatus, receipt, sessionid, source);
    	PaymentEventually.cachePayment(paymentEvent.toJson());
        EventuallyQueue.flushPending();
    }
    
    public static void logPurchase(LASProduct productDetail, LASPayment.Status orderStatus, String source)
    {
    	String sessionid = null;
    	if (sessionTracker != null) {
    	    sessionid = sessionTracker.getSessionId();
    	}
    	LASPayment paymentEvent = new LASPayment(productDetail, orderStatus, source, sessionid);
    	PaymentEventually.cachePayment(paymentEvent.toJson());
        EventuallyQueue.flushPending();
    }
    
    public static void logPurchase(LASProduct productDetail, LASPayment.Status orderStatus)
    {
    	// Defaults the source to "google_play".
    	LASAnalytics.logPurchase(productDetail, orderStatus, "google_play");
    }

    /**
     * Caches a NewUser record of device parameters and flushes. Nothing here prevents repeated
     * calls.
     */
    static void trackFirstBoot(Context context) {
        LASLog.debug.log(TAG, "invoke trackFirstBoot()");
        if (isDisabled()) {
            return;
        }

        DeviceParamsBuilder deviceParamsBuilder = new DeviceParamsBuilder();
        Map<String, Object> deviceinfo = deviceParamsBuilder.buildDeviceParams(
                LASUtils.getUUID(), context);
        JSONObject deviceEvent = new JSONObject(deviceinfo);

        AnalyticsEventually.saveNewUser(deviceEvent);
        EventuallyQueue.flushPending();
    }
}
