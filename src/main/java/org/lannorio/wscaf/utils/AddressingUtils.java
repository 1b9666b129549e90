package org.lannorio.wscaf.utils;

import java.io.IOException;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.llom.factory.OMLinkedListImplFactory;
import org.apache.axiom.om.impl.llom.util.AXIOMUtil;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.addressing.EndpointReferenceHelper;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.custommonkey.xmlunit.Diff;
import org.custommonkey.xmlunit.XMLUnit;
import org.lannorio.wscaf.types.reference.ServiceRefType;
import org.lannorio.wscaf.utils.exceptions.AddressingNotSupported;
import org.xml.sax.SAXException;

/**
 * Converts endpoint references between Axis2 EndpointReference, Axiom elements and the XmlBeans
 * ServiceRefType, which carries a wsa:EndpointReference element as its child.
 */
public class AddressingUtils {
    /** 
     * using the ServiceRefType as the xbeans form of an EPR, this function does
     * the conversion.
     */
    public static EndpointReference xBeanToEPR(XmlObject ref)
        throws AddressingNotSupported {
        ServiceRefType serviceRef;

        try {
            // The DOM node is parsed again, so any XmlObject with ServiceRefType content is
            // accepted, not only typed instances.
            serviceRef = ServiceRefType.Factory.parse(ref.getDomNode());
        } catch (XmlException e) {
            e.printStackTrace();
            throw new AddressingNotSupported(e);
        }
        
        return serviceRefToEPR(serviceRef);
    }

    /** 
     * Convert a ServiceRefType to an EPR.  
     */
    public static EndpointReference serviceRefToEPR(ServiceRefType serviceRef)
        throws AddressingNotSupported
    {
        // A null or xsi:nil reference maps to a null EPR rather than an error.
        if (serviceRef == null) {
            return null;
        }
        if (serviceRef.isNil()) {
            return null;
        }

        String scheme = serviceRef.getReferenceScheme();
        // A missing scheme is taken as WS-Addressing 1.0; any other scheme is rejected.
        if (scheme != null && !scheme.equals("http://www.w3.org/2005/08/addressing")) {
            throw new AddressingNotSupported(scheme + " not supported. Only " + "http://www.w3.org/2005/08/addressing" + " is supported.");
        }
        
        QName eprName = Constants.ENDPOINTREFERENCE_FINAL_NAME;
        
        try {
            // The service ref is saved with its own element (xml-fragment when it stands alone),
            // even when it holds a single element, and that becomes the root of the Axiom tree,
            // so the EPR is looked up among its direct children only.
            OMElement xbeanOM = AXIOMUtil.stringToOM(serviceRef.xmlText(new XmlOptions().setSaveOuter()));
            Iterator eprs = xbeanOM.getChildrenWithName(eprName);
            
            if (!eprs.hasNext()) {
                throw new AddressingNotSupported("No " + eprName.toString() +
                                                 " element found in service ref " + serviceRef.toString());
            }
            
            // Only the first EndpointReference child is used; any further ones are ignored.
            OMElement eprOM = (OMElement) eprs.next();

            return EndpointReferenceHelper.fromOM(eprOM);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AddressingNotSupported(e);
        }
    }
    /**
     * Encode an EPR as an OMElement, though in fact this is not so clear.  Since
     * EPR is a type with no anonymous element, we could say what is the element name. 
     * We took option to take WSA:EndpointReference as the element.
     *
     * Because of that, eprToOM also accept an element name to override the default choice.
     * Then again, this is not so clear.  In fact, it is not so clear what to do
     * with this element.
     *
     * @param source the EndpointReference
     *
     * @return the equivalent OMEement
     */
    public static OMElement eprToOM(EndpointReference source)
        throws AxisFault
    {
        return eprToOM(source, Constants.ENDPOINTREFERENCE_FINAL_NAME);
    }

    private static OMElement eprToOM(EndpointReference source, QName name) throws AxisFault {
        // The element is written using the WS-Addressing 1.0 namespace, whatever name is asked
        // for.
        return EndpointReferenceHelper.toOM(new OMLinkedListImplFactory(), source, name , "http://www.w3.org/2005/08/addressing");
    }

    /**
     * Utility method to convert an EPR to a serviceRef
     *
     * @param ref EndointReference
     * @return serviceRef
     */
    public static ServiceRefType eprToServiceRef(EndpointReference ref)
        throws AxisFault, XmlException
    {
        OMElement element = eprToOM(ref);
        ServiceRefType resRef = ServiceRefType.Factory.newInstance();
        XmlCursor cursor = resRef.newCursor();
        cursor.toFirstContentToken();
        XmlObject eprBean = ConversionUtils.omToXBean(element);
        XmlCursor objectCursor = eprBean.newCursor();
        // On the parsed document the first content token is the EndpointReference start tag, so
        // copyXml copies that whole element into the empty service ref.
        objectCursor.toFirstContentToken();
        
        objectCursor.copyXml(cursor);
        objectCursor.dispose();
        cursor.dispose();
        // Setting the scheme lets serviceRefToEPR accept this reference again.
        resRef.setReferenceScheme("http://www.w3.org/2005/08/addressing");
        
        return resRef;
    }
    
    public static boolean compareEPR(EndpointReference epr1, EndpointReference epr2)
        throws SAXException, IOException,ParserConfigurationException 
    {
        OMElement elemEpr1 = eprToOM(epr1);
        OMElement elemEpr2 = eprToOM(epr2);
        // similar() rather than identical(), so differences XMLUnit treats as recoverable, such as
        // namespace prefixes, do not make the EPRs unequal.
        Diff diff = XMLUnit.compareXML(elemEpr1.toString(), elemEpr2.toString());
        return diff.similar();
    }
}
