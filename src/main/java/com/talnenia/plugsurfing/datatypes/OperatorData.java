package com.talnenia.plugsurfing.datatypes;

/**
 * Name and phone from the Operator element. Both stay null until set.
 */
public class OperatorData {
  //		<Operator>
//				<Name>...</Name>
//				<Phone>...</Phone>
//		</Operator>
  public String name, phone;

}
