/*
 * Binds four text views of a LocalControlProgressOpActivity and routes clicks on the jump button
 * to its onJumpBtnClicked, then undoes both on unbind. The one-argument constructor searches the
 * activity window's decor view, while the two-argument one searches any given root view. Each
 * lookup throws if its id is missing from that root. unbind works once per binding: a second call
 * throws because the target reference is already cleared.
 */
package com.pelravex.localcontrol;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LocalControlProgressOpActivity_ViewBinding implements Unbinder {
    private LocalControlProgressOpActivity target;

    /**
     * Holds the jump button so unbind can detach its listener after the target's fields are
     * cleared.
     */
    private View view7f0800c8;

    public LocalControlProgressOpActivity_ViewBinding(
            LocalControlProgressOpActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LocalControlProgressOpActivity_ViewBinding(
            final LocalControlProgressOpActivity target, View source) {
        this.target = target;

        View view;
        target.taskNameView = Utils.findRequiredViewAsType(source, R.id.taskNameView, "field 'taskNameView'", TextView.class);
        target.sceneNameView = Utils.findRequiredViewAsType(source, R.id.sceneNameView, "field 'sceneNameView'", TextView.class);
        target.sceneTimeView = Utils.findRequiredViewAsType(source, R.id.sceneTimeView, "field 'sceneTimeView'", TextView.class);
        target.taskTimeView = Utils.findRequiredViewAsType(source, R.id.taskTimeView, "field 'taskTimeView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.jumpBtn, "method 'onJumpBtnClicked'");
        view7f0800c8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onJumpBtnClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        LocalControlProgressOpActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the reference before the fields makes any repeated unbind hit the exception
        // above.
        this.target = null;

        target.taskNameView = null;
        target.sceneNameView = null;
        target.sceneTimeView = null;
        target.taskTimeView = null;

        view7f0800c8.setOnClickListener(null);
        view7f0800c8 = null;
    }
}
