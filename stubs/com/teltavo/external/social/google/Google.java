package com.teltavo.external.social.google;

import com.teltavo.external.social.SignInStandIn;

/** Stands in for the outside Google sign-in service: the platform of {@link GoogleProvider}. */
public class Google extends SignInStandIn.StandInPlatform {
    Google(GoogleProvider provider) {
        super(provider);
    }
}
