package com.talnenia.plugsurfing.datatypes;

/**
 * Prices stay as text from the prices element, e.g. "2.1" for Start.
 */
public class PriceItems {
/*
     <prices>
        <Start>2.1</Start>
        <PerkWh>39.23</PerkWh>
        <PerHourCharging>157.19</PerHourCharging>
        <PerHourParking>69.65</PerHourParking>
        </prices>
*/
    public String start, perKwh, perHourCharging, perHourParking;
}
