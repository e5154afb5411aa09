/*
 * ButterKnife view binding for the main activity. The constructor finds each bound view under the
 * source view, casts it and stores it into the activity's fields, then wires four click handlers
 * through DebouncingOnClickListener. unbind reverses this by clearing the activity fields and
 * removing the listeners. A second call to unbind throws IllegalStateException.
 */
package com.pelravex.localcontrol;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;

import nl.bryanderidder.themedtogglebuttongroup.ThemedButton;
import nl.bryanderidder.themedtogglebuttongroup.ThemedToggleButtonGroup;

public class LocalControlMainActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A null value means the bindings are already gone.
   */
  private LocalControlMainActivity target;

  /**
   * These views are kept only so unbind can remove their listeners. The effect and setting buttons
   * have no field in the activity.
   */
  private View progressBtnView;
  private View deviceBtnView;
  private View effectBtnView;
  private View settingBtnView;

  public LocalControlMainActivity_ViewBinding(LocalControlMainActivity target) {
    // The window's decor view is used as root, so ids anywhere in the activity's layout are found.
    this(target, target.getWindow().getDecorView());
  }

  public LocalControlMainActivity_ViewBinding(final LocalControlMainActivity target, View source) {
    this.target = target;

    View view;
    // These lookups throw when the id is missing or the view has the wrong type. The description
    // string goes into that error message.
    target.slidingTabLayout = Utils.findRequiredViewAsType(source, R.id.themeTabLayout, "field 'slidingTabLayout'", SlidingTabLayout.class);
    target.mainFragmentsContainer = Utils.findRequiredViewAsType(source, R.id.mainFragmentsContainer, "field 'mainFragmentsContainer'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.progressBtn, "field 'progressBtn' and method 'onProgressBtnClicked'");
    target.progressBtn = Utils.castView(view, R.id.progressBtn, "field 'progressBtn'", ThemedButton.class);
    progressBtnView = view;
    // The debouncing listener drops repeat clicks that arrive before it re-enables itself on the
    // main thread, so a double tap does not run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProgressBtnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.deviceBtn, "field 'deviceBtn' and method 'onDeviceBtnClicked'");
    target.deviceBtn = Utils.castView(view, R.id.deviceBtn, "field 'deviceBtn'", ThemedButton.class);
    deviceBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeviceBtnClicked(p0);
      }
    });
    target.mainDataTypeBtnGroup = Utils.findRequiredViewAsType(source, R.id.mainDataTypeBtnGroup, "field 'mainDataTypeBtnGroup'", ThemedToggleButtonGroup.class);
    view = Utils.findRequiredView(source, R.id.effectBtn, "method 'onEffectBtnClicked'");
    effectBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEffectBtnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingBtn, "method 'onSettingBtnClicked'");
    settingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingBtnClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LocalControlMainActivity target = this.target;
    // Unbinding twice fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slidingTabLayout = null;
    target.mainFragmentsContainer = null;
    target.progressBtn = null;
    target.deviceBtn = null;
    target.mainDataTypeBtnGroup = null;

    // Removing the listeners drops their references to the activity held by the anonymous classes.
    progressBtnView.setOnClickListener(null);
    progressBtnView = null;
    deviceBtnView.setOnClickListener(null);
    deviceBtnView = null;
    effectBtnView.setOnClickListener(null);
    effectBtnView = null;
    settingBtnView.setOnClickListener(null);
    settingBtnView = null;
  }
}
