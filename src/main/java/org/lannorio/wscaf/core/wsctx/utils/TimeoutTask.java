package org.lannorio.wscaf.core.wsctx.utils;

import java.util.TimerTask;

import org.lannorio.wscaf.core.wsctx.types.ContextWrapper;

/**
 * TimeoutTask created to be scheduled if a timeout for a given context was set.
 * 
 */
public class TimeoutTask extends TimerTask {

	private ContextWrapper ctx;
	
	public TimeoutTask(ContextWrapper ctx){
		super();
		this.ctx = ctx;
	}
	
	/**
	 * Runs on the timer's thread once the scheduled delay expires and tells the context that it
	 * timed out.
	 */
	public void run() {
		ctx.timedOut();
	}

}
