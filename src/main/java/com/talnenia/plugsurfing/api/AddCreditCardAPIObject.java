package com.talnenia.plugsurfing.api;

public class AddCreditCardAPIObject extends ErrorCodeAPIObject
{
	public AddCreditCardAPIObject(String username, String hashedPassword, String data)
	{
		this.requestURL = "https://www.chargeapp.example/api-app/3.1/addCreditCard";

		// a '+' would be decoded as a space in the form data, so it is escaped as %2B

		POSTString = "json={\"username\":\"" + username + "\",\"hashedPassword\":\"" + hashedPassword.replaceAll("\\+", "\\%2B") + "\","
				+ "\"encryptedData\":\"" + data.replaceAll("\\+", "\\%2B") + "\"}";

		// This makes APIManager build its HTTPS client, and the body is posted as one json form
		// field.
		secureConnection = true;

	}
}
