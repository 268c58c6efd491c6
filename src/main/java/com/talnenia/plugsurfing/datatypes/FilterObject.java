package com.talnenia.plugsurfing.datatypes;

/**
 * numberOfResults keeps the attribute text, e.g. "3", rather than an int.
 */
public class FilterObject {
/*
    <?xml version="1.0" encoding="UTF-8"?>
    <filteredSearchStations errorCode="Success">
        <searchStations>
            <lastChange>2015-05-28T22:35:17.2Z</lastChange>
        </searchStations>
        <ResultSet numberOfResults="3" />
    </filteredSearchStations>
*/
    public String numberOfResults, errorCode;

}
