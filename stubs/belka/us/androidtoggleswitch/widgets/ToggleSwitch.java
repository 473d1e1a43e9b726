// Stand-in for the android-toggle-switch library's ToggleSwitch: two toggles labelled "1" and "2".
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context) {
        this(context, null);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Labels are fixed "1" and "2" here; the library takes the toggle labels from its XML
        // attributes.
        addToggle(context, "1", 0);
        addToggle(context, "2", 1);
        setCheckedTogglePosition(0);
    }

    private void addToggle(Context context, String label, final int position) {
        TextView toggle = new TextView(context);
        toggle.setText(label);
        toggle.setGravity(Gravity.CENTER);
        toggle.setPadding(24, 12, 24, 12);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCheckedTogglePosition(position);
            }
        });
        addView(toggle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }
}
