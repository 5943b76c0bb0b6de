/*
 * Represents a schedule week: its business date, violation and sales totals, publish state, and
 * the days and punch audits it holds. Lookups by day key or busiDate build a Hashtable from
 * sortedEOTdyMainArray on first use and reuse it, so days added afterwards are not found. The
 * business date, date list and publish timestamp are parsed lazily and cached.
 */
package com.ralrotix.zipclock.entity;

import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNTimeUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Hashtable;

public class EOTwkMain extends ZCSchEOObject {

	/**
	 * Accepts either busiDate or fnBusiDate as the JSON key.
	 */
	@SerializedName(value = "busiDate", alternate = {"fnBusiDate"})
	public String busiDate;
		
	public int noOfEOSViolation;
	public int noOfOTViolation;	
	public int noOfMinorViolation;
	public int noOfDTViolation;
	public int noOfSOSViolation;
	public long sales;
	public int weeklyHrsPriorToOT;
	
	public boolean isPublished;
	public boolean allowUnpublish;
	public String publishedBy;
	public String publishedAt;
	
	@FNTransient
	FNDate fn_busiDate;

	public ArrayList<EOTdyMain> sortedEOTdyMainArray = new ArrayList<>();
	public ArrayList<EOPunAudDetail> punchAuditArray = new ArrayList<>();
	
	@FNTransient
	Hashtable<Long, EOTdyMain> eoTdyMainPkHash;

	@FNTransient
	Hashtable<String, EOTdyMain> eoTdyMainDateHash;
	
	@FNTransient
	FNTimestamp fntsPublishedAt;

	/**
	 * If two days share a key, the later one in the list wins, and a missing key returns null.
	 */
	public EOTdyMain eoTdyMainForPk(long eoTdyMainPK){
		
		if( null == eoTdyMainPkHash ){
			
			eoTdyMainPkHash = new Hashtable<>();
			
			for( EOTdyMain tdyMain : sortedEOTdyMainArray ){
				eoTdyMainPkHash.put(tdyMain.primaryKey, tdyMain);
			}
			
		}
		
		return eoTdyMainPkHash.get(eoTdyMainPK);
	}

	/**
	 * Each day needs a non-null busiDate, because Hashtable rejects null keys when the map is
	 * built.
	 */
	public EOTdyMain eoTdyMainForBusiDate(String busiDate){
		
		if( null == eoTdyMainDateHash ){
			
			eoTdyMainDateHash = new Hashtable<>();
			
			for( EOTdyMain tdyMain : sortedEOTdyMainArray )
				eoTdyMainDateHash.put(tdyMain.busiDate, tdyMain );
			
		}
		
		return eoTdyMainDateHash.get(busiDate);
	}

	public FNTimestamp fntsPublishedAt(){
		if( null == fntsPublishedAt )
			fntsPublishedAt = FNTimeUtil.getTimestamp( publishedAt );

		return fntsPublishedAt;
	}
	
	@Override
	public String toString() {
		return fnBusiDate().toDateSelection();
	}
	
	public ArrayList<FNDate> dateArray;
	
	/**
	 * Rebuilt whenever the cached list is empty, so a week with no days rescans on every call; the
	 * order follows sortedEOTdyMainArray.
	 */
	public ArrayList<FNDate> dateArray(){
		
		if( isEmpty(dateArray) ){
			
			dateArray = new ArrayList<>();
			
			for( EOTdyMain eoTdyMain : sortedEOTdyMainArray ){				
				dateArray.add(eoTdyMain.fnBusiDate());				
			}
		}
		return dateArray;
	}


	public FNDate fnBusiDate() {

		if( null == fn_busiDate )
			fn_busiDate = FNDateUtil.getDate( busiDate );

		return fn_busiDate;
	}
}
