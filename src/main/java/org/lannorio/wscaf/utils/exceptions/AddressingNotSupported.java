package org.lannorio.wscaf.utils.exceptions;

/**
 * Signals that addressing is not supported.
 */
public class AddressingNotSupported extends Exception
{
	/**
	 * Signals exception with message only
	 */
	public AddressingNotSupported(String string)
	{
		super(string);
	}
	
	/**
	 * Signals exception with detail.
	 */
	public AddressingNotSupported(Exception e)
	{
		super(e);
	}
	
	/**
	 * Signals exception without any detail
	 *
	 */
	public AddressingNotSupported(){}

	/**
	 * Construct an exception  
	 */
	public AddressingNotSupported(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Any Throwable is accepted; an Exception argument binds to the more specific Exception
	 * constructor instead.
	 */
	public AddressingNotSupported(Throwable cause)
	{
		super(cause);
	}
}
