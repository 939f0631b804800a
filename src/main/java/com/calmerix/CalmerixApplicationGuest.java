package com.calmerix;

/**
 * Used when not logged in: the realtime database is used without a user token.
 */
public class CalmerixApplicationGuest implements CalmerixApplication.CalmerixApplicationState {

    CalmerixApplication app;

    public CalmerixApplicationGuest(CalmerixApplication app)
    {
        this.app = app;
    }

    @Override
    public void setupFirebase() {
        CalmerixApplication.firebaseToken = null;
    }
}
