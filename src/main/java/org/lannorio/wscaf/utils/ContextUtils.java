/*
 * Reads coordination contexts out of SOAP headers as Axiom elements, pulls named children, text
 * and endpoint references out of them, and adds new child elements. For incoming messages, the
 * MessageContext overload of getContext finds the context, requires a context-identifier child,
 * and records both the element and the identifier text as message properties. getTextElement and
 * getEndpointElement both go through getContextElement, so a missing child is reported as
 * ElementNotFound rather than returned as null.
 */
package org.lannorio.wscaf.utils;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.addressing.EndpointReferenceHelper;
import org.apache.axis2.context.MessageContext;
import org.lannorio.wscaf.utils.exceptions.AddressingNotSupported;
import org.lannorio.wscaf.utils.exceptions.ElementNotFound;

public class ContextUtils {

    /**
     * There are three ElementNotFound outcomes: no header, no context with this name, or no
     * identifier. A missing identifier child makes getTextElement throw before the null check
     * below is reached.
     */
    public static OMElement getContext(MessageContext msgContext, QName contextName) throws ElementNotFound {
        SOAPHeader header = msgContext.getEnvelope().getHeader();
        OMElement context;
        
        if (header != null) {
            context = getContext(header, contextName );
            if (context != null) {
                // Just check that there is in the context a context
                // identifier
                String contextId = ContextUtils.getTextElement(context, Constants.CONTEXT_IDENTIFIER_NAME);
                if (contextId != null) {
                    // The properties are set only after the identifier is found, so a failed
                    // lookup leaves the message context untouched.
                    msgContext.setProperty(Constants.CurrentContextProperty, context);
                    msgContext.setProperty(Constants.CurrentContextIdentifier, contextId);
                    return context;
                }
                else
                    throw new ElementNotFound("Element " +  Constants.CONTEXT_IDENTIFIER_NAME + " is not well formed.",  Constants.CONTEXT_IDENTIFIER_NAME);
            }
            else {
                throw new ElementNotFound("Context " + contextName +
                                          " was not found in header." , contextName);
            }
        }
        else {
            throw new ElementNotFound("Could not find a header in the provided context.", contextName);
        }
    }

    /**
     * Only direct children of the header are searched, and the first match wins. A null header or
     * no match gives null, whereas the overload above throws.
     */
    public static OMElement getContext(SOAPHeader header, QName contextName) {
        if (header != null)
            return header.getFirstChildWithName(contextName);
        else
            return null;
    }    

    public static OMElement getContextElement(OMElement context, QName elem_name) throws ElementNotFound {
        OMElement elem = context.getFirstChildWithName(elem_name);
        if (elem != null)
            return elem;
        else 
            throw new ElementNotFound("Could not find element " + elem_name +
                                      " in context", elem_name);
    }

    public static EndpointReference getEndpointElement(OMElement context, QName service)
        throws AddressingNotSupported, ElementNotFound
    {        
        OMElement omService = getContextElement(context, service);
        
        // The first child element is taken as the EPR, whatever its name. This is the layout
        // addService writes: a service element wrapping a wsa:EndpointReference.
        OMElement ref = omService.getFirstElement();
        
        if (ref != null) {
            try {
                return EndpointReferenceHelper.fromOM(ref);
            } catch (AxisFault e) {
                e.printStackTrace();
                throw new AddressingNotSupported(e);
            }
        } else {
            // A service element with no child element raises this exception without a message.
            throw new AddressingNotSupported();
        }
    }

    public static String getTextElement(OMElement context, QName name) throws ElementNotFound {
        OMElement omElement = getContextElement(context, name);
        return omElement.getText();
    }

    /**
     * Add a new child element named elementName to the context, holding content.
     */
    public static void addElement(OMElement context, QName elementName, OMElement content) {
        // Passing context as the parent appends the new element as the last child of context, and
        // content then goes inside it.
        OMFactory factory = context.getOMFactory();
        OMElement element = factory.createOMElement(elementName, context);
        element.addChild(content);
    }

    public static void addService(OMElement context, QName serviceName, EndpointReference ref) throws AxisFault {
        // For example, a serviceName of context-manager yields a context-manager child wrapping an
        // EndpointReference element, which getEndpointElement reads back.
        addElement(context, serviceName, AddressingUtils.eprToOM(ref));
    }
}
