/*
 * Holds the data of one activity context: identifier, service and manager endpoints, parent
 * identifier, expiry, id, type and a list of augmenter XML objects. The seven-argument constructor
 * sets every field and always starts an empty augmenter list; the shorter constructors delegate to
 * it with nulls. copy merges only the non-null fields of another context, while assign takes every
 * field as it stands. ContextWrapper.copy relies on copy when it merges incoming data.
 * printContents writes a labelled dump to standard output.
 */
package org.lannorio.wscaf.core.wsctx.types;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.axis2.addressing.EndpointReference;
import org.apache.xmlbeans.XmlObject;

public class Context {

    private ContextIdentifier contextIdentifier;

    private EndpointReference contextService;
    private EndpointReference contextManager;

    private ContextIdentifier parentContext;
    private Calendar expiresAt;
    private String id;
    /**
     * Raw list: addAugmenter only adds XmlObject values, but setAugmenters and assign can install
     * any list, including null.
     */
    private ArrayList augmenters;
    private ContextType type;

    /**
     * Each field of ctx overwrites this one only when it is non-null, so absent data never clears
     * a value already held. The context identifier is not copied. The augmenter list is taken by
     * reference, so afterwards both contexts share and mutate the same list.
     */
    public void copy(Context ctx) {
        if(ctx.getContextService() != null) {
            setContextService(ctx.getContextService());
        }
        
        if(ctx.getContextManager() != null) {
            setContextManager(ctx.getContextManager());
        }

        if(ctx.getParentContext() != null) {
            setParentContext(ctx.getParentContext());
        }

        if(ctx.getExpiresAt() != null) {
            setExpiresAt(ctx.getExpiresAt());
        }

        if(ctx.getId() != null) {
            setId(ctx.getId());
        }

        if(ctx.getAugmenters() != null) {
            setAugmenters(ctx.getAugmenters());
        }

        if(ctx.getType() != null) {
            setType(ctx.getType());
        }
    }
    
    /**
     * Every other constructor delegates here, so augmenters is non-null right after construction
     * whichever constructor is used.
     */
    public Context(ContextIdentifier contextIdentifier,
                   EndpointReference contextService,
                   EndpointReference contextManager,
                   ContextIdentifier parent,
                   Calendar expiresAt,
                   String id,
                   ContextType type) {

        this.contextIdentifier = contextIdentifier;
        this.contextService    = contextService;
        this.contextManager    = contextManager;
        this.parentContext     = parent;
        this.expiresAt         = expiresAt;
        this.id                = id;
        this.type              = type;

        this.augmenters        = new ArrayList();
    }
    
    public Context() {
        this(null,null,null,null,null,null,null);
    }

    public Context(ContextIdentifier identifier, ContextType type) {
        this(identifier, null, null, null, null, null, type);
    }

    public Context(ContextIdentifier identifier, Calendar expiry, ContextType type) {
        this(identifier, null, null, null, expiry, null, type);
    }

    public Context(ContextIdentifier identifier, ContextIdentifier parent,
                   Calendar expiresAt, String id, ContextType type) {
        this(identifier, null, null, parent, expiresAt, id, type);
    }

    public final ContextIdentifier getContextIdentifier() {
        return contextIdentifier;
    }

    public final void setContextIdentifier(ContextIdentifier iden) {
        this.contextIdentifier = iden;
    }

    public final EndpointReference getContextManager() {
        return contextManager;
    }

    public final void setContextManager(EndpointReference contextManager) {
        this.contextManager = contextManager;
    }

    public final EndpointReference getContextService() {
        return contextService;
    }

    public final void setContextService(EndpointReference contextService) {
        this.contextService = contextService;
    }

    public final Calendar getExpiresAt() {
        return expiresAt;
    }

    public final void setExpiresAt(Calendar expiresAt) {
        this.expiresAt = expiresAt;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final ContextIdentifier getParentContext() {
        return parentContext;
    }

    public final void setParentContext(ContextIdentifier parentContext) {
        this.parentContext = parentContext;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up in this context.
     */
    public final ArrayList getAugmenters() {
        return augmenters;
    }

    public final void setAugmenters(ArrayList augmenters) {
        this.augmenters = augmenters;
    }

    public final ContextType getType() {
        return type;
    }

    public final void setType(ContextType type) {
        this.type = type;
    }

    public void printContents() {
        printContents("");
    }

    /**
     * lblIdent is prefixed to every line, so passing "\t" indents the whole dump. The identifier
     * line is printed even when unset, showing "null" in quotes; the other fields appear only when
     * non-null, and the augmenter block appears only for a non-empty list.
     */
    public void printContents(String lblIdent) {
        System.out.println(lblIdent + "---- Printing Context ----");
        System.out.println(lblIdent + "Context Identifier:  \"" + contextIdentifier + "\"");
        if (contextService != null)
        System.out.println(lblIdent + "Context Service:      " + contextService);
        if (contextManager != null) {
        	System.out.println(lblIdent + "Context Manager:      " + contextManager);
        }
        if (parentContext != null) {
        System.out.println(lblIdent + "Parent Context Id:   \"" + parentContext + "\"");
        }
        if (expiresAt != null) {
        	System.out.println(lblIdent + "ExpiresAt             " + expiresAt);
        }
        if (id != null) {
        	System.out.println(lblIdent + "Id:                  \"" + id + "\"");
        }
        if (type != null) {
        	System.out.println(lblIdent + "Context Type          " + type);
        }
        if (augmenters != null && augmenters.size() > 0) {
            System.out.println(lblIdent + "Augmenters: "
                    + augmenters.size() + " elements");
            for(int i = 0; i < augmenters.size(); i++) {
                System.out.println(lblIdent + "   Augmenter #" + i + ":");
                System.out.println(lblIdent + "      " + augmenters.get(i).toString());
            }
        }
        System.out.println(lblIdent + "--------------------------");
    }

    /**
     * Unlike copy, takes every field, including the identifier and any nulls, overwriting all
     * current values; the augmenter list reference becomes shared with ctx.
     */
    protected void assign(Context ctx) {
        this.contextIdentifier = ctx.contextIdentifier;
        this.contextService = ctx.contextService;
        this.contextManager = ctx.contextManager;
        this.parentContext = ctx.parentContext;
        this.expiresAt = ctx.expiresAt;
        this.id = ctx.id;
        this.augmenters = ctx.augmenters;
        this.type = ctx.type;
    }

    /**
     * Null-safe count: returns 0 when the list has been set to null.
     */
    public int augmentersSize() {
        if(augmenters == null) {
            return 0;
        }
        
        return augmenters.size();
    }

    /**
     * Appends at the end, so getAugmenter indices follow insertion order.
     */
    public void addAugmenter(XmlObject augmenter) {
        augmenters.add(augmenter);
    }

    /**
     * Returns null when the list is null; otherwise an index outside 0..size-1 throws
     * IndexOutOfBoundsException from ArrayList. For a two-element list, the valid values of i are
     * 0 and 1.
     */
    public Object getAugmenter(int i) {
        if(augmenters == null) {
            return null;
        }
        
        return augmenters.get(i);
    }
}
