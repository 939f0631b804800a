/*
 * Callback pair signalling when a row-addition animation starts and when it ends.
 */
package com.calmerix.notifications;

public interface OnRowAdditionAnimationListener {
    public void onRowAdditionAnimationStart();
    public void onRowAdditionAnimationEnd();
}
