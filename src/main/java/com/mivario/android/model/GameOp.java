/*
 * Describes one game action with a sequence number; Type is "GameAction" on every new instance,
 * and toString prints all three fields.
 */
package com.mivario.android.model;

public class GameOp {

    public String Type = "GameAction";
    public String Action;
    public int Sequence;

    public GameOp(String action, int sequence) {
        Action = action;
        Sequence = sequence;
    }

    @Override
    public String toString() {
        return String.format("Type = %s, Action = %s, Sequence = %s", Type,
                Action, Sequence);
    }
}
