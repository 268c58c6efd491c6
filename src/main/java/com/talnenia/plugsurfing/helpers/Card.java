package com.talnenia.plugsurfing.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credit card data as the payment service reads it, stamped with the time it was entered.
 */
public class Card {
	private final JSONObject json = new JSONObject();

	public static class Builder {
		private final Card card = new Card();

		public Builder(Date generationTime) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			put("generationtime", format.format(generationTime));
		}

		private Builder put(String key, String value) {
			try {
				card.json.put(key, value);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			return this;
		}

		public Builder number(String number) {
			return put("number", number);
		}

		public Builder cvc(String cvc) {
			return put("cvc", cvc);
		}

		public Builder expiryMonth(String month) {
			return put("expiryMonth", month);
		}

		public Builder expiryYear(String year) {
			return put("expiryYear", year);
		}

		public Builder holderName(String name) {
			return put("holderName", name);
		}

		public Card build() {
			return card;
		}
	}

	/** The card as JSON. */
	@Override
	public String toString() {
		return json.toString();
	}
}
