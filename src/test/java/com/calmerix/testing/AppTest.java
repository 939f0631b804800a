package com.calmerix.testing;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.LooperMode;

/**
 * Base of the tests: the app runs under Robolectric against the API stand-in at its seed data,
 * with the phone's part from Device. The JDK's TLS provider stands in for Android's, which OkHttp
 * can read its trust manager from.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    @BeforeClass
    public static void api() {
        Device.startApi();
    }

    @Before
    public void device() {
        Device.startApi();
        Device.setUp();
    }

    @After
    public void release() {
        Device.tearDown();
    }
}
