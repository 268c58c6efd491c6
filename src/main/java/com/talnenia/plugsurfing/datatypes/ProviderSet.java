/*
 * Collects service-provider names and ids plus the response error code.
 */
package com.talnenia.plugsurfing.datatypes;

import java.util.ArrayList;

public class ProviderSet {
    public ArrayList<String> names;
    public ArrayList<String> ids;
    //	<superget_serviceProviders errorCode="Success">
//	<ServiceProvider id="4f49611b-6669-49a6-afaa-70997ded508e">...</ServiceProvider>
//	<ServiceProvider id="4f41f30e-1e0a-4233-86c8-0144971da194">...</ServiceProvider>
//	</superget_serviceProviders>
    public String errorCode;


    /**
     * Only names is created here; ids remains null until a caller assigns a list to it.
     */
    public ProviderSet() {
        this.names = new ArrayList<String>();
    }
}
