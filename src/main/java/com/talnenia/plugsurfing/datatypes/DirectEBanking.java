package com.talnenia.plugsurfing.datatypes;

/**
 * Holds the redirect Url and the errorCode attribute of the response shown below.
 */
public class DirectEBanking {
    /*
    <?xml version="1.0" encoding="UTF-8"?>
    <superDirectMapping errorCode="Error">
    <Url>http://docs.jsonlogic.com/jsonlogic-js.html#Examples</Url>
    </superDirectMapping>
 */
    public String url;
    public String errorCode;
}
