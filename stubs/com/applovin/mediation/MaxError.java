// Stand-in for AppLovin MAX's error type: the placeholder ads never fail, so nothing creates one.
package com.applovin.mediation;

public interface MaxError {
}
