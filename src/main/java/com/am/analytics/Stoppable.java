/*
 * Declares a single method, onStop, for an object that can be told to stop.
 */
package com.am.analytics;

public interface Stoppable {
    void onStop();
}
