// Stand-in for the VerticalTabLayout library's TabView (not served here): one tab, showing its title in the selected or normal look.
package com.partner.tabtools.verticalTab;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class TabView extends TextView {
    private final TabTitle title;

    TabView(Context context, TabTitle title) {
        super(context);
        this.title = title;
        setText(title.content);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, title.textSize);
        setGravity(Gravity.CENTER);
        setPadding(0, title.textSize / 2, 0, title.textSize / 2);
        setSelected(false);
    }

    /**
     * The selected tab shows its selected colour in bold, the others their normal colour.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(selected ? title.selectedColor : title.normalColor);
        setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Badges are not drawn: the app passes none.
     */
    public static class TabBadge {
    }

    /**
     * Icons are not drawn: the app passes none.
     */
    public static class TabIcon {
    }

    public static class TabTitle {
        private final String content;
        private final int textSize;
        private final int selectedColor;
        private final int normalColor;

        private TabTitle(Builder builder) {
            content = builder.content;
            textSize = builder.textSize;
            selectedColor = builder.selectedColor;
            normalColor = builder.normalColor;
        }

        public static class Builder {
            private String content;
            private int textSize;
            private int selectedColor;
            private int normalColor;

            public Builder setContent(String content) {
                this.content = content;
                return this;
            }

            /**
             * In pixels.
             */
            public Builder setTextSize(int textSize) {
                this.textSize = textSize;
                return this;
            }

            public Builder setTextColor(int selectedColor, int normalColor) {
                this.selectedColor = selectedColor;
                this.normalColor = normalColor;
                return this;
            }

            public TabTitle build() {
                return new TabTitle(this);
            }
        }
    }
}
