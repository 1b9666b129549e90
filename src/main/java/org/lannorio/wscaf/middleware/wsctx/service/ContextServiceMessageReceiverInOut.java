package org.lannorio.wscaf.middleware.wsctx.service;

import java.lang.reflect.Method;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.receivers.AbstractInOutMessageReceiver;
import org.apache.axis2.util.JavaUtils;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.lannorio.wscaf.utils.ConversionUtils;

/**
 * In-out receiver of the services: the body's first element is read as the request document of
 * the skeleton method named as the operation, and the answer is an envelope with an empty header
 * and the method's result, if it has one, in its body. The ContextManager and
 * RegistrationService receivers are this one.
 */
public class ContextServiceMessageReceiverInOut extends AbstractInOutMessageReceiver
{
	public void invokeBusinessLogic(MessageContext msgContext,
			MessageContext newMsgContext) throws AxisFault
	{
		Object skeleton = getTheImplementationObject(msgContext);
		String methodName = JavaUtils.xmlNameToJava(
				msgContext.getAxisOperation().getName().getLocalPart());

		Method[] methods = skeleton.getClass().getMethods();
		Method method = null;
		for (int i = 0; i < methods.length && method == null; i++) {
			if (methods[i].getName().equals(methodName) && methods[i].getParameterTypes().length == 1)
				method = methods[i];
		}
		if (method == null)
			throw new AxisFault("Operation " + methodName + " is not implemented by " + skeleton.getClass().getName());

		try {
			XmlObject request = XmlBeans.getContextTypeLoader().parse(
					msgContext.getEnvelope().getBody().getFirstElement().getXMLStreamReader(),
					XmlBeans.typeForClass(method.getParameterTypes()[0]), null);

			Object result = method.invoke(skeleton, new Object[] {request});

			SOAPEnvelope envelope = getSOAPFactory(msgContext).getDefaultEnvelope();
			if (result != null)
				envelope.getBody().addChild(ConversionUtils.xBeanToOM((XmlObject) result));
			newMsgContext.setEnvelope(envelope);
		} catch (Exception e) {
			throw AxisFault.makeFault(e);
		}
	}
}
