package com.dratatix.util.constrepository;

import com.olf.openjvs.ODateTime;
import com.olf.openjvs.OException;

/**
 * Internal Use Only
 *
 * Class for storing the 
 * defined Date and/or Time info
 * for a Constant.
 */
class CrDateTime {
	
    private int date 		= 0;
    private int time 		= 0;
    private DateTimeType type = null;
    
    /**
     * Date and time are copied out as ints, so later changes to the passed ODateTime do not reach
     * this object.
     */
    CrDateTime(ODateTime dateTime, DateTimeType type) throws OException {
    	setDate(dateTime.getDate());
    	setTime(dateTime.getTime());
    	setType(type);
    }
    
    private void setDate(int date) {
        this.date = date;
    }

    public int getDate() {
        return date;
    }

    private void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
		return time;
	}
    
	public void setType(DateTimeType type) {
		this.type = type;
	}

	public DateTimeType getType() {
		return type;
	}
	
	/**
	 * @return a new ODateTime holding the stored date and time
	 * @throws OException
	 */
	public ODateTime getDateTime() throws OException {
		// A fresh ODateTime is built on each call, so changes to the result leave the stored
		// values untouched.
		ODateTime dateTime = ODateTime.dtNew();
		dateTime.setDate(date);
		dateTime.setTime(time);
		
		return dateTime;
	}
	
}
