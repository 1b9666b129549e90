/*
 * Wraps the generated in-out receiver for the context service. It reads the context element from
 * the request header, publishes it as a message property, dispatches, and then adds a context
 * element to the reply header. Only the begin operation may arrive without a context, and a new
 * context that begin stores under NewContextProperty takes the place of the incoming one in the
 * reply.
 */
package org.lannorio.wscaf.middleware.wsctx.service;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.util.JavaUtils;
import org.lannorio.wscaf.core.wsctx.exceptions.InvalidContext;
import org.lannorio.wscaf.core.wsctx.exceptions.NoContext;
import org.lannorio.wscaf.utils.Constants;
import org.lannorio.wscaf.utils.ContextUtils;
import org.lannorio.wscaf.utils.exceptions.ElementNotFound;

public class ContextServiceMessageReceiverInOutHelper extends
		ContextServiceMessageReceiverInOut 
{
	public void invokeBusinessLogic(MessageContext msgContext,
			MessageContext newMsgContext) throws AxisFault
	{
		
		OMElement context = null;
		try {
			context = ContextUtils.getContext(msgContext, Constants.CONTEXT_NAME);
		} catch (ElementNotFound e) {
			// We leave a special case for Begin having no context
			AxisOperation op = msgContext.getAxisOperation();
			
			String methodName = JavaUtils.xmlNameToJava(op.getName().getLocalPart());
			
			// For begin the exception is swallowed and context stays null, so the property below
			// is set to null.
			if (!methodName.equals("begin")) {
				e.printStackTrace();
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
		}

		msgContext.setProperty(Constants.CurrentContextProperty, context);
		
		super.invokeBusinessLogic(msgContext, newMsgContext);
		
		// Add the Context Header if necessary
		Object ctx = msgContext.getProperty(Constants.NewContextProperty);
				
		// For example, a begin with no header context leaves context null, and begin's new element
		// is found here and added. Other operations leave the property unset, so the incoming
		// element is echoed back.
		if (ctx != null) {
			context = (OMElement) ctx;				
		} 
		
		if (context != null){
			newMsgContext.getEnvelope().getHeader().addChild(context);
		}
	}
}
