/*
 * Declares an empty class that holds no state and defines no behaviour.
 */
package com.calmerix.feed;

public class FetchFeedTask {
}
