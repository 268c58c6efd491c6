package com.talnenia.plugsurfing.datatypes;

import java.util.ArrayList;

/**
 * One OpeningTime group: days holds weekday names, and times holds the periods that apply on each
 * of those days. Both lists are null, not empty, until assigned.
 */
public class DayTimeData {
  public ArrayList<String> days;
  public ArrayList<String> times;
}



//  <OpeningTime>
//    <period>
//       <openingTime>09:00+01:00</openingTime>
//       <closingTime>18:00+01:00</closingTime>
//    </period>
//    <period>
//       <openingTime>05:00+01:00</openingTime>
//       <closingTime>18:00+01:00</closingTime>
//    </period>
//    <onDays>
//       <weekday>Monday</weekday>
//       <weekday>Tuesday</weekday>
//    </onDays>
//  </OpeningTime>



//  <OpeningTime>
//      <period>
//        <openingTime>10:00+01:00</openingTime>
//        <closingTime>18:00+01:00</closingTime>
//      </period>
//      <onDays>
//        <weekday>Wednesday</weekday>
//        <weekday>Thursday</weekday>
//        <weekday>Saturday</weekday>
//        <weekday>Sunday</weekday>
//      </onDays>
//  </OpeningTime>
