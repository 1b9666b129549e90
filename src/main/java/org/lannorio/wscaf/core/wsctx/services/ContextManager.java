package org.lannorio.wscaf.core.wsctx.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.lannorio.wscaf.core.wsctx.exceptions.InvalidContext;
import org.lannorio.wscaf.core.wsctx.exceptions.InvalidProtocol;
import org.lannorio.wscaf.core.wsctx.exceptions.NoContext;
import org.lannorio.wscaf.core.wsctx.exceptions.UnknownContext;
import org.lannorio.wscaf.core.wsctx.types.Context;
import org.lannorio.wscaf.core.wsctx.types.ContextIdentifier;
import org.lannorio.wscaf.core.wsctx.types.ContextWrapper;
import org.lannorio.wscaf.core.wsctx.types.State;

/**
 * Process-wide registry of contexts. The map is keyed by the identifier's toString form, so every
 * lookup must use that string and not the identifier object.
 */
public class ContextManager {

    private static ContextManager singleton = null;

    private Map contexts = null;

    private ContextManager() {
        this.contexts = Collections.synchronizedMap(new HashMap());
    }

    /**
     * This method allows to create and return a Context Manager instance.
     *
     * @return        ContextManager instance
     */
    public synchronized static ContextManager getInstance() {
        // Lazily created. The synchronized static method ensures only one instance ever exists.
        if (singleton == null) {
            singleton = new ContextManager();
        }
        return singleton;
    }

    /**
     * This method allows to get the context specified.
     *
     * @param context - context identifier
     * @return        the specified context.
     */
    public synchronized ContextWrapper getContext(ContextIdentifier context) throws NoContext, InvalidContext {
        return this.getContext(context, true);
    }

    /**
     * With checkState false, completed or timed-out contexts are still returned. The null check
     * must come first because exists dereferences the identifier.
     */
    public synchronized ContextWrapper getContext(ContextIdentifier contextIdentifier, boolean checkState) throws
            NoContext, InvalidContext {
        // Check context identifier argument is correctly initialized
        if (contextIdentifier == null)
            throw new NoContext("No context especified");

        if (!this.exists(contextIdentifier))
            throw new InvalidContext("Specified context does not exist: " + contextIdentifier);

        ContextWrapper localContext = (ContextWrapper) this.contexts.get(contextIdentifier.toString());
        // Timeout is tested before completion, so a context that is both reports as timed out.
        if (checkState && localContext.isTimedOut())
            throw new InvalidContext("Specified context is timed out: " + contextIdentifier);

        if (checkState && localContext.isCompleted())
            throw new InvalidContext("Specified context is completed: " + contextIdentifier);

        return localContext;
    }

    /**
     * No state check here, so completed and timed-out contexts still report their status.
     */
    public synchronized State getContextStatus(ContextIdentifier contextIdentifier) throws NoContext, InvalidContext {
        // Check context identifier argument is correctly initialized
        if (contextIdentifier == null)
            throw new NoContext("No context especified");

        if (!this.exists(contextIdentifier))
            throw new InvalidContext("Specified context does not exist: " + contextIdentifier);

        ContextWrapper localContext = (ContextWrapper) this.contexts.get(contextIdentifier.toString());

        return localContext.getStatus();
    }

    /**
     * This method allows to add a new context to the context manager, including
     * it as a new child context of its parent context, or defining it as a
     * root context if it has no parent.
     *
     * @param context - new context to be added.
     *
     */
    protected synchronized void addContext(ContextWrapper context) throws InvalidProtocol {
        // Includes this context into his parent context
        ContextIdentifier ctxId = context.getContextIdentifier();

        this.contexts.put(ctxId.toString(), context);
        System.out.println("[ContextManager] \"" + ctxId + "\" added to ctx map. NofElems = " + this.contexts.size());

        ContextIdentifier parent = context.getParent();
        if (parent != null) {
            ContextWrapper parentCtx = (ContextWrapper) this.contexts.get(parent.toString());
            System.out.println("[ContextManager] Adding this context as a child context of " +
                               parentCtx.getContextIdentifier());
            parentCtx.addChildContext(context);
            context.setRootCtx(parentCtx.getRootCtx());
        } else {
            context.setRootCtx(context.getContextIdentifier());
            System.out.println("[ContextManager] Context \"" + ctxId + "\" added as a root context");
        }

        // Adds the context into the system
        this.contexts.put(context.getContextIdentifier().toString(), context);

    }

    public synchronized void addContext(Context context) throws InvalidProtocol {
      this.addContext(new ContextWrapper(context));
    }

    /**
     * This method allow to verify if a context identifier exists in the context
     * map or not.
     *
     * @param context - context identifier to be searched.
     * @return        true if it exists or false otherwise.
     */
    public synchronized boolean exists(ContextIdentifier context) {
        // Throws on a null identifier, since it calls toString on it.
        return this.contexts.containsKey(context.toString());
    }

    /**
     * This method allows to check the completed status of a specified context
     * in the ContextManager.
     *
     * @param context - context to be checked.
     * @return        true if completed or false otherwise.
     */
    public synchronized boolean isCompleted(ContextIdentifier context) {
        // An unknown identifier yields false rather than an error.
        boolean result = false;

        // Gets the requested context
        ContextWrapper ctx = (ContextWrapper) this.contexts.get(context.toString());
        if (ctx != null)
            result = ctx.isCompleted();

        return result;
    }

    /**
     * This method allows to check the timeout status of a specified context
     * in the ContextManager.
     *
     * @param context - context to be checked.
     * @return        true if timed out or false otherwise.
     */
    public synchronized boolean isTimedOut(ContextIdentifier context) {
        // An unknown identifier yields false rather than an error.
        boolean result = false;

        ContextWrapper ctx = (ContextWrapper) this.contexts.get(context.toString());
        if (ctx != null)
            result = ctx.isTimedOut();

        return result;
    }

    protected synchronized ContextWrapper removeContext(
        ContextIdentifier ctxId) {
        ContextWrapper result = (ContextWrapper)this.contexts.remove(ctxId.toString());
        System.out.println("[ContextManager] \"" + ctxId + "\" removed from ctx map. NofElems = " + this.contexts.size());
        return result;
    }

    /**
     * This method allows to check if every aggregated activity context into
     * another context has been finished.
     *
     * @param context - aggregated context.
     * @return        true if all aggregated contexts has finished or false
     *                otherwise.
     */
    public boolean completedChildren(ContextWrapper context) {
        // Recursive. It is true only when every descendant is completed, and it stops at the first
        // incomplete child. Null or empty children give true.
        ArrayList children = context.getChildren();
        boolean completed = true;

        if (children != null) {
            ContextWrapper child;
            for (int i = 0; i < children.size() && completed; i++) {
                child = (ContextWrapper) this.contexts.get(((ContextIdentifier)children.get(i)).toString());
                completed = completed && (child.isCompleted() && this.completedChildren(child));
            }
        }

        return completed;
    }

    public ContextWrapper[] getChildren(ContextWrapper context) {
        ArrayList childrenIds = context.getChildren();
        ContextWrapper children[];

        // Null children give an empty array. Otherwise the order follows the parent's child list.
        if (childrenIds == null)
            children = new ContextWrapper[0];
        else {
            children = new ContextWrapper[childrenIds.size()];
            ContextWrapper child;
            for (int i = 0; i < childrenIds.size(); i++) {
                child = (ContextWrapper) this.contexts.get(((ContextIdentifier) childrenIds.
                        get(i)).toString());
                children[i] = child;
            }
        }

        return children;
    }

    protected void printAliveCtxs() {
        Set ctxs = this.contexts.keySet();
        Iterator it = ctxs.iterator();
        String id;

        String result = "";
        while(it.hasNext()) {
            id = (String)it.next();
            result = result + id + " ";
        }

        System.out.println(result);
    }

    public Context getContents(ContextIdentifier id) throws UnknownContext, InvalidContext, NoContext {
        System.out.println("[ContextManager] ---------------------- GET CONTENTS ----------------------");
        ContextWrapper ctx = (ContextWrapper)this.contexts.get(id.toString());

        // Unlike getContext, completion is checked before timeout here. The returned object is the
        // stored context, not a copy.
        if (ctx == null)
            throw new UnknownContext("Unknown context requested: \"" + id + "\"", id);

        if (ctx.isCompleted())
            throw new InvalidContext("Context requested has completed: \"" + id + "\"");

        if (ctx.isTimedOut())
            throw new InvalidContext("Context requested has timed out: \"" + id + "\"");

        ctx.getContext().printContents();

        System.out.println("[ContextManager] -------------------- END GET CONTENTS --------------------");
        return ctx.getContext();
    }

    public synchronized Context setContents (Context context) throws UnknownContext, InvalidContext, NoContext {
        System.out.println("[ContextManager] ---------------------- SET CONTENTS ----------------------");
        ContextIdentifier ctxID = context.getContextIdentifier();

        // The identifier is validated before any lookup, so a missing or invalid one raises
        // NoContext, not UnknownContext.
        if (ctxID == null || !ctxID.isValid())
            throw new NoContext("No context specified");

        ContextWrapper ctx = (ContextWrapper)this.contexts.get(ctxID.toString());

        if (ctx == null)
            throw new UnknownContext("Unknown context requested: \"" + ctxID + "\"", ctxID);

        if (ctx.isCompleted())
            throw new InvalidContext("Context requested has completed: \"" + ctxID + "\"");

        if (ctx.isTimedOut())
            throw new InvalidContext("Context requested has timed out: \"" + ctxID + "\"");

        // The incoming contents are copied into the registered wrapper. The method returns that
        // stored context, not the argument.
        ctx.copy(context);

        System.out.println("[ContextManager] -------------------- END SET CONTENTS --------------------");

        return ctx.getContext();
    }
}
