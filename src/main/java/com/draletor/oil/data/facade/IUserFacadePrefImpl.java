/*
 * Stores each user value as a string under its own key through a PreferencesHelper. Login state is
 * derived from the token alone.
 */
package com.draletor.oil.data.facade;

import android.support.annotation.NonNull;

import com.draletor.oil.data.local.PreferencesHelper;

// SharedPreference implementation
public class IUserFacadePrefImpl implements IUserFacade {
    private static final String KEY_ACCOUNT_NAME = "account_name";
    private static final String KEY_ENCRYPTED_PASSWORD = "encrypted_password";
    /**
     * The plain and encrypted password values use separate keys, so setting one never changes the
     * other.
     */
    private static final String KEY_PASSWORD = "kPassword";
    private static final String KEY_TOKEN = "token";

    private final PreferencesHelper mPref;

    public IUserFacadePrefImpl(@NonNull final PreferencesHelper helper) {
        mPref = helper;
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in means the stored token is neither null nor empty, whether or not the server
        // still accepts it.
        return (null != mPref.getString(KEY_TOKEN) && !mPref.getString(KEY_TOKEN).equals(""));
    }

    @Override
    public boolean logout() {
        // Always reports true without checking the helper's clear; no per-key removal happens
        // here.
        mPref.clear();
        return true;
    }

    @Override
    public boolean storeToken(String token) {
        return mPref.setString(KEY_TOKEN, token);
    }

    @Override
    public String getToken() {
        return mPref.getString(KEY_TOKEN);
    }

    @Override
    public boolean setAccountName(String name) {
        return mPref.setString(KEY_ACCOUNT_NAME, name);
    }

    @Override
    public boolean setEncryptedPassword(String encryptedPassword) {
        return mPref.setString(KEY_ENCRYPTED_PASSWORD, encryptedPassword);
    }

    @Override
    public boolean setPassword(String password) {
        return mPref.setString(KEY_PASSWORD, password);
    }

    @Override
    public String getAccountName() {
        return mPref.getString(KEY_ACCOUNT_NAME);
    }

    @Override
    public String getEncryptedPassword() {
        return mPref.getString(KEY_ENCRYPTED_PASSWORD);
    }

    @Override
    public String getPassword() {
        return mPref.getString(KEY_PASSWORD);
    }
}
