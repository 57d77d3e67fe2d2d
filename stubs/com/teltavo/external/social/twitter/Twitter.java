package com.teltavo.external.social.twitter;

import com.teltavo.external.social.SignInStandIn;

/** Stands in for the outside Twitter sign-in service: the platform of {@link TwitterProvider}. */
public class Twitter extends SignInStandIn.StandInPlatform {
    Twitter(TwitterProvider provider) {
        super(provider);
    }
}
