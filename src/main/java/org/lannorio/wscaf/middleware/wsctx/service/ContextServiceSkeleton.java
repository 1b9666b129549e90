/*
 * Implements the five context service operations against the ContextService singleton, translating
 * between XMLBeans request and response documents and the core types. Complete and getStatus act
 * on the context named by the identifier property of the current Axis2 message context. SetTimeout
 * and getTimeout act on the service's default timeout and read no context. Begin uses that
 * property only as an optional parent, and hands the created context to
 * ContextServiceMessageReceiverInOutHelper as an OMElement under NewContextProperty, which the
 * helper places in the reply header.
 */
package org.lannorio.wscaf.middleware.wsctx.service;

import java.math.BigDecimal;
import java.util.Calendar;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.xmlbeans.GDuration;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.lannorio.wscaf.core.wsctx.exceptions.NoContext;
import org.lannorio.wscaf.core.wsctx.services.ContextService;
import org.lannorio.wscaf.core.wsctx.types.Context;
import org.lannorio.wscaf.core.wsctx.types.ContextIdentifier;
import org.lannorio.wscaf.core.wsctx.types.ContextType;
import org.lannorio.wscaf.core.wsctx.types.Duration;
import org.lannorio.wscaf.types.wsctx.AssertionType;
import org.lannorio.wscaf.types.wsctx.BeginDocument;
import org.lannorio.wscaf.types.wsctx.BegunDocument;
import org.lannorio.wscaf.types.wsctx.CompleteDocument;
import org.lannorio.wscaf.types.wsctx.CompletedDocument;
import org.lannorio.wscaf.types.wsctx.ContextDocument;
import org.lannorio.wscaf.types.wsctx.GetStatusDocument;
import org.lannorio.wscaf.types.wsctx.GetTimeoutDocument;
import org.lannorio.wscaf.types.wsctx.GotStatusDocument;
import org.lannorio.wscaf.types.wsctx.SetTimeoutDocument;
import org.lannorio.wscaf.types.wsctx.TimeoutDocument;
import org.lannorio.wscaf.types.wsctx.TimeoutSetDocument;
import org.lannorio.wscaf.utils.Constants;
import org.lannorio.wscaf.utils.ConversionUtils;
import org.lannorio.wscaf.utils.SOAPUtils;

/**
 *  ContextServiceSkeleton java skeleton for the axisService
 */
public class ContextServiceSkeleton implements ContextServiceSkeletonInterface 
{

	/**
	 * Completes the current context with the requested status.
	 * 
	 * @param completeRequest
	 * @return CompletedDocument
	 */
	public org.lannorio.wscaf.types.wsctx.CompletedDocument complete(
			org.lannorio.wscaf.types.wsctx.CompleteDocument completeRequest)
			throws AxisFault {
		System.out.println("[ContextService][Complete] Request received");
		
		// The context is named only by the message-context property, and the request body supplies
		// just the status.
		ContextIdentifier context = new ContextIdentifier(
				(String) MessageContext.getCurrentMessageContext().
					getProperty(Constants.CurrentContextIdentifier)
				);

		ContextService contextService = ContextService.getInstance();
		
		// Get the requested status
		String status = SOAPUtils.getAnyElementValue(
				completeRequest.getComplete(), Constants.COMPLETE_STATUS_NAME);
		
		// The status string, read from the Complete element under COMPLETE_STATUS_NAME, is passed
		// to the service unchanged.
		contextService.complete(context, status);
		
		CompletedDocument completedDocument = CompletedDocument.Factory.newInstance();
		completedDocument.addNewCompleted();
		
		// This stores a ContextIdentifier, not an OMElement, under the current-context property;
		// the receiver helper adds its own local element to the reply header, so this value does
		// not change the header.
		MessageContext.getCurrentMessageContext().setProperty(Constants.CurrentContextProperty, context);
		
		System.out.println("[ContextService][Complete] Ending request");
		
		return completedDocument;
		
	}

	/**
	 * Returns the status of the current context.
	 * 
	 * @param getStatusRequest
	 * @return GotStatusDocument
	 */
	public org.lannorio.wscaf.types.wsctx.GotStatusDocument getStatus(
			org.lannorio.wscaf.types.wsctx.GetStatusDocument getStatusRequest)
			throws AxisFault {
		System.out.println("[ContextService][GetStatus] Request received");
		
		ContextIdentifier context = new ContextIdentifier(
				(String) MessageContext.getCurrentMessageContext().
					getProperty(Constants.CurrentContextIdentifier)
				);
		
		// Unlike complete, getStatus checks the identifier before calling the service and answers
		// NoContext when it is not valid.
		if (!context.isValid()) {
			throw new NoContext("No context found in Header");
		}
		
		ContextService contextService = ContextService.getInstance();
		
		QName status = contextService.getStatus(context);
		
		// Create the response document
		GotStatusDocument gotStatusDocument = GotStatusDocument.Factory.newInstance();
		GotStatusDocument.GotStatus gotStatus = gotStatusDocument.addNewGotStatus();
		// A null status from the service is sent as a nil GotStatus element rather than one with
		// an empty status.
		if (status == null) {
			gotStatus.setNil();
		} else {
			gotStatus.setStatus(status);
		}

		MessageContext.getCurrentMessageContext().setProperty(Constants.CurrentContextProperty, context);
				
		System.out.println("[ContextService][GetStatus] Ending request");
		
		return gotStatusDocument;
	}

	/**
	 * Sets the default timeout of the context service.
	 * 
	 * @param setTimeoutRequest
	 * @return TimeoutSetDocument
	 */
	public org.lannorio.wscaf.types.wsctx.TimeoutSetDocument setTimeout(
			org.lannorio.wscaf.types.wsctx.SetTimeoutDocument setTimeoutRequest)
			throws AxisFault {
		System.out.println("[ContextService][SetTimeout] Request received");
		
		ContextService contextService = ContextService.getInstance();
		
		GDuration gTimeout = setTimeoutRequest.getSetTimeout().getTimeout();
		
		// Each GDuration field is copied unchanged except the fractional seconds, which become
		// whole milliseconds: a fraction of 0.25 gives 250, and 0.2505 gives 250.5, which intValue
		// truncates to 250.
		Duration timeout = new Duration(
				gTimeout.getYear(), 
				gTimeout.getMonth(),
				gTimeout.getDay(),
				gTimeout.getHour(),
				gTimeout.getMinute(),
				gTimeout.getSecond(),
				gTimeout.getFraction().multiply(new BigDecimal(1000)).intValue()
				);
		
		contextService.setTimeout(timeout);
		
		// Finish the message
		TimeoutSetDocument timeoutSetDocument = TimeoutSetDocument.Factory.newInstance();
		// The reply echoes the requested GDuration as received, not the Duration built from it, so
		// fraction digits beyond milliseconds still appear in the reply.
		timeoutSetDocument.addNewTimeoutSet().setTimeout(gTimeout);		
		
		System.out.println("[ContextService][SetTimeout] Ending request");
		
		return timeoutSetDocument;
	}

	/**
	 * Returns the default timeout of the context service.
	 * 
	 * @param getTimeoutRequest
	 * @return TimeoutDocument
	 */
	public org.lannorio.wscaf.types.wsctx.TimeoutDocument getTimeout(
			org.lannorio.wscaf.types.wsctx.GetTimeoutDocument getTimeoutRequest)
			throws AxisFault {
		System.out.println("[ContextService][GetTimeout] Request received");
		
		ContextService contextService = ContextService.getInstance();
		
		Duration timeout = contextService.getTimeout();
		
		// Create the response document
		TimeoutDocument getTimeoutDocument = TimeoutDocument.Factory.newInstance();
		TimeoutDocument.Timeout time = getTimeoutDocument.addNewTimeout();

		// When there is no default timeout, the Timeout element is returned with no timeout value.
		if (timeout != null) {
			// Milliseconds become the fractional seconds, exact at scale 3
			GDuration duration = new GDuration(1,
					timeout.getYears(),
					timeout.getMonths(),
					timeout.getDays(),
					timeout.getHours(),
					timeout.getMinutes(),
					timeout.getSeconds(),
					new BigDecimal(timeout.getMilliseconds()).divide(new BigDecimal(1000), 3, BigDecimal.ROUND_UNNECESSARY)
			);

			time.setTimeout(duration);

		}
		
		System.out.println("[ContextService][GetTimeout] Ending request");
		
		return getTimeoutDocument;
	}

	/**
	 * Begins a new context, nested in the current one if there is any.
	 * 
	 * @param beginRequest
	 * @return BegunDocument
	 */
	public org.lannorio.wscaf.types.wsctx.BegunDocument begin(
			org.lannorio.wscaf.types.wsctx.BeginDocument beginRequest)
			throws AxisFault 
	{
		System.out.println("[ContextService][Begin] Request received");
		
		// A missing identifier property makes the new context top-level, while a present one
		// becomes its parent.
		String ctxId = (String) MessageContext.getCurrentMessageContext().
			getProperty(Constants.CurrentContextIdentifier);
		
		ContextIdentifier parentContext = null;
		
		if (ctxId != null) parentContext = new ContextIdentifier(ctxId);
		
		ContextService contextService = ContextService.getInstance();
		
		Calendar expiresAt = beginRequest.getBegin().getExpiresAt();
		String id = beginRequest.getBegin().getId();
		ContextType type = new ContextType();
		
		Context context = contextService.begin(expiresAt, id, parentContext, type);
		
		// Create the response document
		BegunDocument begunDocument = BegunDocument.Factory.newInstance();
		
		AssertionType begun = begunDocument.addNewBegun();
		
		// beginElement leaves the cursor inside the new child of Begun, so insertChars places the
		// new context's identifier text within it. Disposing the cursor afterwards releases it.
		XmlCursor cursor = begun.newCursor();
		
		cursor.toFirstContentToken();
		cursor.beginElement(Constants.CONTEXT_IDENTIFIER_NAME);
		cursor.insertChars(context.getContextIdentifier().toString());
		cursor.dispose();
		
		ContextDocument contextDocument = ContextDocument.Factory.newInstance();
		
		System.out.println("[ContextServiceMessageReceiverInOutHelper] Adding context id: " + 
				context.getContextIdentifier().toString());
		
		// The whole new context, not just its identifier, is converted to XMLBeans and then to an
		// Axiom element so the receiver helper can add it to the reply header.
		OMElement omContext = null;
		try {
			contextDocument.setContext(
					SOAPUtils.translateContext(context)
					);
		
			// get the context element from contextDocument
			omContext = ConversionUtils.xBeanToOM(contextDocument);
			
		} catch (XmlException e) {
			// A failure in either conversion ends the request with an AxisFault before the
			// property below is set.
			e.printStackTrace();
			throw new AxisFault("Could not generate new context", e);
		} catch (XMLStreamException e) {
			e.printStackTrace();
			throw new AxisFault("Coult not get OMElement from new context:\n" + contextDocument, e);
		}
		
		// The receiver helper reads this property after the skeleton returns and adds the element
		// to the reply header in place of any incoming context.
		MessageContext.getCurrentMessageContext().setProperty(
				Constants.NewContextProperty, omContext
				);
		
		System.out.println("[ContextService][Begin] Ending request");
		
		return begunDocument;
	}

}
