// Stand-in for AppLovin MAX's loaded ad: a plain placeholder that the listeners receive.
package com.applovin.mediation;

public class MaxAd {
}
