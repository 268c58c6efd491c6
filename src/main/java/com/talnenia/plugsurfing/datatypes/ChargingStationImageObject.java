/*
 * Holds an image link and the response's error code.
 */
package com.talnenia.plugsurfing.datatypes;

public class ChargingStationImageObject {
    /*
   <Image linkUrl=" @ """ errorcode="success" />
*/
    public String url;
    public String errorCode;
}
