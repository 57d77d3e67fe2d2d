package com.teltavo.external.social.instagram;

import com.teltavo.external.social.SignInStandIn;

/** Stands in for the outside Instagram sign-in service: the platform of {@link InstagramProvider}. */
public class Instagram extends SignInStandIn.StandInPlatform {
    Instagram(InstagramProvider provider) {
        super(provider);
    }
}
