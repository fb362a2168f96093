/*
 * Enumerates three constants, US, SystemStandart and Europe, with no fields or behaviour.
 */
package com.dratatix.util.csvHandling.enums;

public enum NumberLocale {
	US, 
	SystemStandart, 
	Europe
}
