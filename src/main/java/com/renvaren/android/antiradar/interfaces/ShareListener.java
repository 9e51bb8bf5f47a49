/*
 * Host actions for sharing, email, privacy policy and help.
 */
package com.renvaren.android.antiradar.interfaces;

public interface ShareListener {
    void facebookShare();
    void share();
    void readEmail();
    void showPrivacyPolicy();
    void startHelpFragment();
}
