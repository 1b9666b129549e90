/*
 * Handles a registration request in three steps. It pulls the registration context element from
 * the request header, runs the inherited business logic, then copies that element into the
 * response header. A request whose context is absent or malformed is rejected before the business
 * logic runs.
 */
package org.lannorio.wscaf.middleware.wscf.registration;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.lannorio.wscaf.core.wsctx.exceptions.InvalidContext;
import org.lannorio.wscaf.core.wsctx.exceptions.NoContext;
import org.lannorio.wscaf.utils.Constants;
import org.lannorio.wscaf.utils.ContextUtils;
import org.lannorio.wscaf.utils.exceptions.ElementNotFound;

/**
 * RegistrationServiceMessageReceiverInOutHelper
 *
 * Copies the registration context of the request into the response header.
 *
 */
public class RegistrationServiceMessageReceiverInOutHelper
        extends RegistrationServiceMessageReceiverInOut {

	public RegistrationServiceMessageReceiverInOutHelper() {
	}

	public void invokeBusinessLogic(MessageContext msgContext, MessageContext newMsgContext)
	        throws AxisFault {
	
		OMElement context = null;
		
		try {
			context = ContextUtils.getContext(msgContext, Constants.REGISTRATION_CONTEXT_NAME);
		} catch(ElementNotFound enf){			
			enf.printStackTrace();
			// The missing element decides the fault. A missing registration context gives
			// NoContext, and any other missing part gives InvalidContext naming that part.
			if (enf.getMissingElement().equals(Constants.REGISTRATION_CONTEXT_NAME)) 
				throw new NoContext("Required context " 
									+ Constants.REGISTRATION_CONTEXT_NAME 
									+ " was not found in header", enf);
			else
				throw new InvalidContext("Context is not valid. Missing or malformed required element "
									+ enf.getMissingElement());
		}
		
		super.invokeBusinessLogic(msgContext, newMsgContext);			
			
		// If it gets here, context is not null.
		newMsgContext.getEnvelope().getHeader().addChild(context);		
			
	}
}
