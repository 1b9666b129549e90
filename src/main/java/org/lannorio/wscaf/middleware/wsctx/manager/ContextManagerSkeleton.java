/*
 * Serves the two context manager operations, reading and replacing contents, for the context whose
 * identifier the current Axis2 message context carries as a property. Both build a
 * ContextIdentifier from that property, go through the ContextManager singleton, and use SOAPUtils
 * to convert between the XMLBeans wire types and the core Context.
 */
package org.lannorio.wscaf.middleware.wsctx.manager;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.xmlbeans.XmlException;
import org.lannorio.wscaf.core.wsctx.exceptions.InvalidContextStructure;
import org.lannorio.wscaf.core.wsctx.services.ContextManager;
import org.lannorio.wscaf.core.wsctx.types.Context;
import org.lannorio.wscaf.core.wsctx.types.ContextIdentifier;
import org.lannorio.wscaf.types.wsctx.ContentsDocument;
import org.lannorio.wscaf.types.wsctx.ContentsSetDocument;
import org.lannorio.wscaf.types.wsctx.ContextType;
import org.lannorio.wscaf.types.wsctx.GetContentsDocument;
import org.lannorio.wscaf.types.wsctx.SetContentsDocument;
import org.lannorio.wscaf.utils.Constants;
import org.lannorio.wscaf.utils.SOAPUtils;

/**
 *  ContextManagerSkeleton java skeleton for the axisService
 */
public class ContextManagerSkeleton implements ContextManagerSkeletonInterface 
{

	/**
	 * Returns the contents of the current context.
	 * 
	 * @param getContents
	 * @return ContentsDocument
	 */
	public org.lannorio.wscaf.types.wsctx.ContentsDocument getContents(
			org.lannorio.wscaf.types.wsctx.GetContentsDocument getContents)
			throws AxisFault {
		System.out.println("[ContextManager][GetContents] Request received");
		
		// The request document itself is not read, so the identifier property alone selects the
		// context.
		ContextIdentifier ctxId = new ContextIdentifier(
				(String) MessageContext.getCurrentMessageContext().
					getProperty(Constants.CurrentContextIdentifier)
				);
		
		ContextManager contextManager = ContextManager.getInstance();

		Context context = contextManager.getContents(ctxId);
		
		// Convert
		ContentsDocument contentsDocument = ContentsDocument.Factory.newInstance();
		// Contents wraps the translated context; if translation throws XmlException, the trace is
		// printed and the document is returned without its context set.
		ContentsDocument.Contents contents = contentsDocument.addNewContents();

		try {
			contents.setContext(SOAPUtils.translateContext(context));		
		} catch (XmlException e) {
			e.printStackTrace();
		}
		
		System.out.println("Contents Document:\n" + contentsDocument.toString());
		
		System.out.println("[ContextManager][GetContents] Ending request");
		return contentsDocument;
	}

	/**
	 * Replaces the contents of the current context.
	 * 
	 * @param setContents
	 * @return ContentsSetDocument
	 */
	public org.lannorio.wscaf.types.wsctx.ContentsSetDocument setContents(
			org.lannorio.wscaf.types.wsctx.SetContentsDocument setContents)
			throws AxisFault {
		System.out.println("[ContextManager][SetContents] Request received");

		ContextIdentifier ctxId = new ContextIdentifier(
				(String) MessageContext.getCurrentMessageContext().
					getProperty(Constants.CurrentContextIdentifier)
				);
		
		ContextManager contextManager = ContextManager.getInstance();
		
		// Convert
		ContextType newContext = setContents.getSetContents().getContext();
		
		// Override context identifier
		newContext.getContextIdentifier().setStringValue(ctxId.toString());
		
		// Because the body's identifier has already been overwritten with the current one, the
		// contents are stored under the context named by the message property, whatever identifier
		// the client sent. Any exception from translation or storage, not only XmlException,
		// reaches the caller as InvalidContextStructure carrying the original message.
		try {
			contextManager.setContents(SOAPUtils.translateContext(newContext, null));
		} catch (Exception e) {
			e.printStackTrace();
			throw new InvalidContextStructure(
					"The incomming contents is not a valid context: " + e.getMessage()
					);
		}
		
		// The reply carries only an empty ContentsSet element, and the code reaches it only when
		// the store call returned without throwing.
		ContentsSetDocument contentsSetDocument = ContentsSetDocument.Factory.newInstance();
		contentsSetDocument.addNewContentsSet();
				
		System.out.println("[ContextManager][SetContents] Ending request");

		return contentsSetDocument;
	}
}
