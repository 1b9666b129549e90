package org.lannorio.wscaf.utils;

import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.llom.util.AXIOMUtil;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * A general set of functions to convert back and forth XBeans and Axiom.
 */
public class ConversionUtils {
    /**
     * Makes and OMElement out of a XmlBeans object (it does also
     * convert other XMLOBject)
     */
    public static OMElement xBeanToOM(XmlObject element) throws XMLStreamException {
        // Goes through the serialized text, so the result is a separate tree that costs a full
        // serialize and parse.
        return AXIOMUtil.stringToOM(element.toString());
    }

    /**
     * Dual operation of <code>xBeanToOM</code>
     */
    public static XmlObject omToXBean(OMElement element) throws XmlException {
        // Returns a document-level XmlObject, not a typed bean; callers move a cursor to its first
        // content to reach the root element.
        return XmlObject.Factory.parse(element.getXMLStreamReader());
    }
}
