/*
 * Checked exception with no message, cause or extra fields.
 */
package org.lannorio.wscaf.utils.exceptions;

public class ParticipantNumberNotFound extends Exception
{

	public ParticipantNumberNotFound()
	{
		super();
	}

}
