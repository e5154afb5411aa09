package shem.com.materiallogin;

import com.google.android.material.textfield.TextInputLayout;

public interface MaterialLoginViewListener {
    /**
     * Hands over the layouts themselves, so implementations can read input and show errors.
     */
    void onRegister(TextInputLayout userName, TextInputLayout password, TextInputLayout confirmPassword);
    void onLogin(TextInputLayout userName, TextInputLayout password);

}
