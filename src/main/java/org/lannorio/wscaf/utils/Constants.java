/*
 * Holds the namespace strings, message-context property keys, status words and qualified names
 * that the utilities share. ClientUtils builds registration-service and coordinator-service
 * elements from COORDINATION_NS and COORDINATOR_SERVICE. AddressingUtils uses
 * ENDPOINTREFERENCE_FINAL_NAME both to find and to name endpoint-reference elements. ContextUtils
 * stores a context it has found, and that context's identifier, under the two CONTEXT_NS property
 * keys. The class is abstract and has only static fields, so it is read by name and never
 * instantiated.
 */
package org.lannorio.wscaf.utils;

import javax.xml.namespace.QName;

public abstract class Constants {
    // Namespaces used
    public static String CONTEXT_NS      = "http://docs.oasis-open.org/ws-caf/2005/10/wsctx";
    /**
     * ClientUtils combines this namespace with the local names "registration-service" and "status"
     * when it builds set-contents and completion documents.
     */
    public static String COORDINATION_NS = "http://docs.oasis-open.org/wscaf/2005/10/wscf";
    public static String LRA_NS         = "http://www.webservicestransactions.org/schemas/wstxm/tx-lra/2003/03";
    public static String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";

    // QName for the properties in axis2
    // Used internally to get OMElement contexts from messages
    public static String CurrentContextProperty = CONTEXT_NS + "/currentContext";
    /**
     * Each property key is the context namespace plus a path suffix. ContextUtils.getContext
     * stores the identifier text under this key and the whole context element under
     * CurrentContextProperty.
     */
    public static String CurrentContextIdentifier = CONTEXT_NS + "/currentContextIdentifier";
    // Name of the property to store the requested new context
    public static String NewContextProperty = CONTEXT_NS + "/newContext";


    // Status values
    public static String COMPLETE_STATUS_NAME = "status";
    /**
     * Plain status words held as strings. COMPLETE_STATUS_NAME matches the local name of the
     * status element that createCompleteDocument writes.
     */
    public static String SUCCESS_NAME     = "SUCCESS";
    public static String FAIL_NAME        = "FAIL";
    public static String FORGET_NAME      = "FOGET";

    // Extension namespace
    public static String EXTENSION_NS = "http://extensions.example/ws-caf";
    
    // Extensions
    // particpant number -- index of the actual participant (counting the
    //                      coordinator as number 0)
    public static QName PARTICIPANT_NUMBER_NAME = new QName(EXTENSION_NS, "participant-number");
    // Coordinator service, in order to ease connections from the participants.
    public static QName COORDINATOR_SERVICE = new QName(EXTENSION_NS, "coordinator-service");


    // QNames of elements and types of interest
    public static QName CONTEXT_NAME = new QName(CONTEXT_NS, "context");
    public static QName CONTEXT_MANAGER_NAME = new QName(CONTEXT_NS, "context-manager");
    public static QName CONTEXT_SERVICE_NAME = new QName(CONTEXT_NS, "context-service");
    /**
     * ContextUtils.getContext rejects any header context that lacks a child with this name.
     */
    public static QName CONTEXT_IDENTIFIER_NAME = new QName(CONTEXT_NS, "context-identifier");
    public static QName PARENT_CONTEXT_NAME = new QName(CONTEXT_NS, "parent-context");
    
    public static QName REGISTRATION_CONTEXT_NAME = new QName(COORDINATION_NS, "registrationContext");
    /**
     * Same namespace and local name as the element that ClientUtils.createSetContents builds by
     * hand.
     */
    public static QName REGISTRATION_SERVICE_NAME = new QName(COORDINATION_NS, "registration-service");
    public static QName SUB_PROTOCOL_NAME = new QName(COORDINATION_NS, "sub-protocol");
    public static QName PARTICIPANTS_NAME = new QName(COORDINATION_NS, "participants");

    public static QName EXTENSION_NAME = new QName(COORDINATION_NS, "extension");

    public static QName LRA_CONTEXT_NAME = new QName(LRA_NS, "lraContext");
    
    // Generic element name for xbeans fragments
    public static QName GENERIC_XBEAN_ELEMENT = new QName("xml-fragment");
    /**
     * The "wsa" prefix only affects output. QName equality ignores prefixes, so a lookup by this
     * name matches an EndpointReference element under any prefix bound to the addressing
     * namespace.
     */
    public static QName ENDPOINTREFERENCE_FINAL_NAME = new QName("http://www.w3.org/2005/08/addressing","EndpointReference", "wsa");
    
    public static String DEFAULT_CONTEXT_TYPE = "http://org.objectweb.wscaf.wsctx/contextType";

    // Status
    public static QName STATE_TIMED_OUT = new QName(CONTEXT_NS,"activity.status.wsctx.TimedOut");
    /**
     * Activity states in the context namespace. Only the local part tells them apart from the LRA
     * states below.
     */
    public static QName STATE_COMPLETED = new QName(CONTEXT_NS,"activity.status.wsctx.Completed");
    public static QName STATE_RUNNING   = new QName(CONTEXT_NS,"activity.status.wsctx.Running");

    // LRA States
    public static QName STATE_LRA_COMPENSATING       = new QName(LRA_NS,"activity.status.tx-lra.Compensating");
    /**
     * LRA states, one group for compensation and one for completion, both in LRA_NS.
     */
    public static QName STATE_LRA_COMPENSATED        = new QName(LRA_NS,"activity.status.tx-lra.Compensated");
    public static QName STATE_LRA_FAILED_TO_COMPENSATE = new QName(LRA_NS,"activity.status.tx-lra.FailedToCompensate");

    public static QName STATE_LRA_COMPLETING     = new QName(LRA_NS,"activity.status.tx-lra.Completing");
    public static QName STATE_LRA_COMPLETED      = new QName(LRA_NS,"activity.status.tx-lra.Completed");
    public static QName STATE_LRA_FAILED_TO_COMPLETE= new QName(LRA_NS,"activity.status.tx-lra.FailedToComplete");

}
