package com.talnenia.plugsurfing.datatypes;

import java.util.ArrayList;

/**
 * Pairs one user with that user's payment methods. Both the list and the user are created up
 * front, so a new instance has an empty list and a non-null user. The list may hold several
 * methods with the same number and reference, as in the sample.
 */
public class UserPaymentMethod {
  public ArrayList<PaymentMethod> paymentMethodList = new ArrayList<PaymentMethod>();
  public UserObject user = new UserObject();
  //	<ns2:user maySignUp="false" mayCharge="true">
//    		<ns2:username>...</ns2:username>
//    		<ns2:password>...............</ns2:password>
//    </ns2:user>
//    <PaymentMethods>
//        <Method number="1" reference="1001" method="Paypal" isValid="true">
//                        <Title name="My Paypal" />
//        </Method>
//        <Method number="1" reference="1001" method="Credit Card" isValid="true">
//                        <Title name="Reserved" />
//        </Method>
//    </PaymentMethods>

  /*
  <PaymentMethods>
        <Method number="1" reference="1001" method="Paypal" isValid="true">
                        <Title name="My Paypal" />
        </Method>
        <Method number="1" reference="1001" method="Credit Card" isValid="true">
                        <Title name="Reserved" />
        </Method>
    </PaymentMethods>

<Method number="1617178" reference="6712612" method="PayPal" isValid="true">
    <Title name="leider zu kurz" bank="&amp;amp;amp;quot;shit happens&amp;amp;amp;quot;" location="green" />
</Method>
     */
}
