/*
 * The ContextService operations, each taking and answering a WS-Context document and dispatched by
 * operation name. The tests show that begin works without a context header, while complete without
 * one is refused with NoContext.
 */
package org.lannorio.wscaf.middleware.wsctx.service;

import org.apache.axis2.AxisFault;

/**
 *  ContextServiceSkeletonInterface java skeleton interface for the axisService
 */
public interface ContextServiceSkeletonInterface 
{
	public org.lannorio.wscaf.types.wsctx.CompletedDocument complete(
			org.lannorio.wscaf.types.wsctx.CompleteDocument completeRequest)
			throws AxisFault;

	public org.lannorio.wscaf.types.wsctx.GotStatusDocument getStatus(
			org.lannorio.wscaf.types.wsctx.GetStatusDocument getStatusRequest)
			throws AxisFault;

	public org.lannorio.wscaf.types.wsctx.TimeoutSetDocument setTimeout(
			org.lannorio.wscaf.types.wsctx.SetTimeoutDocument setTimeoutRequest)
			throws AxisFault;

	public org.lannorio.wscaf.types.wsctx.TimeoutDocument getTimeout(
			org.lannorio.wscaf.types.wsctx.GetTimeoutDocument getTimeoutRequest)
			throws AxisFault;

	public org.lannorio.wscaf.types.wsctx.BegunDocument begin(
			org.lannorio.wscaf.types.wsctx.BeginDocument beginRequest)
			throws AxisFault;
}
