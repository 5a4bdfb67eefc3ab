// Stand-in for the AdMob adapter, whose class keys the network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
