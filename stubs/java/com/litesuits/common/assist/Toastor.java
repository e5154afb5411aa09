// Stand-in for LiteSuits Toastor (not served here): shows a long Toast.
package com.litesuits.common.assist;

import android.content.Context;
import android.widget.Toast;

public class Toastor {
    private final Context context;

    public Toastor(Context context) {
        this.context = context;
    }

    public void showLongToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
