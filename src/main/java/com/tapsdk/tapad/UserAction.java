/*
 * An immutable record of one reported player action; the constructor fixes all four values without
 * checking their ranges.
 */
package com.tapsdk.tapad;

/**
 * One player action the media reports (a purchase, a level...): its type, time, amount and
 * whether it was a win.
 */
public class UserAction {
    public final int actionType;
    public final long actionTime;
    public final long amount;
    public final int winStatus;

    public UserAction(int actionType, long actionTime, long amount, int winStatus) {
        this.actionType = actionType;
        this.actionTime = actionTime;
        this.amount = amount;
        this.winStatus = winStatus;
    }
}
