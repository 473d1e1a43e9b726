// Stand-in for the Mobile Vision TextRecognizer: only its operational check.
package com.google.android.gms.vision.text;

import android.content.Context;

public class TextRecognizer {

    public boolean isOperational() {
        return true;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
