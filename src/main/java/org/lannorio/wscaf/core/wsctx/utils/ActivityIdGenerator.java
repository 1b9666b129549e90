package org.lannorio.wscaf.core.wsctx.utils;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * @class ActivityIdGenerator
 * 
 * Activity Id generator, following WSCF specification guidelines.
 * 
 * 
 */
public class ActivityIdGenerator implements Serializable {
	
	//TODO: The hostname must be replaced by the local identity. 
	//NOTE: If it is a URI and not an IP, the name has to be translated. 
	
	private static ActivityIdGenerator singleton = null;
	protected String baseGlobalId;
	private long globalIdNumber = 0;
	private ActivityId lastId = null;
	
	/**
	 * The base is the host name followed by "/". If the local host name cannot be resolved, it
	 * falls back to "localhost/".
	 */
	protected ActivityIdGenerator() {
		try{
			baseGlobalId = InetAddress.getLocalHost().getHostName() + "/";
		}catch(UnknownHostException uhe){
			baseGlobalId = "localhost/";
		}
	}
	
	public static synchronized ActivityIdGenerator getInstance(){
		if (singleton == null) 
			singleton = new ActivityIdGenerator();
		return singleton;
	}
	
	/**
	 * An id is the base plus a counter that starts at 0, e.g. "host/0" and then "host/1". The
	 * string is turned into bytes with the platform default charset.
	 */
	public ActivityId newActivityId(){
		String id = baseGlobalId + getNextId();
		ActivityId aid = new ActivityId(id.getBytes());
		System.out.println("[ActivityIdGenerator] New Activity Id Created: "+ aid.print());
		lastId = aid;
		return aid;
	}
	
	public ActivityId getLastId()
	{
	    return lastId;
	}
	
	/**
	 * Synchronized so that callers running at the same time each get a distinct counter value.
	 */
	private synchronized long getNextId(){
		return globalIdNumber++;
	}	
}
