/*
 * Represents one business day of a schedule, with sales, scheduled minutes and violation counts.
 * busiDate is parsed into an FNDate once and cached, and that date also drives toString. Day notes
 * stay raw until getDayNotes converts them to BNENotesData with FNGson.
 */
package com.ralrotix.zipclock.entity;

import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.json.FNGson;
import com.android.foundation.util.FNDateUtil;
import com.calvolia.foundation.bean.BNENotesData;

public class EOTdyMain extends ZCSchEOObject {
	
	public String busiDate;
	public int dayIndex;
	public boolean isClosedDay;
	public boolean isPosted;
	public int daySchMnts;
	public double actualSales;
	public int noOfEOSViolation;
	public int noOfDTViolation;
	public int noOfOTViolation;
	public int noOfMinorViolation;
	public int noOfSOSViolation;
	
	/**
	 * Kept untyped so that getDayNotes converts it on demand.
	 */
	Object dayNotesArray;

	@FNTransient
	FNDate fnBusiDate;
	
	public FNDate fnBusiDate(){
		
		if( null == fnBusiDate )
			fnBusiDate = FNDateUtil.getDate( busiDate );
		
		return fnBusiDate;
		
	}
	
	@Override
	public String toString() {
		return fnBusiDate().toHeaderFormat();
	}
	
	public BNENotesData getDayNotes(){
		return FNGson.store().fromJson(BNENotesData.class, dayNotesArray);
	}
}
