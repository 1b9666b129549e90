package org.lannorio.wscaf.utils.exceptions;

import javax.xml.namespace.QName;

/**
 * This exception is thrown when some element is not found. Kept
 * variable will contain the name of the missing element.
 */
public class ElementNotFound extends Exception {
	// The missing element
	private QName missingElement = null;

	/**
	 * Exception is thrown when some element is not found. Kept
	 * variable will contain the name of the missing element.
	 */
	public ElementNotFound(QName missingElement) {
		// No message is set here, so getMessage returns null; the element name is only reachable
		// through getMissingElement.
		this.missingElement = missingElement;
	}

	/**
	 * Exception is thrown when some element is not found. Kept
	 * variable will contain the name of the expected element.
	 */
	public ElementNotFound(String message, QName missingElement) {
		super(message);
		this.missingElement = missingElement;
	}

	/**
	 * Construct an exception
	 */
	public ElementNotFound(String message, QName missingElement, Throwable cause) {
		super(message, cause);
		this.missingElement = missingElement;
	}

	public QName getMissingElement() {
		return missingElement;
	}

	/**
	 * The element name can still be replaced after construction and may be null.
	 */
	public void setMissingElement(QName missingElement) {
		this.missingElement = missingElement;
	}

}
