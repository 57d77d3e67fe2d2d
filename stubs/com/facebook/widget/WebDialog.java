package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.Graph;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK 3.x: a web dialog with no page behind it. On show, an
 * "apprequests" dialog with an open session completes at once with a Bundle naming the new
 * request ("request") and its recipients ("to[0]", "to[1]", ...: the ids of "to", else of
 * "suggestions"). Any other dialog, a closed session or {@link Graph#failNextDialog()} completes
 * with an error.
 */
public class WebDialog extends Dialog {

    private final Session session;
    private final String action;
    private final Bundle params;
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final Context context;
        private final Session session;
        private final String action;
        private final Bundle params;
        private OnCompleteListener listener = null;

        public Builder(Context context, Session session, String action, Bundle params) {
            this.context = context;
            this.session = session;
            this.action = action;
            this.params = params;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }
    }

    private WebDialog(Builder builder) {
        super(builder.context);
        session = builder.session;
        action = builder.action;
        params = builder.params;
        listener = builder.listener;
    }

    @Override
    public void show() {
        Bundle values = null;
        FacebookException error = null;
        if (Graph.takeDialogFailure() || session == null || !session.isOpened()
                || !"apprequests".equals(action)) {
            error = new FacebookException("dialog " + action + " failed");
        } else {
            values = new Bundle();
            values.putString("request", Graph.nextRequestId());
            String ids = params.containsKey("to") ? params.getString("to") : params.getString("suggestions", "");
            String[] to = TextUtils.split(ids, ",");
            for (int i = 0; i < to.length; i++) {
                values.putString("to[" + i + "]", to[i].trim());
            }
        }
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }
}
