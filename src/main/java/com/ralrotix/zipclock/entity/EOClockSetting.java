package com.ralrotix.zipclock.entity;

import com.calvolia.foundation.HWObject;

/**
 * Every threshold here is a whole number of minutes, with separate approaching and danger values
 * for each rule.
 */
public class EOClockSetting extends HWObject {

     // In Minutes
     //approaching threshold timings in minutes for overTime
      public int otApproachingMins;
     // danger period threshold minutes for overtime
      public int otDangPeriodMins;

      /**
       * Also in minutes, and kept apart from otDangPeriodMins.
       */
      public int projOtDangerMins;

     //approaching threshold timings in minutes for ACA
      public int acaApproachingMins;

     // danger period threshold minutes
      public int acaDangPeriodMins;

      /**
       * Also in minutes, and kept apart from acaDangPeriodMins.
       */
      public int projAcaDangerMins;
     // approaching threshold timings in minutes for minor rule breach
      public int minorApproachingMins;

     // danger period threshold minutes for minor rule breach
      public int minorDangPeriodMins;

     // approaching threshold timings in minutes for End of Shift (Shift End)
      public int eosApproachingMins;

     // danger period threshold minutes for  shift end (EOS) rule breach.
      public int eosDangPeriodMins;

     // approaching threshold timings in minutes for Break Period  start and related
      public int brkApproachingMins;

     // danger period threshold minutes for Break Period for start/end related
      public int brkDangPeriodMins;

    // Start Mnts Offset For SOS
      public int startMinsOffsetForSOS;

    // End Mnts Offset For SOS
     public int endMinsOffsetForSOS;

}
