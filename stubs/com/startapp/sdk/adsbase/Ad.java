// Stand-in for the StartApp SDK's Ad: the ad that listeners are handed.
package com.startapp.sdk.adsbase;

public class Ad {
}
