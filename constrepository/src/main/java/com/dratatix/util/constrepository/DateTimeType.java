/*
 * Names three date/time kinds; CrDateTime keeps one beside its stored date and time.
 */
package com.dratatix.util.constrepository;

enum DateTimeType {
	TIME,
	DATE,
	DATE_TIME;
}
