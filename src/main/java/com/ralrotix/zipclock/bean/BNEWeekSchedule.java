/*
 * Groups the day schedules of one week; BNEScheduleData reads week 0.
 */
package com.ralrotix.zipclock.bean;

import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;

public class BNEWeekSchedule extends HWEntityObject {
    
    public ArrayList<BNEDaySchedule> daySchArray = new ArrayList<>();
}
