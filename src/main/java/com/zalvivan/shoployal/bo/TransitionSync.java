/*
 * One transition record whose fields mirror the transition table's columns. toString prints every
 * field and quotes extra, for example TransitionSync{transitionId=3, transitionType=ENTER, ...,
 * extra='x'}.
 */
package com.zalvivan.shoployal.bo;

public class TransitionSync {
    public int transitionId;
    public ETransitionType transitionType;
    public long timeStamp;
    public int shopId;
    public int level;
    public String extra;

    @Override
    public String toString() {
        return "TransitionSync{" +
                "transitionId=" + transitionId +
                ", transitionType=" + transitionType +
                ", timeStamp=" + timeStamp +
                ", shopId=" + shopId +
                ", level=" + level +
                ", extra='" + extra + '\'' +
                '}';
    }
}
