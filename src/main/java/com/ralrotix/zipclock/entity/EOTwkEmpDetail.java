/*
 * Holds one employee's week of time-sheet data: per-day details, pay and sales totals, violation
 * counts and shared punches. Lookups scan eoTdyEmpDetailArray in order, and totals and the open,
 * mismatch and unauthorised checks delegate to each day. removePunch takes a punch out of its
 * day's active list and lowers the week's ttlPay. setSharedPunches flags each shared punch so that
 * its timing renders as shared.
 */
package com.ralrotix.zipclock.entity;

import com.android.foundation.sorting.FNListSort;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EOTwkEmpDetail extends ZCSchEOObject {

	/**
	 * The JSON key eoTwkMain fills only this numeric id; eoTwkMainObj is separate.
	 */
	@SerializedName("eoTwkMain")
	public long eoTwkMainID;
	public EOTwkMain eoTwkMainObj;

	public long eoEmpMain;
	public boolean showAcknowledge;
	public boolean isAcknowledged;
	public long extraPay;
	public long sales;
	
	public ArrayList<EOTdyEmpDetail> eoTdyEmpDetailArray = new ArrayList<>();

	public int noOfEOSViolation;
	public int noOfMinorViolation;
	public int noOfSOSViolation;
	public int noOfACAViolation;
	public int noOfOTViolation;
	public int noOfBrkViolation;
	
	public ArrayList<EOTdyEmpPunDetail> sharedPunches = new ArrayList<>();
	
	/**
	 * Returns the first day whose eoTdyMain equals the given id, or null when none matches.
	 */
	public EOTdyEmpDetail eoTdyEmpDetail(long eoTdyMainID){

		for(EOTdyEmpDetail tdyEmpDetail : eoTdyEmpDetailArray){
			
			if( tdyEmpDetail.eoTdyMain == eoTdyMainID ){
				return tdyEmpDetail;
			}
		}
		
		return null;

	}

	public EOTdyEmpDetail eoTdyEmpDetailForPk(long eoTdyEmpDetailPK){

		for(EOTdyEmpDetail tdyEmpDetail : eoTdyEmpDetailArray){
			
			if( tdyEmpDetail.primaryKey == eoTdyEmpDetailPK ){
				return tdyEmpDetail;
			}
		}
		
		return null;

	}
	
	/**
	 * The week must hold a day detail with the punch's eoTdyEmpDetail key. With ignoreOpenPunch
	 * set, an open punch is still removed from activePunches, but its pay stays in ttlPay.
	 * Otherwise pay is subtracted only when the removal succeeded.
	 */
	public void removePunch( EOTdyEmpPunDetail oldTdyEmpPun, boolean ignoreOpenPunch ){
		
		EOTdyEmpDetail deletedEOTdyEmpDetail = eoTdyEmpDetailForPk(oldTdyEmpPun.eoTdyEmpDetail);
		
		EOTdyEmpPunDetail punchDetail = deletedEOTdyEmpDetail.eoTdyEmpPunDetail(oldTdyEmpPun.primaryKey);
		
		if( null != punchDetail ){
			
			boolean removePunchStatus = deletedEOTdyEmpDetail.activePunches.remove(punchDetail);

			if( ignoreOpenPunch == true && punchDetail.endTime == null){
				return;
			}
						
			if ( removePunchStatus ){
				ttlPay = ttlPay - punchDetail.ttlPay;
			}
		}		

	}
	
	/**
	 * Returns eoTdyEmpDetailArray itself after FNListSort sorts it by the -dayIndex key, so
	 * callers share the field rather than a copy.
	 */
	public ArrayList<EOTdyEmpDetail> sortedEOTdyEmpDetailArray(){
		
		FNListSort.sort(eoTdyEmpDetailArray, "-dayIndex");
		
		return eoTdyEmpDetailArray; 
		
	}
	
	
	/**
	 * Sums each day's total, passing the flag through unchanged; an empty week gives 0.
	 */
	public long ttlMnts(boolean exceptionEndTimePunch){
		
		long ttlMnts = 0;
		
		for( EOTdyEmpDetail eoTdyEmpDetail : eoTdyEmpDetailArray )
			ttlMnts += eoTdyEmpDetail.ttlMnts(exceptionEndTimePunch);
		
		return ttlMnts; 
	}

	public long ttlMnts(boolean isSkipOpenPunch ,boolean isSkipMisMatchPunch){
		
		long ttlMnts = 0;
		
		for( EOTdyEmpDetail eoTdyEmpDetail : eoTdyEmpDetailArray )
			ttlMnts += eoTdyEmpDetail.ttlMnts(isSkipOpenPunch,isSkipMisMatchPunch);
		
		return ttlMnts; 
	}

	/**
	 * Stops at the first day reporting an open punch; an empty week gives false.
	 */
	public boolean isAnyOpenPunch(){
		
		boolean isAnyOpenPunch = false;
		
		for(EOTdyEmpDetail tdyEmp : eoTdyEmpDetailArray ){
			
			if( tdyEmp.isAnyOpenPunch() ){
				isAnyOpenPunch = true;
				break;
			}

		}
		
		return isAnyOpenPunch;
	}



	public boolean isAnyMisMatchPunch(){
		boolean isMisMatch = false;
		for(EOTdyEmpDetail tdyEmp : eoTdyEmpDetailArray ){
			
			if( tdyEmp.isAnyMisMatchPunch() ){
				isMisMatch = true;
				break;
			}
		}
		return isMisMatch;
	}

	
	public boolean isAnyUnAuthPunch(){
		
		boolean isAnyUnAuthPunch = false;
		
		for(EOTdyEmpDetail tdyEmp : eoTdyEmpDetailArray ){
			
			if( tdyEmp.isAnyUnAuthPunch() ){
				isAnyUnAuthPunch = true;
				break;
			}
		}
		
		return isAnyUnAuthPunch;
	}
	
	/**
	 * Reads eoTwkMainObj, which must be set before this is called.
	 */
	public boolean isPublished(){
		return eoTwkMainObj.isPublished;
	}

	public ArrayList<EOTdyEmpPunDetail> getSharedPunches() {
		return sharedPunches;
	}

	/**
	 * A null list becomes empty, and each punch is marked isShared so that timing() applies the
	 * shared formatting.
	 */
	public void setSharedPunches(ArrayList<EOTdyEmpPunDetail> sharedPunches) {
		
		if( null == sharedPunches )
			sharedPunches = new ArrayList<>();
		
		this.sharedPunches = sharedPunches;
		
		for( EOTdyEmpPunDetail eoTdyEmpPunDetail : this.sharedPunches )
			eoTdyEmpPunDetail.isShared = true;
		
	}
}
