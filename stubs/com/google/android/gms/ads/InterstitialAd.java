// Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves: only the type, never shown.
package com.google.android.gms.ads;

public class InterstitialAd {
}
