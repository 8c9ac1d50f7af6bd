/*
 * Models numbered processing steps and fixed orders of them. The static factories build new lists
 * of the shared step constants, and next walks such a list to find the step after the current one.
 * Equality and hash use only the numeric code, so any instance with the same code matches a
 * constant in a list.
 */
package com.newland.me.emv;

import java.util.ArrayList;
import java.util.List;

public class ProcessStep {
    static ProcessStep STATE_0 = new ProcessStep(0);
    static ProcessStep STATE_1 = new ProcessStep(1);
    static ProcessStep STATE_2 = new ProcessStep(2);
    static ProcessStep STATE_3 = new ProcessStep(3);
    static ProcessStep STATE_4 = new ProcessStep(4);
    static ProcessStep STATE_5 = new ProcessStep(5);
    static ProcessStep STATE_6 = new ProcessStep(6);
    static ProcessStep STATE_7 = new ProcessStep(7);
    static ProcessStep STATE_8 = new ProcessStep(8);

    private int code;

    ProcessStep(int code) {
        this.code = code;
    }

    /**
     * Returns the step that follows this one in the given sequence, or null if there is none.
     */
    public ProcessStep next(List<ProcessStep> runStates) {
        ProcessStep nextState = null;
        // After the loop, index is one past the first match; for example, STATE_2 in
        // defaultSequence gives 2, so get(2) returns STATE_4, while no match leaves index equal to
        // the list size.
        int index = 0;
        for (ProcessStep state : runStates) {
            index++;
            if (state.code == code) {
                break;
            }
        }
        // This gives null in three cases: the match is the last step (STATE_4 in defaultSequence
        // gives index 3, the size), the step is absent, or the list is empty.
        if (index < runStates.size()) {
            nextState = runStates.get(index);
        }
        return nextState;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ProcessStep)) {
            return false;
        }
        ProcessStep state = (ProcessStep) o;
        return state.code == this.code;
    }

    /**
     * Each factory returns a new mutable ArrayList, so a caller can change its copy without
     * affecting later calls.
     */
    public static List<ProcessStep> defaultSequence() {
        List<ProcessStep> runStates = new ArrayList<ProcessStep>();
        runStates.add(ProcessStep.STATE_0);
        runStates.add(ProcessStep.STATE_2);
        runStates.add(ProcessStep.STATE_4);
        return runStates;
    }

    public static List<ProcessStep> fallbackSequence() {
        List<ProcessStep> runStates = new ArrayList<ProcessStep>();
        runStates.add(ProcessStep.STATE_0);
        runStates.add(ProcessStep.STATE_4);
        return runStates;
    }

    public static List<ProcessStep> minimalSequence() {
        List<ProcessStep> runStates = new ArrayList<ProcessStep>();
        runStates.add(ProcessStep.STATE_0);
        runStates.add(ProcessStep.STATE_2);
        return runStates;
    }

    public static List<ProcessStep> alternateSequence() {
        List<ProcessStep> runStates = new ArrayList<ProcessStep>();
        runStates.add(ProcessStep.STATE_0);
        runStates.add(ProcessStep.STATE_8);
        return runStates;
    }
}
