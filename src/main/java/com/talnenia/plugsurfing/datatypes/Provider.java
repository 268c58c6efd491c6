package com.talnenia.plugsurfing.datatypes;

/**
 * Contact details of a provider. id is an int and defaults to 0 when unset.
 */
public class Provider {
  /* <Provider id="PSNET">
        <Company>...</Company>
        <Website>...</Website>
        <Phone>...</Phone>
        <e-mail>...</e-mail>
    </Provider>

    <ServiceProvider id="4f549dde-0d6c-4b24-a6b1-93eaad3ce4c1">...</ServiceProvider>
*/
    public String name, www, phone, email;
    public int id;

}
