package com.teltavo.external.social.facebook;

import com.teltavo.external.social.SignInStandIn;

/** Stands in for the outside Facebook sign-in service: the platform of {@link FacebookProvider}. */
public class Facebook extends SignInStandIn.StandInPlatform {
    Facebook(FacebookProvider provider) {
        super(provider);
    }
}
