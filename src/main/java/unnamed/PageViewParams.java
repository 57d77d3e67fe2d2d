package unnamed;

import android.content.Context;

import java.util.Map;

class PageViewParams extends BaseEventParams {

  Map<String, Object> buildPageViewParams(String event_id, Context context, long startTime, Boolean logCreate, Boolean location, AnalyticsSession.Page urlHolder, AnalyticsSession.Page referUrlHolder, String sessionid, String deviceIdValue) {
    Map<String, Object> params = super.buildParams(event_id, context, startTime, urlHolder != null ? urlHolder.getDuration() : 0L, logCreate, location, deviceIdValue);
    params.put("sessionId", sessionid);
    if (urlHolder == null) {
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
