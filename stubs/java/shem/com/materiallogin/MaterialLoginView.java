// Stand-in for MaterialLoginView (not served here): a login card whose button hands both input layouts to the listener.
package shem.com.materiallogin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.textfield.TextInputLayout;

public class MaterialLoginView extends FrameLayout {
    private MaterialLoginViewListener listener;

    public MaterialLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.material_login_view, this, true);
        final TextInputLayout loginUser = findViewById(R.id.login_user);
        final TextInputLayout loginPass = findViewById(R.id.login_pass);
        // Only login is wired; the library's register card, which calls onRegister, is not in this
        // stub.
        findViewById(R.id.login_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLogin(loginUser, loginPass);
                }
            }
        });
    }

    public void setListener(MaterialLoginViewListener listener) {
        this.listener = listener;
    }
}
