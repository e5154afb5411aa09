/*
 * Binds the settings activity's login name view, login date view and theme update list, and routes
 * the logout and back buttons to onLogoutClicked and onBackBtnClicked. The one-argument
 * constructor uses the window's decor view as the search root. Each required lookup throws if its
 * id is absent. unbind nulls the three fields and removes both click listeners, and a second call
 * throws.
 */
package com.pelravex.localcontrol;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LocalControlSettingActivity_ViewBinding implements Unbinder {
  private LocalControlSettingActivity target;

  /**
   * Keeps the logout button so unbind can remove its listener.
   */
  private View view7f0800da;

  /**
   * Keeps the back button for the same reason, so both listeners can be detached.
   */
  private View view7f080051;

  public LocalControlSettingActivity_ViewBinding(LocalControlSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocalControlSettingActivity_ViewBinding(final LocalControlSettingActivity target,
      View source) {
    this.target = target;

    View view;
    target.settingLoginNameView = Utils.findRequiredViewAsType(source, R.id.settingLoginName, "field 'settingLoginNameView'", TextView.class);
    target.settingLoginDateView = Utils.findRequiredViewAsType(source, R.id.settingLoginDate, "field 'settingLoginDateView'", TextView.class);
    target.themeUpdateList = Utils.findRequiredViewAsType(source, R.id.themeUpdateList, "field 'themeUpdateList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.logoutBtn, "method 'onLogoutClicked'");
    view7f0800da = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.backBtn, "method 'onBackBtnClicked'");
    view7f080051 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackBtnClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LocalControlSettingActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the reference before the fields means a repeated unbind fails at the check above
    // instead of touching views again.
    this.target = null;

    target.settingLoginNameView = null;
    target.settingLoginDateView = null;
    target.themeUpdateList = null;

    view7f0800da.setOnClickListener(null);
    view7f0800da = null;
    view7f080051.setOnClickListener(null);
    view7f080051 = null;
  }
}
