/*
 * Kinds of recorded transition. TransitionSync carries one in its transitionType field.
 */
package com.zalvivan.shoployal.bo;

public enum ETransitionType {
    ENTER,
    EXIT,
    WIFI,
    GPS_DROP,
    GPS_SWITCH_OFF
}
