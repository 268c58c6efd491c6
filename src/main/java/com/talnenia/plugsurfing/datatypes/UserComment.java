package com.talnenia.plugsurfing.datatypes;

/**
 * date stays in the text form of the Date element, e.g. with its +01:00 offset, and is not parsed.
 */
public class UserComment {
    /*
    <Comment>
    <Date>2015-02-10T13:40:09+01:00</Date>
    <Username>...</Username>
    <Text>lugsurfing ist supi !!!</Text>
    </Comment>
    */

    public String date, name, text;
}
