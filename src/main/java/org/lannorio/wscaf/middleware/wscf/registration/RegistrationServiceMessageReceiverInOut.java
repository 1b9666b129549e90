package org.lannorio.wscaf.middleware.wscf.registration;

import org.lannorio.wscaf.middleware.wsctx.service.ContextServiceMessageReceiverInOut;

/**
 * In-out receiver of the RegistrationService; ContextServiceMessageReceiverInOut does the work.
 */
public class RegistrationServiceMessageReceiverInOut extends ContextServiceMessageReceiverInOut {
}
