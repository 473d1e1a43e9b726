// Stand-in for the AdMob SDK's LoadAdError: the code and message of a failed ad load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
