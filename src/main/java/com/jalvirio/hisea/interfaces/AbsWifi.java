/*
 * Marker interface that declares no methods.
 */
package com.jalvirio.hisea.interfaces;

public interface AbsWifi {
}
