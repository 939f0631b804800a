/*
 * Marks discovery songs as their own kind of ISong, adding no members.
 */
package com.calmerix.discovery;

import com.calmerix.ISong;

public interface IDiscoverySong extends ISong {

}
