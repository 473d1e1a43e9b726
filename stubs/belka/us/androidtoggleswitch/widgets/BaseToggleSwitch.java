// Stand-in for the android-toggle-switch library's BaseToggleSwitch: a row of toggles, one checked at a time.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private OnToggleSwitchChangeListener listener;
    private int checkedPosition;

    public BaseToggleSwitch(Context context) {
        super(context);
    }

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    public int getCheckedTogglePosition() {
        return checkedPosition;
    }

    public void setCheckedTogglePosition(int position) {
        checkedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView toggle = (TextView) getChildAt(i);
            if (i == position) {
                // Colours are fixed in this stub; the library takes its checked and unchecked
                // colours from XML attributes.
                toggle.setBackgroundColor(0xFF3F51B5);
                toggle.setTextColor(Color.WHITE);
            } else {
                toggle.setBackgroundColor(0xFFE0E0E0);
                toggle.setTextColor(Color.BLACK);
            }
        }
        if (listener != null) {
            listener.onToggleSwitchChangeListener(position, true);
        }
    }
}
