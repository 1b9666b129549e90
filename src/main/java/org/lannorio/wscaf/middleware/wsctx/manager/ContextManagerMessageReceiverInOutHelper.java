/*
 * Pulls the context element out of an incoming request header, exposes it to the business logic as
 * a message property, runs the inherited in-out dispatch, and then copies the same element into
 * the reply header. A missing header context becomes NoContext, while a missing inner element
 * becomes InvalidContext naming that element.
 */
package org.lannorio.wscaf.middleware.wsctx.manager;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.lannorio.wscaf.core.wsctx.exceptions.InvalidContext;
import org.lannorio.wscaf.core.wsctx.exceptions.NoContext;
import org.lannorio.wscaf.utils.Constants;
import org.lannorio.wscaf.utils.ContextUtils;
import org.lannorio.wscaf.utils.exceptions.ElementNotFound;

public class ContextManagerMessageReceiverInOutHelper extends
		ContextManagerMessageReceiverInOut 
{
	public void invokeBusinessLogic(MessageContext msgContext,
			MessageContext newMsgContext) throws AxisFault
	{
		OMElement context = null;
		try {
			context = ContextUtils.getContext(msgContext, Constants.CONTEXT_NAME);
		} catch (ElementNotFound e) {
			e.printStackTrace();
			// ElementNotFound reports which element was absent, and NoContext is thrown only when
			// that element is the context itself.
			if (e.getMissingElement().equals(Constants.CONTEXT_NAME)) {
				throw new NoContext(
						"Required context " + Constants.CONTEXT_NAME + 
						" was not found in header", e);
			} else {
				throw new InvalidContext(
						"Context is not valid. Missing or malformed required element " + e.getMissingElement()
						);
			}
		}
		
		msgContext.setProperty(Constants.CurrentContextProperty, context);
		
		super.invokeBusinessLogic(msgContext, newMsgContext);
		
		// Add the same Context Header
		newMsgContext.getEnvelope().getHeader().addChild(context);
	}

}
