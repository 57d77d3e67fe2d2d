/*
 * Builds the parameter map for a page-view event on top of the base event parameters. It adds the
 * session id and the names of the current and referring pages.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

class PageViewParams extends BaseEventParams {

  Map<String, Object> buildPageViewParams(String event_id, Context context, long startTime, Boolean appVersionChanged, Boolean firstLaunch, AnalyticsSession.Page urlHolder, AnalyticsSession.Page referUrlHolder, String sessionId, String installationId) {
    // The duration comes from the current page, or 0 when there is none.
    Map<String, Object> params = super.buildParams(event_id, context, startTime, urlHolder != null ? urlHolder.getDuration() : 0L, appVersionChanged, firstLaunch, installationId);
    params.put("sessionId", sessionId);
    if (urlHolder == null) {
      // Without a current page, a fixed constant is sent as the url; the referer below is handled
      // the same way.
      params.put("url", "21a9dc9376034b8a9326aae32dd99e6e");
    } else {
      params.put("url", urlHolder.getPageName());
    }
    if (referUrlHolder == null) {
      params.put("referer", "8cf1f64d97224f6eba3867b57822f528");
    } else {
      params.put("referer", referUrlHolder.getPageName());
    }
    return params;
  }
}
