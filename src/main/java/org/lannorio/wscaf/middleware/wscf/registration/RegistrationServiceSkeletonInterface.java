/*
 * Operations of the RegistrationService. ContextServiceMessageReceiverInOut picks the method whose
 * name matches the operation and that takes one parameter, parses the body's first element as that
 * parameter's document type and puts a non-null result in the reply body.
 */
package org.lannorio.wscaf.middleware.wscf.registration;

import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.types.wscf.AddParticipantDocument;
import org.lannorio.wscaf.types.wscf.GetParticipantsDocument;
import org.lannorio.wscaf.types.wscf.GetStatusDocument;
import org.lannorio.wscaf.types.wscf.ParticipantAddedDocument;
import org.lannorio.wscaf.types.wscf.ParticipantListDocument;
import org.lannorio.wscaf.types.wscf.ParticipantRemovedDocument;
import org.lannorio.wscaf.types.wscf.ParticipantReplacedDocument;
import org.lannorio.wscaf.types.wscf.RegistrationReplacedDocument;
import org.lannorio.wscaf.types.wscf.RemoveParticipantDocument;
import org.lannorio.wscaf.types.wscf.ReplaceParticipantDocument;
import org.lannorio.wscaf.types.wscf.StatusDocument;

/** RegistrationServiceSkeletonInterface java skeleton interface for the axisService */
public interface RegistrationServiceSkeletonInterface {

    public ParticipantAddedDocument addParticipant(AddParticipantDocument addParticipant) throws AxisFault;

    public ParticipantListDocument getParticipants(GetParticipantsDocument getParticipants) throws AxisFault;

    /**
     * Takes the WS-CF status request, a different type from the WS-Context one in
     * ContextServiceSkeletonInterface.
     */
    public StatusDocument getStatus(GetStatusDocument getStatus) throws AxisFault;

    /**
     * Returns nothing, so the receiver answers with an empty body.
     */
    public void registrationReplaced(RegistrationReplacedDocument registrationReplaced) throws AxisFault;

    public ParticipantRemovedDocument removeParticipant(RemoveParticipantDocument removeParticipant) throws AxisFault;

    public ParticipantReplacedDocument replaceParticipant(ReplaceParticipantDocument replaceParticipant) throws AxisFault;
}
