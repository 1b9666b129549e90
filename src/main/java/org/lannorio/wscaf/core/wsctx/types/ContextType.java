/*
 * Names a context's protocol type, falling back to DEFAULT_CONTEXT_TYPE when no type or an empty
 * string is given.
 */
package org.lannorio.wscaf.core.wsctx.types;

import org.lannorio.wscaf.utils.Constants;

public class ContextType {

    private String type = "";

    public ContextType() {
        type = Constants.DEFAULT_CONTEXT_TYPE;
    }

    public ContextType(String type) {
        if (type == null || type.length() == 0) {
            this.type = Constants.DEFAULT_CONTEXT_TYPE;
        } else {
            this.type = type;
        }

    }

    /**
     * Ignores case. It takes a ContextType, so it overloads rather than overrides Object.equals,
     * and collections still compare by identity.
     */
    public boolean equals(ContextType param) {
        return type.equalsIgnoreCase(param.type);
    }

    /**
     * Only the default type counts as supported.
     */
    public boolean isSupported() {
        return type.equalsIgnoreCase(Constants.DEFAULT_CONTEXT_TYPE);
    }

    public String toString() {
        if(type == null || type.length() == 0)
            return "<null>";
        return type;
    }

}
