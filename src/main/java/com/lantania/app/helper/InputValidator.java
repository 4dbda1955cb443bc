package com.lantania.app.helper;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Each check returns 1 when the value is valid and 0 otherwise.
 */
public class InputValidator {

    /**
     * A mobile number is exactly 10 digits.
     */
    public static int validateMobile(String mobile) {
        return mobile != null && mobile.matches("\\d{10}") ? 1 : 0;
    }

    public static int validateEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches() ? 1 : 0;
    }

    public static int validateText(String text) {
        return TextUtils.isEmpty(text) ? 0 : 1;
    }

    /**
     * Blank text (spaces only) counts as missing.
     */
    public static int validateRequired(String text) {
        return text == null || text.trim().isEmpty() ? 0 : 1;
    }
}
