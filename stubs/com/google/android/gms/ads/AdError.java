// Stand-in for the AdMob SDK's error type: the placeholder ads never fail, so nothing creates one.
package com.google.android.gms.ads;

public class AdError {
}
