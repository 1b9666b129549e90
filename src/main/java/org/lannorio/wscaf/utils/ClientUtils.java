package org.lannorio.wscaf.utils;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Stub;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.lannorio.wscaf.types.reference.ServiceRefType;
import org.lannorio.wscaf.types.wscf.AddParticipantDocument;
import org.lannorio.wscaf.types.wscf.GetParticipantsDocument;
import org.lannorio.wscaf.types.wscf.GetStatusDocument;
import org.lannorio.wscaf.types.wscf.ParticipantGroupType;
import org.lannorio.wscaf.types.wscf.ParticipantPairType;
import org.lannorio.wscaf.types.wscf.RegistrationContextDocument;
import org.lannorio.wscaf.types.wscf.RegistrationContextType;
import org.lannorio.wscaf.types.wscf.RemoveParticipantDocument;
import org.lannorio.wscaf.types.wscf.ReplaceParticipantDocument;
import org.lannorio.wscaf.types.wscf.ReplaceParticipantGroupType;
import org.lannorio.wscaf.types.wsctx.AssertionType;
import org.lannorio.wscaf.types.wsctx.BeginDocument;
import org.lannorio.wscaf.types.wsctx.CompleteDocument;
import org.lannorio.wscaf.types.wsctx.ContextDocument;
import org.lannorio.wscaf.types.wsctx.ContextIdentifierType;
import org.lannorio.wscaf.types.wsctx.ContextType;
import org.lannorio.wscaf.types.wsctx.GetContentsDocument;
import org.lannorio.wscaf.types.wsctx.SetContentsDocument;

/**
 * Builders for WS-Context and WS-CF request documents, plus helpers that set SOAP headers and
 * ReplyTo on Axis2 stubs.
 */
public class ClientUtils {

    /**
     * Create and fill a ContextDocument xBeans object.
     *
     * @param id the context identifier of the new context
     * @param serviceManager the EPR service manager as an EPR
     *
     * @return a ContextDocument xBeans object
     */
    public static ContextDocument createContext(String id, EndpointReference serviceManager) throws AxisFault, XmlException {
        ContextDocument registrationContextDocument = ContextDocument.Factory.newInstance();
        ContextType context = registrationContextDocument.addNewContext();
                
        context.addNewContextIdentifier().setStringValue(id);
        // Each call produces a new ServiceRefType holding the manager's EndpointReference.
        context.setContextManager(AddressingUtils.eprToServiceRef(serviceManager));
        
        return registrationContextDocument;
    }

    public static void addServiceReference(ContextDocument context, QName name, EndpointReference ref) throws AxisFault, XmlException {
        addContextElement(context, name, AddressingUtils.eprToServiceRef(ref));
    }
    
    /**
     * Appends a new element named name as the last child of the context, then copies into it only
     * the first content item of content (for a service ref, its EndpointReference element).
     * Attributes of content are not copied.
     */
    public static void addContextElement(ContextDocument context, QName name, XmlObject content) {
        ContextType contextContent = context.getContext();
        XmlCursor cursor = contextContent.newCursor();
        // toEndToken puts the cursor before the context's end tag, so the new element follows any
        // existing children; beginElement leaves the cursor inside it.
        cursor.toEndToken();
        cursor.beginElement(name);
        XmlCursor objCursor = content.newCursor();
        objCursor.toFirstContentToken();

        objCursor.copyXml(cursor);
    }

    
    /**
     * Create and fill a RegistrationContextType xBeans object.
     *
     * @param id the context identifier of the new context
     * @param serviceManager the EPR service manager as an EPR
     * @param registrationService the EPR for the registrationService
     *
     * @return a RegistrationContextType xBeans object
     */
    public static RegistrationContextDocument createRegistrationContext(String id, EndpointReference serviceManager, EndpointReference registrationService)
        throws AxisFault, XmlException 
    {
        RegistrationContextDocument registrationContextDocument = RegistrationContextDocument.Factory.newInstance();
        RegistrationContextType context = registrationContextDocument.addNewRegistrationContext();
                
        // The identifier is the text of context-identifier, as createContext writes it.
        context.addNewContextIdentifier().setStringValue(id);
        context.setContextManager(AddressingUtils.eprToServiceRef(serviceManager));
        context.setRegistrationService(AddressingUtils.eprToServiceRef(registrationService));
        
        return registrationContextDocument;
    }

    /**
     * Create and fill a BeginDocument type.
     *
     * @param type the coordination type of the new context
     *
     * @return a BeginDocument object
     */
    public static BeginDocument createBegin(QName type) {
        BeginDocument beginDocument = BeginDocument.Factory.newInstance();

        beginDocument.addNewBegin().setType(type);

        return beginDocument;
    }

    /**
     * Create and fill a SetContentsType xBeans object, to add
     * a registration and coordination service
     *
     * @param id the parent context identifier
     * @param eprReg the EPR for the registration service
     * @param eprCoord the EPR for the coordinator service
     *
     * @return a SetContentsType xBeans object
     */
    public static SetContentsDocument createSetContents(ContextIdentifierType id, EndpointReference eprReg, EndpointReference eprCoord)
        throws AxisFault, XmlException 
    {
        SetContentsDocument setContentsDocument = SetContentsDocument.Factory.newInstance();        
        ContextType newContext = setContentsDocument.addNewSetContents().addNewContext();
        newContext.setContextIdentifier(id);
        
        // Add the RegistrationService to the context
        ServiceRefType resRef = AddressingUtils.eprToServiceRef(eprReg);
        // push saves the spot before the context's end tag. After registration-service is
        // inserted, pop returns there, now after that element, so coordinator-service is appended
        // after it.
        XmlCursor cursor = newContext.newCursor();
        cursor.toEndToken();
        cursor.push();
        cursor.beginElement(new QName(Constants.COORDINATION_NS, "registration-service"));
        XmlCursor refCursor = resRef.newCursor();
        // The first content token of the service ref is its EndpointReference element, and that
        // element is what gets copied.
        refCursor.toFirstContentToken();
        refCursor.copyXml(cursor);

        // Add the coordinationService to the context
        ServiceRefType coordRef = AddressingUtils.eprToServiceRef(eprCoord);        
        cursor.pop();
        XmlCursor coordCursor = coordRef.newCursor();
        coordCursor.toFirstContentToken();
        cursor.beginElement(Constants.COORDINATOR_SERVICE);
        coordCursor.copyXml(cursor);
        
        cursor.toStartDoc();

        return setContentsDocument;
    }

    /**
     * One protocol with the endpoints registered under it; each entry becomes one
     * ParticipantGroupType.
     */
    public static class ParticipantsType {
        public String           protocol;
        public EndpointReference[]  participants;
    
        public ParticipantsType(String protocol, EndpointReference[] participants) {
            this.protocol = protocol;
            this.participants = participants;
        }
    }
    
    public static ParticipantGroupType[] createParticipantGroupTypeArray(ParticipantsType[] participants)
        throws AxisFault, XmlException 
    {
        // The result has one group per entry, in the same order; an empty array gives an empty
        // result. A null participants array in an entry throws NullPointerException.
        ParticipantGroupType[] res = new ParticipantGroupType[participants.length];
        for (int i = 0; i < participants.length; i++) {
            res[i] = ParticipantGroupType.Factory.newInstance();
            res[i].addProtocol(participants[i].protocol);
            
            // Every EPR is converted to its own ServiceRefType; the group holds them in the given
            // order.
            ServiceRefType[] serviceRefs = new ServiceRefType[participants[i].participants.length];
            for (int j = 0; j < serviceRefs.length; j++) {
                serviceRefs[j] = AddressingUtils.eprToServiceRef(participants[i].participants[j]);                
            } 
            res[i].setParticipantArray(serviceRefs);            
        }        
        return res;
    }

    /**
     * Create and fill an AddParticipantDocument object
     *
     * @param participants an array of ParticipantsType
     *
     * @return an AddParticipantDocument xBeans object
     */
    public static AddParticipantDocument createAddParticipant(ParticipantsType[] participants)
        throws AxisFault, XmlException 
    {
        AddParticipantDocument addParticipantDocument = AddParticipantDocument.Factory.newInstance();
        AddParticipantDocument.AddParticipant addParticipant = AddParticipantDocument.AddParticipant.Factory.newInstance();
        ParticipantGroupType[] participantsArray = createParticipantGroupTypeArray(participants);
        
        addParticipant.setParticipantsArray(participantsArray);
        addParticipantDocument.setAddParticipant(addParticipant);
        
        return addParticipantDocument;
    }

    /**
     * Create and fill an GetParticipantDocument object
     *
     * @param protocol the protocol identifier.
     *
     * @return an GetParticipantDocument xBeans object
     */
    public static GetParticipantsDocument createGetParticipants(String protocol)
    {
        GetParticipantsDocument getParticipantsDocument = GetParticipantsDocument.Factory.newInstance();
        GetParticipantsDocument.GetParticipants getParticipants = GetParticipantsDocument.GetParticipants.Factory.newInstance();
        
        getParticipants.addProtocol(protocol);
        getParticipantsDocument.setGetParticipants(getParticipants);
        return getParticipantsDocument;
    }

    /**
     * Create and fill an RemoveParticipantDocument object
     *
     * @param participants an array of ParticipantsType
     *
     * @return an RemoveParticipantDocument xBeans object
     */
    public static RemoveParticipantDocument createRemoveParticipant(ParticipantsType participants[])
        throws AxisFault, XmlException 
    {
        RemoveParticipantDocument removeParticipantDocument = RemoveParticipantDocument.Factory.newInstance();
        RemoveParticipantDocument.RemoveParticipant removeParticipant = RemoveParticipantDocument.RemoveParticipant.Factory.newInstance();
        ParticipantGroupType[] participantsArray = createParticipantGroupTypeArray(participants);
        
        removeParticipant.setParticipantsArray(participantsArray);
        removeParticipantDocument.setRemoveParticipant(removeParticipant);
        
        return removeParticipantDocument;
    }

    /**
     * One protocol with the participant to be replaced and its replacement.
     */
    public static class ReplaceParticipantType {
        public String           protocol;
        public EndpointReference        oldParticipant;
        public EndpointReference        newParticipant;
    
        public ReplaceParticipantType(String protocol, EndpointReference oldParticipant, EndpointReference newParticipant) {
            this.protocol = protocol;
            this.oldParticipant = oldParticipant;
            this.newParticipant = newParticipant;
        }
    }

    /**
     * createReplaceParticipantGroupTypeArray -- 
     *             Utilty function converting ReplaceParticipantType to ReplaceParticipantGroupTypes
     *
     * @param Array of ReplaceParticipantType(s)
     *
     * @return Array of ReplaceParticipantGroupTypes
     */
    public static ReplaceParticipantGroupType[] createReplaceParticipantGroupTypes(ReplaceParticipantType[] participants)
        throws AxisFault, XmlException 
    {
        // Each entry becomes its own group holding one protocol and exactly one old/new
        // participant pair.
        ReplaceParticipantGroupType[] res = new ReplaceParticipantGroupType[participants.length];
        for (int i = 0; i < participants.length; i++) {
            res[i] = ReplaceParticipantGroupType.Factory.newInstance();
            res[i].addProtocol(participants[i].protocol);
            ServiceRefType oldParticipant = AddressingUtils.eprToServiceRef(participants[i].oldParticipant);
            ServiceRefType newParticipant = AddressingUtils.eprToServiceRef(participants[i].newParticipant);
            ParticipantPairType participantPair = res[i].addNewParticipantPair();
            
            participantPair.setOldParticipant(oldParticipant);
            participantPair.setNewParticipant(newParticipant);
            
        }
        
        return res;
    }

    /**
     * createReplaceParticipant --
     *             utility function to contruct a RplaceParticipantDocument
     *
     * @param Array of ReplaceParticipantType(s)
     *
     * @return ReplaceParticipantDocument
     */
    public static ReplaceParticipantDocument createReplaceParticipant(ReplaceParticipantType[] replaces)
        throws AxisFault, XmlException 
    {
        ReplaceParticipantDocument replaceParticipantDocument = ReplaceParticipantDocument.Factory.newInstance();
        ReplaceParticipantDocument.ReplaceParticipant replaceParticipant = ReplaceParticipantDocument.ReplaceParticipant.Factory.newInstance();

        ReplaceParticipantGroupType[] replacesXBean = createReplaceParticipantGroupTypes(replaces);
        
        replaceParticipant.setParticipantsArray(replacesXBean);
        replaceParticipantDocument.setReplaceParticipant(replaceParticipant);
        return replaceParticipantDocument;
    }

    /**
     * createGetStatusDocument --
     *            simple function to create a GetStatusDocument
     *
     * @return Creates and return an empty GetStatusDocument.
     * 
     */
    public static GetStatusDocument createGetStatusDocument() {
        GetStatusDocument getStatusDocument = GetStatusDocument.Factory.newInstance();
        GetStatusDocument.GetStatus getStatus = GetStatusDocument.GetStatus.Factory.newInstance();
        
        getStatusDocument.setGetStatus(getStatus);
        return getStatusDocument;
    }

    /**
     * createCompleteDocument --
     *           simple function to create a completion
     *
     * @param status the status we whish to set
     *
     * @return CompleteDocument convenient class, an AssertionType in fact
     */
    public static CompleteDocument createCompleteDocument(String status) {
        CompleteDocument completeDocument = CompleteDocument.Factory.newInstance();
        // The fresh AssertionType is empty, so the cursor lands inside it and the status element
        // becomes its only child.
        AssertionType complete = AssertionType.Factory.newInstance();
        XmlCursor cursor = complete.newCursor();
        cursor.toFirstContentToken();
        cursor.beginElement(new QName(Constants.COORDINATION_NS, "status"));
        // The cursor is still inside the new status element, so the text becomes its content. The
        // value is written as given, with no check against the status names in Constants.
        cursor.insertChars(status);
        
        completeDocument.setComplete(complete);
        
        return completeDocument;
    }

    /**
     * createGetContents --
     *           factory to construct a GetContent
     *
     * @return GetContentsDocument
     */
    public static GetContentsDocument createGetContentsDocument() {
        GetContentsDocument getContentsDocument = GetContentsDocument.Factory.newInstance();
        // The request body is an empty AssertionType.
        AssertionType getContents = AssertionType.Factory.newInstance();

        getContentsDocument.setGetContents(getContents);        
        return getContentsDocument;
    }

    /**
     * Put a context in the header, replacing any headers already set.
     *
     * @param stub the stub to put the context on
     * @param context the context to put
     */
    public static void putContext(Stub stub, OMElement context) {
        // removeHeaders drops every header on the service client, not only a previous context, so
        // any other header must be added again after this call.
        stub._getServiceClient().removeHeaders();
        stub._getServiceClient().addHeader(context);
    }

    /**
     * Put an Endpoint Reference as the ReplyTo address.
     *
     * @param stub the stub to put the bind end point
     * @param epr the end point
     */
    public static void putReply(Stub stub, EndpointReference epr) {
        // The ReplyTo stays in the client options and applies to every later call made through
        // this stub.
        stub._getServiceClient().getOptions().setReplyTo(epr);
    }
}
