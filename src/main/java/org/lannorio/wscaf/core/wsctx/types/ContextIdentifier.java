/*
 * Wraps a context id string and gives equality by that string, so identifiers can be found in
 * lists.
 */
package org.lannorio.wscaf.core.wsctx.types;

public class ContextIdentifier {

    private String id;

    private ContextIdentifier() {
        // use ContextIdentifier(String id),
        // constructor without parameters is prohibited
    }

    public ContextIdentifier(String id) {
        this.id = id;
    }

    public boolean equals(Object other) {
        if( !(other instanceof ContextIdentifier) ) {
            return false;
        }
        
        ContextIdentifier other_id = (ContextIdentifier) other;
        // Case-sensitive comparison; any object that is not a ContextIdentifier is unequal.
        return this.id.equals(other_id.id);
    }

    public String toString() {
        return id;
    }

    /**
     * Rejects both null and the empty string.
     */
    public boolean isValid() {
        return id != null && id.length() > 0;
    }
}
