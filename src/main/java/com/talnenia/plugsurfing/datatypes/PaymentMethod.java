package com.talnenia.plugsurfing.datatypes;

public class PaymentMethod {
    /*
    <Method number="1617178" reference="6712612" method="PayPal" isValid="true">
    <Title name="leider zu kurz" bank="&amp;amp;amp;amp;quot;shit happens&amp;amp;amp;amp;quot;" location="green" />
    </Method>
    <PaymentMethods>
				        <Method number="1" reference="1001" method="Paypal" isValid="true">
				                        <Title name="My Paypal" />
				        </Method>
				        <Method number="1" reference="1001" method="Credit Card" isValid="true">
				                        <Title name="Reserved" />
				        </Method>
				</PaymentMethods>
    		*/
  public String number, reference, method, valid, name, bank, location;

  /**
   * Every field starts as an empty string rather than null, so callers can call string methods on
   * fields that were never filled. valid holds the isValid attribute as text, e.g. "true".
   */
  public PaymentMethod() {
    this.number = new String();
    this.reference = new String();
    this.method = new String();
    this.valid = new String();
    this.name = new String();
    this.bank = new String();
    this.location = new String();
  }


}
