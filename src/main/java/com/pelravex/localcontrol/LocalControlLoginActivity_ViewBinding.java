/*
 * Connects the login activity's login field to the MaterialLoginView in its layout and clears it
 * again. The one-argument constructor searches the window's decor view, and unbind may run once,
 * because it sets target to null.
 */
package com.pelravex.localcontrol;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import shem.com.materiallogin.MaterialLoginView;

/**
 * Binds the login screen's MaterialLoginView.
 */
public class LocalControlLoginActivity_ViewBinding implements Unbinder {
  private LocalControlLoginActivity target;

  public LocalControlLoginActivity_ViewBinding(LocalControlLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocalControlLoginActivity_ViewBinding(LocalControlLoginActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout has no R.id.login view or if that view is not a
    // MaterialLoginView.
    target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", MaterialLoginView.class);
  }

  @Override
  public void unbind() {
    LocalControlLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.login = null;
  }
}
