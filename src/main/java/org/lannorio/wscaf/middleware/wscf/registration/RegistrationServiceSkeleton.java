/*
 * Exposes the registration operations as Axis2 document-style handlers. Each public method reads
 * the context identifier from the current message context, converts the XMLBeans request types
 * into core participant types, calls RegistrationService, and builds the XMLBeans reply. For add,
 * remove and replace, errors from conversion or from the core service are caught as ResponseFault
 * and placed inside the reply through buildResponseFaultType instead of being thrown, while
 * getParticipants throws AxisFault when a conversion fails. Add and remove share
 * translateParticipantGroups for the request conversion. Each of these three converts first, calls
 * the core service only if conversion raised no fault, and then builds the reply.
 */
package org.lannorio.wscaf.middleware.wscf.registration;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.llom.factory.OMLinkedListImplFactory;
import org.apache.axiom.soap.SOAPFaultDetail;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.addressing.EndpointReferenceHelper;
import org.apache.axis2.context.MessageContext;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.lannorio.wscaf.core.wscf.exceptions.ResponseFault;
import org.lannorio.wscaf.core.wscf.services.RegistrationService;
import org.lannorio.wscaf.core.wscf.types.Participant;
import org.lannorio.wscaf.core.wscf.types.ParticipantGroup;
import org.lannorio.wscaf.core.wscf.types.ParticipantPair;
import org.lannorio.wscaf.core.wscf.types.ParticipantPairGroup;
import org.lannorio.wscaf.core.wsctx.types.ContextIdentifier;
import org.lannorio.wscaf.types.reference.ServiceRefType;
import org.lannorio.wscaf.types.wscf.AddParticipantDocument;
import org.lannorio.wscaf.types.wscf.GetParticipantsDocument;
import org.lannorio.wscaf.types.wscf.GetStatusDocument;
import org.lannorio.wscaf.types.wscf.ParticipantAddedDocument;
import org.lannorio.wscaf.types.wscf.ParticipantGroupType;
import org.lannorio.wscaf.types.wscf.ParticipantListDocument;
import org.lannorio.wscaf.types.wscf.ParticipantPairType;
import org.lannorio.wscaf.types.wscf.ParticipantRemovedDocument;
import org.lannorio.wscaf.types.wscf.ParticipantReplacedDocument;
import org.lannorio.wscaf.types.wscf.RegistrationReplacedDocument;
import org.lannorio.wscaf.types.wscf.RemoveParticipantDocument;
import org.lannorio.wscaf.types.wscf.ReplaceParticipantDocument;
import org.lannorio.wscaf.types.wscf.ReplaceParticipantGroupType;
import org.lannorio.wscaf.types.wscf.ResponseFaultType;
import org.lannorio.wscaf.types.wscf.StatusDocument;
import org.lannorio.wscaf.utils.AddressingUtils;
import org.lannorio.wscaf.utils.Constants;
import org.lannorio.wscaf.utils.exceptions.AddressingNotSupported;

/** This is the implementation of the Registration Service. This is the Axis enabled part
 *  of the service implementation
 *  */
public class RegistrationServiceSkeleton implements RegistrationServiceSkeletonInterface {

    /**
     * Converts the requested groups, calls the core service only if that succeeded, and returns an
     * empty ParticipantAdded element, or one carrying a fault if either step failed; these errors
     * are never thrown to the caller.
     */
    public ParticipantAddedDocument addParticipant(AddParticipantDocument addParticipant) throws AxisFault {
        System.out.println("[RegistrationService][AddParticipant] Request received");
        // The identifier is a String property of the current Axis2 message context; a missing
        // property hands null to the ContextIdentifier constructor.
        ContextIdentifier ctxId= new ContextIdentifier((String)MessageContext.getCurrentMessageContext().getProperty(Constants.CurrentContextIdentifier) );

        RegistrationService registrationService = RegistrationService.getInstance();

        ParticipantGroupType[] participantGroupArray=addParticipant.getAddParticipant().getParticipantsArray();
        ParticipantGroup[] participantGroups = null;

        ResponseFault fault = null;
        try {
            // Passing null as the endpoint reference limits the call to the group conversion.
            participantGroups = translateParticipantGroups(participantGroupArray, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Any conversion exception, including an unsupported addressing scheme, is wrapped in
            // a ResponseFault so it is reported in the reply rather than as a SOAP fault.
            fault = new ResponseFault( 0, AxisFault.makeFault(e));
        }

        // Skipped after a conversion fault, so the core service is never called with the
        // still-null participantGroups.
        if (fault == null){
            try {
                registrationService.addParticipant(ctxId, participantGroups);
            } catch (ResponseFault rf) {
                rf.printStackTrace();
                fault = rf;
            }
        }

        ParticipantAddedDocument participantAddedDocument = ParticipantAddedDocument.Factory.newInstance();
        ParticipantAddedDocument.ParticipantAdded participantAdded = participantAddedDocument.addNewParticipantAdded();

        // Success is signalled by a ParticipantAdded element with no fault child.
        if (fault != null){
            participantAdded.setFault(buildResponseFaultType(fault));
        }

        System.out.println("[RegistrationService][AddParticipant] Request end");
        return(participantAddedDocument);
    }

    /**
     * Asks the core service for the participants of the listed protocols and returns them as one
     * group holding its protocol names and a service reference per participant.
     */
    public ParticipantListDocument getParticipants(GetParticipantsDocument getParticipants) throws AxisFault {
        System.out.println("[RegistrationService][GetParticipants] Request received");

        ContextIdentifier ctxId= new ContextIdentifier((String)MessageContext.getCurrentMessageContext().getProperty(Constants.CurrentContextIdentifier) );

        RegistrationService registrationService = RegistrationService.getInstance();

        String[] protocols=getParticipants.getGetParticipants().getProtocolArray();
        // The core service returns a single merged group, not one group per requested protocol.
        ParticipantGroup participants=registrationService.getParticipants(ctxId,protocols);

        ParticipantListDocument participantListDocument= ParticipantListDocument.Factory.newInstance();
        ParticipantListDocument.ParticipantList participantList= participantListDocument.addNewParticipantList();
        ParticipantGroupType participantGroup= participantList.addNewParticipants();

        // A null result, no participants, or no protocol names all give a nil participant list
        // instead of an empty group.
        if (participants == null  || participants.getParticipantsSize()==0 || participants.getProtocols()==null || participants.getProtocols().length==0 ){
            participantList.setNil();
        } else {
            String[] protocolsIncluded = participants.getProtocols();

            for (int i=0;i<protocolsIncluded.length;i++){
                participantGroup.addProtocol(protocolsIncluded[i]);
            }

            // Service references of the participants
            ServiceRefType[] participantsRefs = new ServiceRefType[participants.getParticipantsSize()];
            // Each participant's endpoint reference becomes a ServiceRefType at the same index as
            // in the group.
            for (int i=0;i<participants.getParticipantsSize();i++){
                try{
                    participantsRefs[i]= AddressingUtils.eprToServiceRef(participants.getParticipant(i).getEndPoint());
                } catch (XmlException e) {
                    e.printStackTrace();
                    // One failed conversion aborts the whole reply as a SOAP fault, unlike add,
                    // remove and replace, which embed faults in their replies.
                    throw AxisFault.makeFault(e);
                }
            }
            participantGroup.setParticipantArray(participantsRefs);
        }

        System.out.println("[RegistrationService][GetParticipants] Ending request");
        return participantListDocument;
    }

    /**
     * Returns the context's status QName; when the core service returns null, the document is sent
     * without a status.
     */
    public StatusDocument getStatus(GetStatusDocument getStatus) throws AxisFault {
        System.out.println("[RegistrationService][GetStatus] Request received");
        ContextIdentifier ctxId= new ContextIdentifier((String)MessageContext.getCurrentMessageContext().getProperty(Constants.CurrentContextIdentifier) );

        RegistrationService registrationService = RegistrationService.getInstance();

        QName status = registrationService.getStatus(ctxId);

        StatusDocument statusDocument=StatusDocument.Factory.newInstance();
        if (status!=null)
            statusDocument.setStatus(status);

        System.out.println("[RegistrationService][GetStatus] Ending request");
        return statusDocument; 
    }

    /**
     * One-way operation with no reply document; it passes the context and the sender's endpoint to
     * the core service.
     */
    public void registrationReplaced(RegistrationReplacedDocument registrationReplaced) throws AxisFault {
        System.out.println("[RegistrationService][RegistrationReplaced] Request received");
        ContextIdentifier ctxId= new ContextIdentifier((String)MessageContext.getCurrentMessageContext().getProperty(Constants.CurrentContextIdentifier) );
        
        // The WS-Addressing From reference of the incoming message is passed on as the reply
        // endpoint.
        EndpointReference replyTo = MessageContext.getCurrentMessageContext().getFrom();        

        RegistrationService registrationService = RegistrationService.getInstance();
        registrationService.registrationReplaced(ctxId, replyTo);
        System.out.println("[RegistrationService][RegistrationReplaced] Ending request");
    }

    /**
     * Same convert-then-call flow as addParticipant, with any fault embedded in the
     * ParticipantRemoved reply.
     */
    public ParticipantRemovedDocument removeParticipant(RemoveParticipantDocument removeParticipant) throws AxisFault {
        System.out.println("[RegistrationService][RemoveParticipant] Request received");
        ContextIdentifier ctxId= new ContextIdentifier((String)MessageContext.getCurrentMessageContext().getProperty(Constants.CurrentContextIdentifier) );

        RegistrationService registrationService = RegistrationService.getInstance();

        ParticipantGroupType[] participantGroupArray=removeParticipant.getRemoveParticipant().getParticipantsArray();
        ParticipantGroup[] participantGroups = null;

        ResponseFault fault = null;
        try {
            participantGroups = translateParticipantGroups(participantGroupArray, null);
        }catch (Exception e) {
            e.printStackTrace();
            fault = new ResponseFault( 0, AxisFault.makeFault(e));
        }

        if (fault == null){
            try {
                registrationService.removeParticipant(ctxId, participantGroups);
            }catch (ResponseFault rf ){
                // Unlike in addParticipant, the core fault is not printed here; it appears only in
                // the reply.
                fault = rf;
            }
        }
        ParticipantRemovedDocument participantRemovedDocument = ParticipantRemovedDocument.Factory.newInstance();
        ParticipantRemovedDocument.ParticipantRemoved participantRemoved = participantRemovedDocument.addNewParticipantRemoved();

        if (fault != null){
            participantRemoved.setFault(buildResponseFaultType(fault));
        }

        System.out.println("[RegistrationService][RemoveParticipant] Ending request");
        return participantRemovedDocument;
    }

    /**
     * Builds one ParticipantPairGroup per requested group, pairing old and new participant
     * endpoints, and then calls the core service; on success the reply carries the context status,
     * otherwise the fault.
     */
    public ParticipantReplacedDocument replaceParticipant(ReplaceParticipantDocument replaceParticipant) throws AxisFault{
        System.out.println("[RegistrationService][ReplaceParticipant] Request received");
        ContextIdentifier ctxId= new ContextIdentifier((String)MessageContext.getCurrentMessageContext().getProperty(Constants.CurrentContextIdentifier) );

        RegistrationService registrationService = RegistrationService.getInstance();
        ReplaceParticipantGroupType[] replaceParticipantsArray = replaceParticipant.getReplaceParticipant().getParticipantsArray();

        // One slot per request group, and each slot is filled even when some pairs in that group
        // failed to convert.
        ParticipantPairGroup[] participantPairGroups = new ParticipantPairGroup[replaceParticipantsArray.length];
        ResponseFault fault = null;

        for (int i=0; i< replaceParticipantsArray.length; i++){
            ParticipantPairGroup participantPairs = new ParticipantPairGroup();
            ReplaceParticipantGroupType participantPairGroup = replaceParticipantsArray[i];
            String[] protocolArray = participantPairGroup.getProtocolArray();
            for (int j=0; j< protocolArray.length; j++){
                participantPairs.addSubProtocol(protocolArray[j]);
            }

            ParticipantPairType[] participantPairArray = participantPairGroup.getParticipantPairArray();
            for (int j=0; j< participantPairArray.length; j++){
                ParticipantPairType participantPair = participantPairArray[j];

                Participant oldParticipant = null;
                Participant newParticipant = null;
                try {
                    oldParticipant = new Participant(AddressingUtils.serviceRefToEPR(participantPair.getOldParticipant()));
                    newParticipant = new Participant(AddressingUtils.serviceRefToEPR(participantPair.getNewParticipant()));
                    participantPairs.addParticipantPair(new ParticipantPair(oldParticipant,newParticipant));
                }catch (AddressingNotSupported ex){
                    ex.printStackTrace();
                    fault = new ResponseFault( 0, AxisFault.makeFault(ex));
                }
            }
            participantPairGroups[i]=participantPairs;
        }
        
        if (fault == null){
            try {
                registrationService.replaceParticipant(ctxId, participantPairGroups);
            } catch (ResponseFault e) {
                fault = e;
            }
        }

        ParticipantReplacedDocument participantReplacedDocument = ParticipantReplacedDocument.Factory.newInstance();
        ParticipantReplacedDocument.ParticipantReplaced participantReplaced = participantReplacedDocument.addNewParticipantReplaced();

        if (fault != null){
            participantReplaced.setFault(buildResponseFaultType(fault));
        } else {
            // The status is read after the replacement, so the reply shows the state the core
            // service left the context in.
            QName status = registrationService.getStatus(ctxId);
            
            // beginElement leaves the cursor inside the new status element, so insertChars writes
            // its text there. The text is the QName's string form, for example
            // {namespace}localPart, and the cursor is disposed once the edit is done.
            XmlCursor cursor = participantReplaced.newCursor();
            cursor.toFirstContentToken();
            cursor.beginElement(new QName(Constants.COORDINATION_NS,"status"));
            cursor.insertChars(status.toString());
            cursor.dispose();
        }

        System.out.println("[RegistrationService][ReplaceParticipant] Ending request");

        return participantReplacedDocument;
    }

    /**
     * Turns each ParticipantGroupType into a ParticipantGroup holding its protocol names and one
     * Participant per service reference, keeping array order. An unsupported addressing scheme
     * throws AddressingNotSupported and stops the whole conversion.
     */
    private ParticipantGroup[] translateParticipantGroups(ParticipantGroupType[] participantGroupArray, EndpointReference epr) throws AxisFault, XmlException, XMLStreamException, AddressingNotSupported {
        if (epr!=null) {
            ServiceRefType rr=null;

            // Serialises the endpoint reference as a WS-Addressing element named creator in the
            // context namespace, then parses that XML back as a ServiceRefType and sets its
            // reference scheme.
            OMElement referenceOM = EndpointReferenceHelper.toOM(
                    new OMLinkedListImplFactory(),
                    epr,
                    new QName( Constants.CONTEXT_NS,"creator","ctx"  ),
                    "http://www.w3.org/2005/08/addressing");
            rr = ServiceRefType.Factory.parse(referenceOM.toString());
            rr.setReferenceScheme("http://www.w3.org/2005/08/addressing");

        }

        // One output group per input group at the same index; an empty request gives an empty
        // array.
        ParticipantGroup[] participantGroups = new ParticipantGroup[participantGroupArray.length];

        for (int i=0;i< participantGroupArray.length; i++){
            ParticipantGroup participants = new ParticipantGroup();
            ParticipantGroupType participantGroup = participantGroupArray[i];
            System.out.println("[WSCAFRegistrationServiceSkeleton][translateParticipantGroups] Inserting participants for: " + participantGroup.toString());
            String[] protocolArray=participantGroup.getProtocolArray();
            for( int j=0; j < protocolArray.length; j++){
                System.out.println("[WSCAFRegistrationServiceSkeleton][translateParticipantGroups] Inserting elements of protocol: " + protocolArray[j]);
                participants.addProtocol(protocolArray[j]);
            }

            ServiceRefType[] participantArray = participantGroup.getParticipantArray();
            for (int j=0;j<participantArray.length;j++){
                // The indexed getter returns the same element as participantArray[j].
                Participant participant = new Participant(AddressingUtils.serviceRefToEPR(participantGroup.getParticipantArray(j)));
                participants.addParticipant(participant);
            }

            participantGroups[i]=participants;
        }

        return participantGroups;
    }

    /**
     * Copies the success count and fault code from a ResponseFault and, when the fault has a SOAP
     * fault detail, parses that detail into the FaultDetail element.
     */
    private ResponseFaultType buildResponseFaultType( ResponseFault fault ){
        ResponseFaultType responseFault = ResponseFaultType.Factory.newInstance();
        
        if (fault == null) {
            // A null fault gives a nil element; the callers in this class pass only non-null
            // faults.
            responseFault.setNil();
        }else {
            responseFault.setSuccessCount(fault.getSuccessCount());
            responseFault.setFaultCode(fault.getFaultCode());
            // FaultDetail is added even when the fault has no detail, so the reply then holds an
            // empty detail element.
            ResponseFaultType.FaultDetail faultDetail = responseFault.addNewFaultDetail();            

            SOAPFaultDetail detail = fault.getFaultDetailElement();
            if (detail!=null) {
                XmlObject faultObject = null;
                try {
                    // The detail is parsed through its StAX reader; if parsing fails, the error is
                    // printed and the detail stays empty instead of failing the reply.
                    faultObject=XmlObject.Factory.parse(detail.getXMLStreamReader());
                } catch (XmlException e) {                     
                    e.printStackTrace();
                }
                if (faultObject!=null){
                    // The parsed XML replaces the content of FaultDetail.
                    faultDetail.set(faultObject);
                }
            }
        }
        return responseFault;
    }
}
