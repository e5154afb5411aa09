// Stand-in for ThemedToggleButtonGroup's ThemedButton (not served here): a Button that selects itself in its group when clicked.
package nl.bryanderidder.themedtogglebuttongroup;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class ThemedButton extends Button {
    private static final int SELECTED_BG = 0xFF4099F3;
    private static final int NORMAL_BG = 0xFFE0E0E0;
    private static final int NORMAL_TEXT = 0xFF323232;

    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelected(false);
    }

    /**
     * Selects this button in its group before the click listeners run, so they see the new
     * selection.
     */
    @Override
    public boolean performClick() {
        if (getParent() instanceof ThemedToggleButtonGroup) {
            ((ThemedToggleButtonGroup) getParent()).selectButton(getId());
        }
        return super.performClick();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundColor(selected ? SELECTED_BG : NORMAL_BG);
        setTextColor(selected ? Color.WHITE : NORMAL_TEXT);
    }
}
