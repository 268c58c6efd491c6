package com.talnenia.plugsurfing.datatypes;

/**
 * plugtype is a single string, not a list, so it holds one Plugtype name at a time.
 */
public class PlugsSet {
/*
<?xml version="1.0" encoding="UTF-8"?>
<superget_plugtypes errorCode="Success">
<Plugtype>Celtron</Plugtype>
<Plugtype>Schukosteckdose</Plugtype>
<Plugtype>Steckdose Typ 2</Plugtype>
</superget_plugtypes>
 */

    public String errorCode, plugtype, speeds;
}
