/*
 * Links the fragment's two view fields to the views with ids simpleList and emptyDesc in the
 * inflated layout, failing with the quoted field name if either view is missing or of the wrong
 * type. unbind clears both fields and throws if it is called a second time.
 */
package com.pelravex.localcontrol;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LocalControlDeviceDataFragment_ViewBinding implements Unbinder {
  private LocalControlDeviceDataFragment target;

  public LocalControlDeviceDataFragment_ViewBinding(LocalControlDeviceDataFragment target,
      View source) {
    this.target = target;

    target.contentList = Utils.findRequiredViewAsType(source, R.id.simpleList, "field 'contentList'", ListView.class);
    target.emptyDataDesc = Utils.findRequiredViewAsType(source, R.id.emptyDesc, "field 'emptyDataDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    LocalControlDeviceDataFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentList = null;
    target.emptyDataDesc = null;
  }
}
