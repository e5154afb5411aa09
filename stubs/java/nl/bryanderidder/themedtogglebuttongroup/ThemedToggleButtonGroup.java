// Stand-in for ThemedToggleButtonGroup (not served here): a row of ThemedButtons with one selected at a time.
package nl.bryanderidder.themedtogglebuttongroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ThemedToggleButtonGroup extends LinearLayout {

    public ThemedToggleButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Selects the child ThemedButton with this id and deselects the other ThemedButtons.
     */
    public void selectButton(int viewId) {
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child instanceof ThemedButton) {
                child.setSelected(child.getId() == viewId);
            }
        }
    }
}
