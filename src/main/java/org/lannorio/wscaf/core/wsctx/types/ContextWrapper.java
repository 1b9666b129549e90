/*
 * Lifecycle: construction arms a timeout from the context's expiry on one static daemon Timer
 * shared by all wrappers. setTimeout, cancelTimeout and timedOut are synchronized on the wrapper,
 * so re-arming and expiry cannot interleave. complete either hands over to the registered
 * completion handlers, passing this wrapper, or marks the state completed itself. copy merges
 * later context data into the wrapped Context.
 */
package org.lannorio.wscaf.core.wsctx.types;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.core.wscf.types.RegistrationContext;
import org.lannorio.wscaf.core.wsctx.exceptions.InvalidProtocol;
import org.lannorio.wscaf.core.wsctx.exceptions.InvalidState;
import org.lannorio.wscaf.core.wsctx.utils.TimeoutTask;

/*
 * A wrapper for wsctx Context
 * Stores additional data otherwise not stored in the normal context
 * (children, root context, timeout, status and completion handlers).
 */

public class ContextWrapper {

    /**
     * Created on the first addChildContext call and null until then; holds ContextIdentifier
     * values, not wrappers.
     */
    private ArrayList children = null;
    private Context context = null;
    private ContextIdentifier rootCtx = null;
    private static Timer timer = new Timer(true);
    /**
     * The task currently armed, or null when there is none; setTimeout replaces it on every call.
     */
    private TimeoutTask timerTask;
    private State status;

    /**
     * Created when the first handler is added; holds at most one handler per concrete class, in
     * registration order, which is the order complete calls them.
     */
    private ArrayList completionHandlers;

    /**
     * The timer is re-armed from the incoming expiry, when ctx carries one, before the merge. The
     * wrapped context is first promoted to a RegistrationContext when ctx is one, so both are of
     * the same kind before the field-by-field copy.
     */
    public void copy(Context ctx) {
        if(ctx.getExpiresAt() != null) {
            setTimeout(ctx.getExpiresAt());
        }

        if(ctx instanceof RegistrationContext && !(context instanceof RegistrationContext)) {
            context = RegistrationContext.augmentToRegistrationContext(context);
        }

        // Null fields of ctx leave the wrapped values untouched, as Context.copy skips them.
        context.copy(ctx);
    }

    /**
     * Every wrapper schedules on the one shared daemon Timer. A null expiry leaves no timeout
     * armed, and the status starts as running.
     */
    public ContextWrapper(Context context) {
        this.context = context;

        setTimeout(context.getExpiresAt());
        
        this.status = new State();
    }

    public ContextIdentifier getContextIdentifier() {
        return context.getContextIdentifier();
    }

    public Context getContext() {
        return this.context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ContextIdentifier getParent() {
        return context.getParentContext();
    }

    public ArrayList getChildren() {
        return children;
    }

    public void setRootCtx(ContextIdentifier rootCtx) {
        this.rootCtx = rootCtx;
    }

    public ContextIdentifier getRootCtx() {
        return rootCtx;
    }

    public boolean hasChildren() {
        if (children != null) {
            return children.size() != 0;
        } else {
            return false;
        }
    }

    /*
     * The new child must have the same protocol type
     */
    public void addChildContext(ContextWrapper child) throws InvalidProtocol {

        System.out.println("\tAdding child context... \""
                + child.getContextIdentifier() + "\"");

        ContextType parentType = context.getType();
        ContextType childType = child.context.getType();
        
        // The check is skipped when either type is null, so an untyped parent or child is
        // accepted. The comparison ignores case, through ContextType.equals.
        if(parentType != null && childType != null) {
            if( ! parentType.equals(childType)) {
                throw new InvalidProtocol("Parent protocol type (" + parentType
                    + ") different to child protocol type (" + childType
                    + ")");
            }
        }

        if (children == null) {
            children = new ArrayList();
        }
        // There is no duplicate check, so adding the same child twice stores its identifier twice.
        children.add(child.getContextIdentifier());
    }

    public void removeChildContext(ContextWrapper child) {
        System.out
               .println("\tRemoving  child context..." + child.getContextIdentifier() + "\"");

        if (children != null) {
            // ArrayList.remove uses ContextIdentifier.equals, so any identifier with the same id
            // string matches, and only its first occurrence is removed.
            children.remove(child.getContextIdentifier());
        }
    }


    /**
     * Drops the armed task and sets the state to timed out unconditionally, even when the state
     * was already completed.
     */
    public synchronized void timedOut() {

        System.out.println("Activity " + this.getContextIdentifier() + " TIMED OUT !!!!!");

        cancelTimeout();
        status.setTimedOut();
    }

    public synchronized void cancelTimeout() {
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public synchronized boolean setTimeout(Calendar time) {
        // Any earlier task is cancelled first, so each call replaces the timeout rather than
        // adding one, even when the new time is rejected.
        cancelTimeout();

        if (time != null) {
            Calendar now = Calendar.getInstance();
            // An expiry in the past is rejected: for an expiry one second ago, now.after(time) is
            // true, so the method returns false with no task armed. An expiry exactly equal to now
            // is still scheduled.
            if (now.after(time)) {
                System.out.println("\tTimeout NOT set to this activity");
                return false;
            } else {
                timerTask = new TimeoutTask(this);
                // Timer.schedule with a Date runs the task once, at that time.
                timer.schedule(timerTask,time.getTime());

                System.out.println("\tTimeout = " + time);
                
                return true;
            }
        }
        System.out.println("\tTimeout NOT set to this activity");
        return false;
    }

    public boolean isTimedOut() {
        return status.isTimedOut();
    }

    public void complete(String completionStatus) throws AxisFault {
        // The LRA completed and compensated states also count as completed here; a timed-out
        // context does not, so it can still be completed.
        if(status.isCompleted())
            throw new InvalidState("Trying to complete an already completed context");

        // When handlers are registered, the wrapper does not set the status itself. Each handler
        // receives this wrapper and the status string in registration order, and an AxisFault from
        // one of them stops the rest.
        if(completionHandlers != null && completionHandlers.size() > 0) {
            for(int i = 0; i < completionHandlers.size(); i++) {
                CompletionHandler handler = (CompletionHandler) completionHandlers.get(i);

                handler.complete(this, completionStatus);
            }
        } else {
            this.status.setCompleted();
        }
    }

    public boolean isCompleted() {
        return status.isCompleted();
    }

    public State getStatus() {
        return status;
    }
    
    public void setStatus(QName state) {
        status.setState(state);
    }

    public void addCompletionHandler(CompletionHandler completionHandler) {
        if(completionHandlers == null) {
            completionHandlers = new ArrayList(1);
        }

        // only one handler per class
        for(int i = 0; i < completionHandlers.size(); i++) {
            // Handlers are matched by class name, so a second instance of an already registered
            // class is silently ignored.
            final String name1 =
                    completionHandlers.get(i).getClass().getName();
            final String name2 =
                    completionHandler.getClass().getName();
            
            if( name1.equals(name2) )
                return;
        }

        completionHandlers.add(completionHandler);
    }

    public void removeCompletionHandler(CompletionHandler completionHandler) {
        if(completionHandlers != null) {
            // Matches by equals, which CompletionHandler does not override, so the same instance
            // has to be passed; removing a handler that is not registered does nothing.
            completionHandlers.remove(completionHandler);
        }
    }
}
