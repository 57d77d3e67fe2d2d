/*
 * Tracks a usage session and the pages viewed in it, turning activity resume and pause calls and
 * page start and end calls into page-view and session records that are queued through
 * AnalyticsEventually and flushed through EventuallyQueue. On resume it first compares the pause
 * time saved in preferences with sessionTimeout; when that gap is exceeded, it replays the stored
 * page records and starts a fresh session. On pause it records the time, writes the pause time and
 * a JSON snapshot of all pages to preferences, and then queues a session record. Pages form an
 * ordered list, and the records link each page to the one before it, with an opening record that
 * carries the session flags and a closing record after the last page.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.teltavo.AnalyticsEventually;
import com.teltavo.LASLog;
import com.teltavo.utils.LASUtils;
import com.teltavo.utils.ManifestInfo;
import com.teltavo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsSession {
    /**
     * In milliseconds, because it is compared with differences between System.currentTimeMillis
     * values; 30000 is 30 seconds.
     */
    private static final int defaultTimeout = 30000;
    /**
     * Static, so setSessionTimeout changes the expiry window for every instance. isSessionExpired
     * compares the gap to it with a strict greater-than.
     */
    private static long sessionTimeout = defaultTimeout;
    /**
     * Pages in the order they were started. The list is final, so startNewSession empties it in
     * place. sendPage, sendLastPage and buildPagesJson read it by position.
     */
    private final List<Page> pages;

    /**
     * Holds the resume and pause times used for the session record; startNewSession resets both to
     * 0.
     */
    private SessionTimes sessionTimer;
    private String sessionId;
    private SessionParamsBuilder sessionInfo;
    private Context context;
    /**
     * The activity from the last onResume. onPause only proceeds for this same instance, and then
     * sets it to null.
     */
    private Activity resumedActivity;
    private long startTime;
    // Time that the app went into background, for later expired
    private long lastPauseTime;
    /**
     * The most recently started page, which is also the last element of pages; endPage only
     * accepts its name.
     */
    private Page currentPage;

    /**
     * Null means "not yet known for this session". onResume fills it once, and startNewSession
     * sets it back to null.
     */
    private Boolean firstLaunch = null;

    /**
     * checkAppVersion only ever sets this to true. When the stored version matches, it stays null,
     * and the next onResume runs the check again.
     */
    private Boolean appVersionChanged = null;

    /**
     * Static and overwritten by every constructor call; the nested Page and SessionTimes classes
     * read it when they build records.
     */
    private static String installationId;

    public AnalyticsSession() {
        // Passing 0 leaves startTime at 0 until the first onResume.
        this(0);
    }

    /**
     * A t of 0 or less leaves startTime at 0, and the first onResume then sets it.
     */
    public AnalyticsSession(long t) {
        LASLog.logger.debug("AnalyticsSession", "start new session");
        pages = new ArrayList<>();
        // A new UUID for each session. startNewSession replaces it, and every page and session
        // record built afterwards carries it.
        sessionId = LASUtils.getUUID();
        sessionInfo = new SessionParamsBuilder();
        context = com.teltavo.LASConfig.getApplicationContext();

        if (t > 0) {
            startTime = t;
        }

        currentPage = null;
        resumedActivity = null;
        sessionTimer = new SessionTimes();
        installationId = com.teltavo.LASInstallation.currentInstallationId();
    }

    public String getSessionId() {
        return sessionId;
    }

    public static void setSessionTimeout(long sessionTimeout) {
        AnalyticsSession.sessionTimeout = sessionTimeout;
    }

    /**
     * Closes the old session and resets its state. Any pages still held get their closing record
     * queued first; then the id, flags, start time, timer and stored snapshot are reset.
     * restoreExpiredSession calls it with the resume time.
     */
    void startNewSession(long now) {

        LASLog.logger.info("AnalyticsSession", "start new session");

        if (!pages.isEmpty()) {
            // close the last page
            sendLastPage(true);
        }
        // Must come after sendLastPage, which reads the last element of pages.
        pages.clear();

        sessionId = LASUtils.getUUID();
        sessionInfo = new SessionParamsBuilder();

        // Set back to null so the next onResume fills both flags again for the new session.
        firstLaunch = null;
        appVersionChanged = null;

        startTime = now;
        currentPage = null;
        sessionTimer.reset();

        // clear session info in storage
        PreferencesUtils.putLong(com.teltavo.LASConfig.getApplicationContext(),
                com.teltavo.LASConfig.getLogTag(), "session_end_time", 0);
        // With session_end_time now 0, isSessionExpired returns false until onPause saves a new
        // time. Dropping the snapshot keeps the old pages from being replayed a second time.
        PreferencesUtils.putString(com.teltavo.LASConfig.getApplicationContext(),
                com.teltavo.LASConfig.getLogTag(), "session", null);
    }

    /**
     * Pair each call with onPause on the same activity. The expiry check runs before the resume
     * time is recorded, because startNewSession resets the timer and would wipe out a resume time
     * set earlier. The firstLaunch argument is only used while the session's flag is still null.
     */
    public void onResume(Activity activity, boolean firstLaunch) {
        LASLog.logger.info("AnalyticsSession", "--> onResume " + activity.getClass().getName());
        resumedActivity = activity;
        long now = System.currentTimeMillis();
        // send and clear expired session info
        restoreExpiredSession(now);
        sessionTimer.setResumeTime(now);
        // startTime is still 0 only when the constructor got t <= 0 and no new session has been
        // started since.
        if (startTime == 0) {
            startTime = now;
        }
        if (this.firstLaunch == null) {
            this.firstLaunch = Boolean.valueOf(firstLaunch);
        }
        //Sets whether this app is a launch the first time the current version of the app.
        if (this.appVersionChanged == null) {
            checkAppVersion(activity);
        }

    }

    /**
     * Handles only the activity that was last resumed; for any other activity it logs and returns
     * without saving or sending anything. The page snapshot is written before the session record
     * is queued.
     */
    public void onPause(Activity activity) {
        LASLog.logger.info("AnalyticsSession", "<-- onPause " + activity.getClass().getName());
        if (resumedActivity != activity) {
            LASLog.e("", "Please call onResume() before using onPause().");
            return;
        }
        resumedActivity = null;

        long now = System.currentTimeMillis();
        sessionTimer.setPauseTime(now);

        // save pause time
        lastPauseTime = now;
        // update context
        context = activity;
        // save session
        saveSession();
        // send session to server
        sendSessionOnPause(now);
    }

    /**
     * Each call appends a new Page and makes it current, so the page list grows in call order. No
     * record is sent until endPage.
     */
    public void startPage(String pageName, long timestamp) {
        LASLog.logger.info("AnalyticsSession", "--> startPage " + pageName);
        currentPage = new Page(pageName, timestamp);
        addPage(currentPage);
    }

    public void endPage(String pageName, long timestamp) {
        LASLog.logger.info("AnalyticsSession", "<-- endPage" + pageName);
        //  确保调用   Analytics.endPage(name)时，name 和 开始时传入的name相同
        if (currentPage != null && pageName.equals(currentPage.getPageName())) {
            // Sets endTime, unless the page was started with timestamp 0; in that case this
            // timestamp becomes the start time instead, and endTime stays 0.
            currentPage.markTime(timestamp);
            sendPage(true);
        } else {
            LASLog.e("AnalyticsSession", "Please call startPage() before using endPage().");
        }
    }



    /**
     * A null page is skipped, so pages never holds null.
     */
    private void addPage(Page p) {
        if (p != null) {
            this.pages.add(p);
        }
    }


    /**
     * Stores the pause time, plus a full snapshot of page records (opening, transitions, closing)
     * for a later onResume to replay after expiry. Each pause overwrites the previous snapshot.
     */
    private void saveSession() {
        PreferencesUtils.putLong(com.teltavo.LASConfig.getApplicationContext(), com.teltavo.LASConfig.getLogTag(), "session_end_time", lastPauseTime);
        PreferencesUtils.putString(com.teltavo.LASConfig.getApplicationContext(), com.teltavo.LASConfig.getLogTag(), "session", buildPagesJson().toString());
    }


    /**
     * Queues every stored record and then flushes once. getJSONArray throws JSONException when the
     * "pages" key is missing.
     */
    private void sendStoredPages(JSONObject pagesJson) throws JSONException {
        LASLog.logger.info("AnalyticsSession", "send  pageView");
        JSONArray pageArray = pagesJson.getJSONArray("pages");
        for (int i = 0; i < pageArray.length(); i++) {
            AnalyticsEventually.savePageView(pageArray.getJSONObject(i));
        }
        EventuallyQueue.flushPending();
    }

    /**
     * With one page, sends a first-page record carrying the session flags. Otherwise it sends a
     * transition from the second-to-last page to currentPage. pages is non-empty here, because
     * endPage needs a currentPage, and startNewSession clears currentPage together with pages.
     */
    private void sendPage(boolean saveEventually) {
        //  发送pageView
        JSONObject jsonObject = null;
        if (this.pages.size() == 1) {
            jsonObject = buildPageJson(null, this.pages.get(0), this.appVersionChanged,
                    this.firstLaunch);
        } else {// page >= 2
            // Example: with pages A, B and C, this builds the B-to-C transition, with both flags
            // false.
            jsonObject = buildPageJson(this.pages.get(pages.size() - 2), this.currentPage,
                    Boolean.FALSE, Boolean.FALSE);
        }
        AnalyticsEventually.savePageView(jsonObject);
        if (saveEventually) {
            EventuallyQueue.flushPending();
        }
    }

    /**
     * Builds the closing record, which has the last page and no next page. It reads the last
     * element of pages, so callers check that pages is non-empty first, as startNewSession does.
     */
    private void sendLastPage(boolean saveEventually) {
        JSONObject jsonObject = buildPageJson(this.pages.get(pages.size() - 1), null, Boolean.FALSE, Boolean.FALSE);
        AnalyticsEventually.savePageView(jsonObject);
        if (saveEventually) {
            EventuallyQueue.flushPending();
        }
    }

    /**
     * The record uses sessionTimer's resume time and duration, so it covers the stretch from the
     * last resume to the last pause.
     */
    private void sendSession(boolean saveEventually) throws JSONException {
        LASLog.logger.info("AnalyticsSession", "sendSessionFragment");
        AnalyticsEventually.saveSession(sessionTimer.toJson(sessionInfo, context, appVersionChanged, firstLaunch, sessionId));

        if (saveEventually) {
            EventuallyQueue.flushPending();
        }
    }


    /**
     * A stored end time of 0 means no pause has been saved since the last reset, and the session
     * is treated as not expired.
     */
    private boolean isSessionExpired(long now) {
        long lastEndTime = PreferencesUtils.getLong(com.teltavo.LASConfig.getApplicationContext(), com.teltavo.LASConfig.getLogTag(), "session_end_time", 0L);

        // Example: with the default 30000, a pause saved at 1000000 and a resume at 1031000 give a
        // gap of 31000, which counts as expired; a resume at 1030000 does not.
        return lastEndTime != 0 && ((now - lastEndTime) > sessionTimeout);
    }

    private void restoreExpiredSession(long now) {
        if (isSessionExpired(now)) {
            String pages = PreferencesUtils.getString(com.teltavo.LASConfig.getApplicationContext(), com.teltavo.LASConfig.getLogTag(), "session", null);
            if (!TextUtils.isEmpty(pages)) {
                JSONObject pageJson;
                try {
                    pageJson = new JSONObject(pages);
                    sendStoredPages(pageJson);
                    // the stored pages end with the last page's record, so startNewSession must not
                    // send it again
                    this.pages.clear();
                } catch (JSONException e) {
                    LASLog.e("AnalyticsSession", e);
                }
            }
            // Runs whether the snapshot was replayed, missing or unparsable. pages has only been
            // emptied in the replay case, so in the other cases startNewSession still queues the
            // closing record of the pages in memory.
            startNewSession(now);
        }
    }


    /**
     * A JSONException is only logged; the pause has already been saved by this point.
     */
    private void sendSessionOnPause(long now) {
        // send session to server
        try {
            sendSession(true);
        } catch (JSONException e) {
            LASLog.e("AnalyticsSession", e);
        }
    }

    /**
     * On the first run nothing is stored, so oldVersion is null, equals returns false, and the
     * version counts as changed.
     */
    private void checkAppVersion(Context context) {
        String oldVersion = PreferencesUtils.getString(context, com.teltavo.LASConfig.getLogTag(), "analytics_appVersion", null);
        String newVersion = ManifestInfo.getAppVersion(context);
        if (!newVersion.equals(oldVersion)) {
            appVersionChanged = true;
            PreferencesUtils.putString(context, com.teltavo.LASConfig.getLogTag(), "analytics_appVersion", newVersion);
        }
    }

    /**
     * 将所有的page信息封装成json代发送给服务端
     */
    JSONObject buildPagesJson() {
        // Example: pages A and B give three records, null to A with the session flags, A to B, and
        // B to null. A single page gives two records, opening and closing. No pages give an empty
        // array.
        JSONObject sessionJson = new JSONObject();
        JSONArray pageArray = new JSONArray();
        if (!this.pages.isEmpty()) {
            //Set appVersionChanged and firstLaunch feild
            if (this.pages.size() == 1) {
                pageArray.put(buildPageJson(null, this.pages.get(0), appVersionChanged, firstLaunch));
                pageArray.put(buildPageJson(this.pages.get(pages.size() - 1), null, Boolean.FALSE, Boolean.FALSE));
            } else {//多个page
                pageArray.put(buildPageJson(null, this.pages.get(0), appVersionChanged, firstLaunch));
                for (int i = 1; i < pages.size(); i++) {
                    pageArray.put(buildPageJson(this.pages.get(i - 1), this.pages.get(i), Boolean.FALSE, Boolean.FALSE));
                }
                pageArray.put(buildPageJson(this.pages.get(pages.size() - 1), null, Boolean.FALSE, Boolean.FALSE));
            }
        }
        // If put throws, the exception is swallowed and the object returned without "pages".
        try {
            sessionJson.put("pages", pageArray);
        } catch (JSONException e) {
        }
        return sessionJson;
    }

    /**
     * Picks the record shape by which side is null. A null fromPage makes an opening record, a
     * null toPage makes a closing record, and two pages make a transition.
     */
    JSONObject buildPageJson(Page fromPage, Page toPage,
                             Boolean appVersionChanged, Boolean firstLaunch) {
        JSONObject pageJson = null;
        if (fromPage == null) {
            //第一个page的json是： (null, page1Info, xx, xx)
            pageJson = Page.toJsonAsFirst(context, this.sessionId, toPage,appVersionChanged,firstLaunch);
        } else if (toPage == null) {
            //最后一个page的json是(pageXInfo, null, xx, xx)
            pageJson = Page.toJsonAsLast(context, this.sessionId, fromPage,appVersionChanged,firstLaunch);
        } else {
            //中间的 page的json是(pageXInfo, pageXInfo_plus)
            pageJson = toPage.toJson(context, this.sessionId, fromPage,appVersionChanged,firstLaunch);
        }
        return pageJson;
    }

   /**
    * A single viewed page with its own UUID, name, and start and end times. The static
    * pageMapBuilder is shared by all pages to turn them into request maps.
    */
   static class Page {
        private String pageId;
        private String pageName;
        private long startTime;
        private long endTime;
        public static final PageViewParams pageMapBuilder = new PageViewParams();

        public Page(String pageName, long startTimestamp) {
            initPage(pageName,startTimestamp);
        }
        private void initPage(String pageName, long startTimestamp) {
            this.pageName = pageName;
            this.startTime = startTimestamp;
            this.pageId = LASUtils.getUUID();
        }

        /**
         * A start timestamp of 0 is treated as unset, so the first mark fills startTime and later
         * marks fill endTime.
         */
        public void markTime(long t) {
            if (this.startTime == 0) {
                this.startTime = t;
            } else {
                this.endTime = t;
            }
        }

        public String getPageName() {
            return pageName;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        /**
         * Clamped at 0; for example, start 5000 and end 8000 give 3000, while a page that was
         * never ended has endTime 0 and gives 0.
         */
        public long getDuration() {
            long duration = getEndTime() - getStartTime();
            if (duration <= 0){
                duration = 0;
            }
            return duration;
        }

        public String getPageId() {
            return pageId;
        }

        //普通page 转换成 json
        public JSONObject toJson(Context context, String sessionId,
                                 Page previousPage,Boolean appVersionChanged, Boolean firstLaunch) {
            // A transition record uses this page's id and start time, with previousPage as its
            // origin.
            Map<String,Object> map = pageMapBuilder.buildPageViewParams(getPageId(), context, getStartTime(),
                    appVersionChanged, firstLaunch,previousPage, this, sessionId, installationId);
            return new JSONObject(map);
        }

        public static JSONObject toJsonAsLast(Context context, String sessionId, Page previousPage,
                                              Boolean appVersionChanged, Boolean firstLaunch) {
            // A closing record gets a fresh UUID rather than a page id, and reuses the previous
            // page's start time.
            Map<String,Object> map = pageMapBuilder.buildPageViewParams(LASUtils.getUUID(), context, previousPage.getStartTime(),
                    appVersionChanged, firstLaunch,previousPage, null, sessionId, installationId);
            return new JSONObject(map);
        }

        public static JSONObject toJsonAsFirst(Context context, String sessionId, Page page,
                                              Boolean appVersionChanged, Boolean firstLaunch) {
            // An opening record uses the page's own id and start time, and has no previous page.
            Map<String,Object> map = pageMapBuilder.buildPageViewParams(page.getPageId(), context, page.getStartTime(),
                    appVersionChanged, firstLaunch,null, page, sessionId, installationId);
            return new JSONObject(map);
        }

    }


  /**
   * Resume and pause times of the current foreground stretch. onResume overwrites resumeTime and
   * onPause overwrites pauseTime, so only the latest stretch is measured.
   */
  static class SessionTimes {
        private long pauseTime;
        private long resumeTime;

        public void reset() {
            pauseTime = 0;
            resumeTime = 0;
        }

        public JSONObject toJson(SessionParamsBuilder paramsBuilder, Context context,
                  Boolean appVersionChanged, Boolean firstLaunch, String sessionId) {
            // Each call uses a fresh UUID, so every pause queues a separate session record.
            Map<String,Object> map = paramsBuilder.buildRequestParams(LASUtils.getUUID(), context,
                    getResumeTime(), getDuration(),appVersionChanged, firstLaunch, sessionId, installationId);
            return new JSONObject(map);
        }

        public void setResumeTime(long t) {
            resumeTime = t;
        }

        public void setPauseTime(long t) {
            pauseTime = t;
        }

        public long getResumeTime() {
            return resumeTime;
        }

        public long getPauseTime() {
            return pauseTime;
        }

        /**
         * Example: resume 10000 and pause 25000 give 15000. Before any pause, pauseTime is 0, so
         * the difference is negative and becomes 0.
         */
        public long getDuration() {
            long duration = getPauseTime() - getResumeTime();
            if (duration <= 0) {
                duration = 0;
            }
            return duration;
        }
    }


}
