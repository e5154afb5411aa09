/*
 * Binds the theme fragment's views under a given root view: the progress and effect lists, the
 * effect and device layouts, a toggle button group, a vertical tab layout, a view pager, an
 * offline text view and an online frame. It also routes clicks on the total and favourite toggles
 * to onTotalToggleClicked and onFavToggleClicked. Each lookup throws if its id is missing or has
 * the wrong type. unbind nulls all eleven fields and removes the two listeners. It works once, and
 * a second call throws.
 */
package com.pelravex.localcontrol;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.partner.tabtools.verticalTab.VerticalTabLayout;

import nl.bryanderidder.themedtogglebuttongroup.ThemedButton;
import nl.bryanderidder.themedtogglebuttongroup.ThemedToggleButtonGroup;

public class LocalControlThemeFragment_ViewBinding implements Unbinder {
    private LocalControlThemeFragment target;

    /**
     * The two toggle views are held here as well as in the fragment's fields, so unbind can still
     * reach them after those fields are nulled.
     */
    private View view7f08019f;
    private View view7f080097;

    /**
     * Only a constructor taking an explicit source view exists; nothing derives the root from the
     * target.
     */
    public LocalControlThemeFragment_ViewBinding(
            final LocalControlThemeFragment target, View source) {
        this.target = target;

        View view;

        target.progressList = Utils.findRequiredViewAsType(source, R.id.progressList, "field 'progressList'", ListView.class);

        target.effectList = Utils.findRequiredViewAsType(source, R.id.effectList, "field 'effectList'", ListView.class);
        target.effectLayout = Utils.findRequiredViewAsType(source, R.id.effectLayout, "field 'effectLayout'", LinearLayout.class);
        target.deviceLayout = Utils.findRequiredViewAsType(source, R.id.deviceLayout, "field 'deviceLayout'", LinearLayout.class);
        target.effectDataTypeBtnGroup = Utils.findRequiredViewAsType(source, R.id.effectDataTypeBtnGroup, "field 'effectDataTypeBtnGroup'", ThemedToggleButtonGroup.class);

        // A single lookup serves both the field and the click handler. The description text names
        // both uses, so an error for a missing id reports what needed it.
        view = Utils.findRequiredView(source, R.id.totalToggle, "field 'totalToggle' and method 'onTotalToggleClicked'");
        // castView checks that the found view is a ThemedButton before it is stored.
        target.totalToggle = Utils.castView(view, R.id.totalToggle, "field 'totalToggle'", ThemedButton.class);
        view7f08019f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTotalToggleClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.favToggle, "field 'favToggle' and method 'onFavToggleClicked'");
        target.favToggle = Utils.castView(view, R.id.favToggle, "field 'favToggle'", ThemedButton.class);
        view7f080097 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFavToggleClicked(p0);
            }
        });

        // Here the field names differ from the IDs: dataTypeVertTabLayout and deviceOneLineUI.
        // Renaming an ID means changing both the R reference and the quoted text.
        target.verticalTabLayout = Utils.findRequiredViewAsType(source, R.id.dataTypeVertTabLayout, "field 'verticalTabLayout'", VerticalTabLayout.class);
        target.deviceDataViewPager = Utils.findRequiredViewAsType(source, R.id.deviceDataViewPager, "field 'deviceDataViewPager'", ViewPager.class);
        target.deviceOfflineView = Utils.findRequiredViewAsType(source, R.id.deviceOfflineView, "field 'deviceOfflineView'", TextView.class);
        target.deviceOnLineUI = Utils.findRequiredViewAsType(source, R.id.deviceOneLineUI, "field 'deviceOnLineUI'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        LocalControlThemeFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the target first makes a repeated unbind throw at the check above.
        this.target = null;

        target.progressList = null;

        target.effectList = null;
        target.effectLayout = null;
        target.deviceLayout = null;
        target.effectDataTypeBtnGroup = null;
        target.totalToggle = null;
        target.favToggle = null;

        target.verticalTabLayout = null;
        target.deviceDataViewPager = null;
        target.deviceOfflineView = null;
        target.deviceOnLineUI = null;

        // Listeners are removed after the fields are cleared, through the locally held views
        // rather than the fragment's fields.
        view7f08019f.setOnClickListener(null);
        view7f08019f = null;
        view7f080097.setOnClickListener(null);
        view7f080097 = null;
    }
}
