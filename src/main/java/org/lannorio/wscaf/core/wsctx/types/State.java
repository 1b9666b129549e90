/*
 * Holds a context's lifecycle state as a QName from Constants, starting as running. setCompleted
 * and setTimedOut switch to fixed constants, while setState accepts any QName.
 */
package org.lannorio.wscaf.core.wsctx.types;

import javax.xml.namespace.QName;

import org.lannorio.wscaf.utils.Constants;

public class State {

    protected QName state;

    public State() {
        state = Constants.STATE_RUNNING;
    }

    public State(QName state) {
        this.state = state;
    }

    public final void setState(QName state) {
        this.state = state;
    }

    public QName getState() {
        return state;
    }

    public final String toString() {
        return state.toString();
    }

    public void setCompleted() {
        state = Constants.STATE_COMPLETED;
    }

    public final void setTimedOut() {
        state = Constants.STATE_TIMED_OUT;
    }

    public final boolean isTimedOut() {
        return state.equals(Constants.STATE_TIMED_OUT);
    }

    public boolean isCompleted() {
        // Counts the generic completed state and the LRA completed and compensated states as
        // completed; any other QName, timed out included, is not. It calls equals on the field, so
        // a null state throws NullPointerException.
        return state.equals(Constants.STATE_COMPLETED) || state.equals(Constants.STATE_LRA_COMPENSATED) || state.equals(Constants.STATE_LRA_COMPLETED);
    }

    public final boolean isRunning() {
        return state.equals(Constants.STATE_RUNNING);
    }

}
