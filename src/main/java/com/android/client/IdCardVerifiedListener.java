package com.android.client;

public interface IdCardVerifiedListener {
    /**
     * Called once an ID card passes the check, with the age taken from its birth date.
     */
    void verified(int age);
}
