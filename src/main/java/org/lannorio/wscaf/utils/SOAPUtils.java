/*
 * Converts contexts between the core model (Context, RegistrationContext) and the XMLBeans types
 * carried in SOAP messages (ContextType, RegistrationContextType, LRAContextType). The outbound
 * translateContext builds the XML field by field, turning endpoint references into service refs
 * through AddressingUtils and copying augmenter XmlObjects into the element's content. The inbound
 * overload reads those fields back and sorts the wildcard children: four known
 * coordination-namespace names turn the result into a RegistrationContext, and every other element
 * is kept as an augmenter. The remaining helpers read, insert or look up single wildcard or
 * augmenter elements. All methods are static and share no state.
 */
package org.lannorio.wscaf.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.lannorio.wscaf.core.wscf.exceptions.DuplicateParticipant;
import org.lannorio.wscaf.core.wscf.types.Participant;
import org.lannorio.wscaf.core.wscf.types.ParticipantGroup;
import org.lannorio.wscaf.core.wscf.types.RegistrationContext;
import org.lannorio.wscaf.core.wsctx.types.Context;
import org.lannorio.wscaf.core.wsctx.types.ContextIdentifier;
import org.lannorio.wscaf.types.reference.ServiceRefType;
import org.lannorio.wscaf.types.wscf.ExtensionType;
import org.lannorio.wscaf.types.wscf.ParticipantGroupType;
import org.lannorio.wscaf.types.wscf.RegistrationContextType;
import org.lannorio.wscaf.types.wsctx.ContextContainerType;
import org.lannorio.wscaf.types.wsctx.ContextIdentifierType;
import org.lannorio.wscaf.types.wsctx.ContextType;
import org.lannorio.wscaf.types.wslra.LRAContextType;
import org.lannorio.wscaf.utils.exceptions.AddressingNotSupported;
import org.w3c.dom.Node;

/**
 * Holds only static methods and no fields.
 */
public abstract class SOAPUtils {
	
	public static ContextType translateContext(Context context) throws AxisFault, XmlException {
		
		ContextType res;
		
		// A null context still yields a RegistrationContextType, so callers get an element back
		// rather than null. A RegistrationContext needs this subtype so that the cast to
		// RegistrationContextType further down succeeds.
		if (context == null || context instanceof RegistrationContext) {
		    res = RegistrationContextType.Factory.newInstance();
		} else {
		    res = ContextType.Factory.newInstance();
		}

		// The null defaults let a null context pass through the same optional-field checks below,
		// producing an empty element.
		ContextIdentifier contextIdentifier = null;
		EndpointReference contextService = null;
		EndpointReference contextManager = null;
		ContextIdentifier parentContext = null;
		Calendar expiresAt = null;
		String id = null;
		ArrayList augmenters = null;

		if (context != null) {
			contextIdentifier = context.getContextIdentifier();
			contextService = context.getContextService();
			contextManager = context.getContextManager();
			parentContext = context.getParentContext();
			expiresAt = context.getExpiresAt();
			id = context.getId();
			augmenters = context.getAugmenters();
		}
		
		if (contextService != null) {
			ServiceRefType serviceRef = AddressingUtils.eprToServiceRef(contextService);
			res.setContextService(serviceRef);
		}
		
		if (contextManager != null) {
			ServiceRefType serviceRef = AddressingUtils.eprToServiceRef(contextManager);
			res.setContextManager(serviceRef);
		}

		if (expiresAt != null) {
			res.setExpiresAt(expiresAt);
		}
		
		if (id != null) {
			res.setId(id);
		}
		
		// Only the parent's identifier string is written. The inbound translateContext reads back
		// exactly this container, context and identifier chain.
		if (parentContext != null) { //creo la cadena parentcontext-contextidentifier y se lo añado
			ContextContainerType pcc = res.addNewParentContext();
			ContextType pct = ContextType.Factory.newInstance();
			ContextIdentifierType cidt = ContextIdentifierType.Factory.newInstance();
			cidt.setStringValue(parentContext.toString());
			pct.setContextIdentifier(cidt);
			pcc.setContext(pct);
		}
		
		// When there is no identifier, the whole result element is marked nil, even if other
		// fields were set above.
		if (contextIdentifier != null) {
			ContextIdentifierType contextIdentifierType = ContextIdentifierType.Factory.newInstance();
			contextIdentifierType.setStringValue(contextIdentifier.toString());
			res.setContextIdentifier(contextIdentifierType);
		} else {
			res.setNil();
		}
		
		// Each augmenter must be an XmlObject, or the cast inside the loop throws
		// ClassCastException.
		if (augmenters != null && augmenters.size() > 0) {
			XmlCursor micontextCursor = res.newCursor();
			// Placing the cursor at the first content token puts the augmenters ahead of the child
			// elements set above, in list order.
			micontextCursor.toFirstContentToken();
			for (int i = 0; i < augmenters.size(); i++) {
				XmlCursor cursor = ((XmlObject)(augmenters.get(i))).newCursor();
				// copyXml leaves micontextCursor just after the copy, ready for the next augmenter.
				cursor.copyXml(micontextCursor);
				cursor.dispose();
			}			
			// Cursors hold XMLBeans resources, so each one is disposed once the copying is done.
			micontextCursor.dispose();
		}
		
		if (context != null && context instanceof RegistrationContext) {
			System.out.println("Es un registration context");
			
			RegistrationContext castContext = (RegistrationContext)context;
			RegistrationContextType rt = (RegistrationContextType)res;
			
			EndpointReference registrationService = castContext.getRegistrationService();
			String subProtocols[] = castContext.getSubProtocols();
			Iterator protocols = castContext.getParticipantsProtocols();
			Object extension = castContext.getExtension();
			
		    	// The registration service is always written. When it is absent, a nil
		    	// ServiceRefType takes its place.
		    	if (registrationService != null) {
				ServiceRefType serviceRefType = AddressingUtils.eprToServiceRef(registrationService);
		    		System.out.println("Añadiendo registration service:\n" + registrationService.toString());
				rt.setRegistrationService(serviceRefType);
		    	} else {
				ServiceRefType serviceRefType = ServiceRefType.Factory.newInstance();
				serviceRefType.setNil();
				rt.setRegistrationService(serviceRefType);
			}
		    	
		    	if (subProtocols != null) {
				for (int i = 0; i < subProtocols.length; i++) {
				    	rt.addSubProtocol(subProtocols[i]);
					System.out.println("Añadiendo subprotocol: " + subProtocols[i]);
				}
		    	} else {
				System.out.println("Subprotocols = null");
		 	}
			
			// Each protocol from getParticipantsProtocols yields one participants group. The
			// group's members are fetched by passing a one-element array holding just that
			// protocol.
			while(protocols.hasNext()) {
				ParticipantGroupType pgt = rt.addNewParticipants();
				String participantProtocols[] = new String[1]; 
				participantProtocols[0] = (String)(protocols.next());
				pgt.addProtocol(participantProtocols[0]);
				ParticipantGroup group = castContext.getParticipants(participantProtocols);
				// The array is sized to the group's participant count and filled by converting
				// each endpoint in index order.
				ServiceRefType participantsArray[] = new ServiceRefType[group.getParticipantsSize()];
				for (int i = 0; i < group.getParticipantsSize(); i++) {
					EndpointReference epr = group.getParticipant(i).getEndPoint();
					participantsArray[i] = AddressingUtils.eprToServiceRef(epr);
				}
				pgt.setParticipantArray(participantsArray);
			}
			
			if (extension != null) {
				ExtensionType et = ExtensionType.Factory.newInstance();
				// XmlObject.set makes the new ExtensionType a copy of the extension's value, so
				// the extension object must be an XmlObject.
				et.set((XmlObject)extension);
				rt.setExtension(et);
		        }
	        }
			
		return res;
	}

	    /** Translate only a reference of context into a ContextType object.
	     */
    	public static ContextType translateContextRef(Context context) throws AxisFault, XmlException {
	        // Writes only the identifier and the context manager. The context and its identifier
	        // must be non-null, because toString is called on the identifier directly.
	        ContextType res = ContextType.Factory.newInstance();
	        
	        ContextIdentifierType cid = 
	        	ContextIdentifierType.Factory.newInstance();
	        
	        cid.setStringValue(context.getContextIdentifier().toString());
	        
	        res.setContextIdentifier(cid);
	        res.setContextManager(
	        		AddressingUtils.eprToServiceRef(
	        				context.getContextManager()));
	        
	        return res;
    	}
    	
	    /** Translate a RegistrationContext into an LRAContextType object.
	     */
	    public static LRAContextType translateLRAContext(RegistrationContext context)
	    		throws AxisFault, XmlException {
	    	
	    	// The full translateContext output, including the registration fields, is copied into
	    	// a fresh LRAContextType. The identifier is then repeated as lraId, so it must be
	    	// non-null.
	    	LRAContextType lraContext = LRAContextType.Factory.newInstance();	    	
	    	XmlCursor lraCursor = lraContext.newCursor();
	    	XmlCursor cursor = translateContext(context).newCursor();
	    	
	    	lraCursor.toFirstContentToken();
	    	// copyXmlContents copies what is inside the translated element, not the element
	    	// itself. This lets the content land inside the LRA element at its first content
	    	// position.
	    	cursor.copyXmlContents(lraCursor);
	    	
	    	lraContext.setLraId(context.getContextIdentifier().toString());
	    	
	    	return lraContext;
	    }

	public static Context translateContext(ContextType context, EndpointReference replyTo)
	    	throws XMLStreamException,
	               XmlException,
	               AxisFault,
	               AddressingNotSupported {

	    	// A null input gives a null Context, unlike the outbound direction, which never
	    	// returns null.
	    	if (context == null) {
	    		return null;
	    	}
	    	
			ContextIdentifierType contextIdentifier = context.getContextIdentifier();
			ServiceRefType contextService = context.getContextService();
			ServiceRefType contextManager = context.getContextManager();
			ContextContainerType parentContext = context.getParentContext();
			Calendar expiresAt = context.getExpiresAt();
			String id = context.getId();	
			// The wildcard QName set picks only the children that match ContextType's open
			// content, not the declared fields read above.
			XmlObject[] anys = context.selectChildren(ContextType.type.qnameSetForWildcardElements());

			System.out.println("[SOAPUtils][translateContext]Translating context:\n"+context.toString()); 
			System.out.println("-----------------------------------------------------------------------");
			// The result starts as a plain Context. It is replaced by a RegistrationContext the
			// first time a known coordination element appears.
			Context newContext = new Context();
			if (contextIdentifier != null) {
				newContext.setContextIdentifier(new ContextIdentifier(contextIdentifier.getStringValue()));
				System.out.println("contextIdentifier:\n"+contextIdentifier.toString());
			}
			// Every level of the parent chain is checked, so an incomplete parentContext element
			// is skipped instead of throwing.
			if ((parentContext != null) && (parentContext.getContext() != null) && 
				(parentContext.getContext().getContextIdentifier() != null)) {
				newContext.setParentContext(new ContextIdentifier(parentContext.getContext().getContextIdentifier().getStringValue()));
				System.out.println("parentContext:\n"+parentContext.toString());
			}
			if (expiresAt != null) {
				newContext.setExpiresAt(expiresAt);
				System.out.println("expiresAt:\n"+expiresAt.toString());
			}
			if (id != null) {
				newContext.setId(id);
				System.out.println("id: " + id);
			}
			if (contextService != null) {
				newContext.setContextService(AddressingUtils.serviceRefToEPR(contextService));
				System.out.println("contextService:\n"+contextService.toString());
			}
			if (contextManager != null) {
				newContext.setContextManager(AddressingUtils.serviceRefToEPR(contextManager));
				System.out.println("contextManager:\n"+contextManager.toString());
			}

			// This flag makes augmentToRegistrationContext run at most once. For example, with a
			// registration-service element followed by sub-protocol, the first converts the
			// context and the second only adds to it. The casts below rely on this conversion
			// having happened.
			boolean augmented = false;
			for (int i = 0; i < anys.length; i++) {
				System.out.println("Processing any:\n"+anys[i].toString());
				Node any = anys[i].getDomNode();
				System.out.println("Node local name: " + any.getLocalName());
				System.out.println("Node namespace: " + any.getNamespaceURI());
				// Namespaces are compared ignoring case. Elements from any other namespace are
				// stored as augmenters.
				if (any.getNamespaceURI().equalsIgnoreCase(Constants.COORDINATION_NS)) {
					if (any.getLocalName().equals("registration-service")) {
						if (!augmented) {
							newContext = RegistrationContext.augmentToRegistrationContext(newContext);
							augmented = true;
						}
						EndpointReference reg = AddressingUtils.xBeanToEPR(anys[i]);
						((RegistrationContext)newContext).setRegistrationService(reg);
					} else if (any.getLocalName().equals("sub-protocol")) {
						if (!augmented) {
							newContext = RegistrationContext.augmentToRegistrationContext(newContext);
							augmented = true;
						}
						((RegistrationContext)newContext).addSubProtocol(anys[i].newCursor().getTextValue());
					} else if (any.getLocalName().equals("participants")) {
						if (!augmented) {
							newContext = RegistrationContext.augmentToRegistrationContext(newContext);
							augmented = true;
						}
						ArrayList protocols = new ArrayList();
						ArrayList participants = new ArrayList();
						XmlCursor participantCursor = anys[i].newCursor();
						// Walks each child of the participants element. Protocol text goes into
						// protocols, participant children become EPRs (null results are dropped),
						// and any other child is ignored.
						for (boolean hasChild = participantCursor.toFirstChild();hasChild;hasChild = participantCursor.toNextSibling()) {
							if (participantCursor.getName().getLocalPart().equals("protocol")) {
								protocols.add(participantCursor.getTextValue());
							} else if (participantCursor.getName().getLocalPart().equals("participant")) {
								EndpointReference participantEPR = AddressingUtils.xBeanToEPR(participantCursor.getObject());
								if (participantEPR != null) {
									participants.add(participantEPR);
								}
							}
						}
						// Every participant in this element is registered under the full protocol
						// list. For example, two protocol children and three participant children
						// give three addParticipant calls, each with a two-element array.
						String participantProtocols[] = (String[])protocols.toArray(new String[0]);
						for (int j = 0;j < participants.size();j++) {
							// A DuplicateParticipant is swallowed, so a repeated participant does
							// not stop the translation.
							try {
								((RegistrationContext)newContext).addParticipant(
									new Participant((EndpointReference)(participants.get(j))),
									/* protocols */
									participantProtocols);								
							} catch(DuplicateParticipant e) {
								// nothing to do!
							}
						}
					} else if (any.getLocalName().equals("extension")) {
						if (!augmented) {
							newContext = RegistrationContext.augmentToRegistrationContext(newContext);
							augmented = true;
						}
						// A nil extension still converts the context to a RegistrationContext but
						// leaves the extension unset.
						if (!anys[i].isNil()) {
							((RegistrationContext)newContext).setExtension(anys[i]);
						}
					} else {
						// Coordination-namespace elements with other local names are kept as
						// augmenters, the same as foreign ones.
						newContext.addAugmenter(anys[i]);
					}
				} else {
					newContext.addAugmenter(anys[i]);
				}
			}
	    	
	    	System.out.println("[SOAPUtils][TranslateContext] From XMLContext to CoreContext:");
	    	newContext.printContents("[SOAPUtils][TranslateContext] ");
	    	
	    	return newContext;
	    }
	    
	    /**
	     * Obtains the value of an augmenter of the context.
	     * 
	     * @param context In which context to search.
	     * @param anyElementName The localName of the augmenter.
	     * @return The string containing the value, or null if not found.
	     */
	    public static String getAnyElementValue(XmlObject context, String anyElementName) {
	    	
	    	// A null context returns null instead of throwing.
	    	if (context == null) {
	    		return null;
	    	}
	    	
			// ContextType's wildcard set is used whatever the actual schema type of the given
			// object is.
			XmlObject[] anys = context.selectChildren(ContextType.type.qnameSetForWildcardElements());
			if (anys == null || anys.length == 0) {
				/* no anys */
				return null;
			}
			
			/* Search the element inside the anys array */
			for (int i = 0; i < anys.length; i++) {
				Node any = anys[i].getDomNode();
				// Matching uses the local name only, ignoring the namespace, and the first match
				// in document order wins. getTextValue returns all the text inside the element,
				// concatenated.
				if (any.getLocalName().equals(anyElementName)) {
					return anys[i].newCursor().getTextValue();
				}
			}
			return null;
	    }
	    
	    /**
	     * Inserts a new augmenter element with the given value at the start
	     * of the context's content.
	     * 
	     * @param context Which context to modify.
	     * @param namespace The namespace of the element to add.
	     * @param anyElementName The localName of the element to add.
	     * @param anyElementValue The string value to store in the element.
	     */
	    public static void setAnyElementValue(XmlObject context, 
			    				 String namespace, 
			    				 String anyElementName, 
			    				 String anyElementValue) {
	    	
	    	if (context == null) {
	    		return;
	    	}
	    	
			// The new element goes at the start of the content, ahead of existing children, and an
			// older element with the same name is kept. If both match the wildcard set,
			// getAnyElementValue finds the new one first.
			XmlCursor cursor = context.newCursor();
			cursor.toFirstContentToken();
			// beginElement leaves the cursor inside the new element, so the inserted characters
			// become its text.
			cursor.beginElement(new QName(namespace, anyElementName));
			cursor.insertChars(anyElementValue);
	    }
	    
	    /**
	     * Extracts the augmenter XML object from a context object.
	     * @param context The context from where to extract it.
	     * @param qname The qname of the requested augmenter.
	     */
	    public static XmlObject getAugmenter(Context context, QName qname) {
	    	// The context's augmenter list must not be null. Each entry must be an XmlObject.
	    	ArrayList augmenters = context.getAugmenters();
	    	XmlObject curAugmenter;
	    	Node curNode;
	    	Iterator it = augmenters.iterator();
	    	
	    	/* iterate over the array searching for the qname */
	    	while (it.hasNext()) {
	        	curAugmenter = (XmlObject)it.next();
	        	curNode = curAugmenter.getDomNode();
	        	// Both namespace and local name must match exactly, case included. The first
	        	// matching augmenter is returned, and null is returned when none matches.
	        	if (curNode.getNamespaceURI().equals(qname.getNamespaceURI()) &&
	        			curNode.getLocalName().equals(qname.getLocalPart())) {
	        		return curAugmenter;
	        	}
	    	}
	    	
	    	return null;
	    }
}
