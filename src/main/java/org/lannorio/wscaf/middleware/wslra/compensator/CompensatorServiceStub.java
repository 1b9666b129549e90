package org.lannorio.wscaf.middleware.wslra.compensator;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.xmlbeans.XmlObject;
import org.lannorio.wscaf.types.wslra.CompensateDocument;
import org.lannorio.wscaf.types.wslra.CompleteDocument;
import org.lannorio.wscaf.types.wslra.ForgetDocument;
import org.lannorio.wscaf.types.wslra.LraContextDocument;
import org.lannorio.wscaf.utils.ConversionUtils;

/**
 * Client of an LRA participant's compensator service. Each message goes to the target EPR of
 * the ServiceClient, with the LRA context as a SOAP header, and waits for the participant's
 * acknowledgement or fault.
 */
public class CompensatorServiceStub extends Stub {

	public CompensatorServiceStub() throws AxisFault {
		_serviceClient = new ServiceClient();
	}

	/**
	 * Tells the participant that the LRA completed.
	 * @throws RemoteException when it cannot be reached or answers with a fault
	 */
	public void complete(CompleteDocument complete, LraContextDocument lraContext) throws RemoteException {
		send(complete, lraContext);
	}

	/**
	 * Tells the participant to compensate its work.
	 * @throws RemoteException when it cannot be reached or answers with a fault
	 */
	public void compensate(CompensateDocument compensate, LraContextDocument lraContext) throws RemoteException {
		send(compensate, lraContext);
	}

	/**
	 * Tells the participant that it may forget the LRA.
	 * @throws RemoteException when it cannot be reached or answers with a fault
	 */
	public void forget(ForgetDocument forget, LraContextDocument lraContext) throws RemoteException {
		send(forget, lraContext);
	}

	private void send(XmlObject message, LraContextDocument lraContext) throws RemoteException {
		try {
			_serviceClient.removeHeaders();
			_serviceClient.addHeader(ConversionUtils.xBeanToOM(lraContext));
			_serviceClient.sendRobust(ConversionUtils.xBeanToOM(message));
		} catch (javax.xml.stream.XMLStreamException e) {
			throw AxisFault.makeFault(e);
		} finally {
			_serviceClient.cleanupTransport();
		}
	}
}
