package com.calmerix;

/**
 * Used when logged in: the realtime database gets a token for the user.
 */
public class CalmerixApplicationLogged implements CalmerixApplication.CalmerixApplicationState {

    CalmerixApplication app;

    public CalmerixApplicationLogged(CalmerixApplication app)
    {
        this.app = app;
    }

    @Override
    public void setupFirebase() {
        app.fetchFirebaseToken();
    }
}
