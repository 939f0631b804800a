package com.calmerix;

/**
 * Used when not logged in: the realtime database is used without a user token.
 */
public class CalmerixApplicationGuest implements CalmerixApplication.CalmerixApplicationState {

    public CalmerixApplicationGuest(CalmerixApplication app)
    {
    }

    @Override
    public void setupFirebase() {
        CalmerixApplication.firebaseToken = null;
    }
}
