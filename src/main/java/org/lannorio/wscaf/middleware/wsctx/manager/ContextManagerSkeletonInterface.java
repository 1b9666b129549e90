/*
 * The two ContextManager operations, which the shared receiver dispatches by operation name:
 * getContents answers an activity's context and setContents changes it.
 */
package org.lannorio.wscaf.middleware.wsctx.manager;

import org.apache.axis2.AxisFault;

/**
 *  ContextManagerSkeletonInterface java skeleton interface for the axisService
 */
public interface ContextManagerSkeletonInterface 
{
	public org.lannorio.wscaf.types.wsctx.ContentsDocument getContents(
			org.lannorio.wscaf.types.wsctx.GetContentsDocument getContents)
			throws AxisFault;

	public org.lannorio.wscaf.types.wsctx.ContentsSetDocument setContents(
			org.lannorio.wscaf.types.wsctx.SetContentsDocument setContents)
			throws AxisFault;
}
