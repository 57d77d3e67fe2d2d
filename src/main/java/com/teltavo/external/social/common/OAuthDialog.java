package com.teltavo.external.social.common;

import java.util.Map;

/**
 * The sign-in services' web dialog. The dialog belongs to the outside services (their stand-ins
 * show none); here is only its listener, which the providers' dialog listeners implement.
 */
public final class OAuthDialog {
    private OAuthDialog() {
    }

    public interface AuthenticationFinishedListener {
        void onFinish(Map<String, String> params);

        void onFailed(int errorCode, String description, String failingUrl);

        void onCancel();
    }
}
