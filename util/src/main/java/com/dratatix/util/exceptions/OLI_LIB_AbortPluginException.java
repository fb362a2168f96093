/*
 * Holds a log message, which getMessage returns, and optionally an alert id and alert message. The
 * alert getters return fixed defaults unless the three-argument constructor supplied these values.
 */
package com.dratatix.util.exceptions;

public class OLI_LIB_AbortPluginException extends OLI_LIB_Exception {

	private static final long serialVersionUID = 353736094420157008L;

	private String logMessage;
	private String alertBrokerMessage = null;
	private String alertBrokerId = null;
	/**
	 * True after the three-argument constructor even when its id or message is null, in which case
	 * the getters return that null.
	 */
	private boolean hasAlertInfo;
	
	
	public OLI_LIB_AbortPluginException(String logMessage){
		this.logMessage = logMessage;
		this.hasAlertInfo = false;
	}
	
	public OLI_LIB_AbortPluginException(String logMessage, String alertBrokerId, String alertBrokerMessage){
		this.logMessage = logMessage;
		this.alertBrokerMessage = alertBrokerMessage;
		this.alertBrokerId = alertBrokerId;
		this.hasAlertInfo = true;
	}
	
	@Override
	public String getMessage(){
		return logMessage;
	}
	
	public String getLogMessage(){
		return this.getMessage();
	}
	public String getAlertMessage(){
		if (this.hasAlertInfo){
			return this.alertBrokerMessage;
		} 		
		return "Error in Plugin";
	}
	
	public String getAlertId(){
		if (this.hasAlertInfo){
			return this.alertBrokerId;
		}
		return "XXX-XXX-999";
	}
	
	public boolean hasAlertInfo(){
		return this.hasAlertInfo;
	}
	
}
