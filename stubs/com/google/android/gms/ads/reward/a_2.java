// Stand-in for the ad SDK's reward item; the app reads nothing from it.
package com.google.android.gms.ads.reward;

public final class a_2 {
}
