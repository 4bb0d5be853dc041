// Stand-in for the ad SDK's AdMob mediation adapter: only its class names the request extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
