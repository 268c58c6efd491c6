package com.talnenia.plugsurfing.datatypes;

public class UserObject {
  public String username, hashedPassword, email, points, mayChargeInt;
  public Boolean mayChargeBoolean;
}
