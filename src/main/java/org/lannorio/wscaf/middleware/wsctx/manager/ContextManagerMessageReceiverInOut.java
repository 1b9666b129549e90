package org.lannorio.wscaf.middleware.wsctx.manager;

import org.lannorio.wscaf.middleware.wsctx.service.ContextServiceMessageReceiverInOut;

/**
 * In-out receiver of the ContextManager service; ContextServiceMessageReceiverInOut does the work.
 */
public class ContextManagerMessageReceiverInOut extends ContextServiceMessageReceiverInOut
{
}
