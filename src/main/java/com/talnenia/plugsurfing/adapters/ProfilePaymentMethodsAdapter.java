/*
 * Backs the profile's list of stored payment methods and fills three text fields per row. These
 * are the number, the method, and a third line that shows the bank name when one is present and
 * the validity value otherwise. Views are inflated only when the list offers no recycled row. Any
 * exception while filling a row is printed, and the row is still returned.
 */
package com.talnenia.plugsurfing.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnenia.plugsurfing.datatypes.PaymentMethod;
import com.talnenia.plugsurfing.novofleet.R;

import java.util.ArrayList;

public class ProfilePaymentMethodsAdapter extends BaseAdapter
{
	private ArrayList<PaymentMethod> paymentMethodsList;
	Context ctx;

	public ProfilePaymentMethodsAdapter(Context ctx, ArrayList<PaymentMethod> paymentMethodsList)
	{
		this.paymentMethodsList = paymentMethodsList;
		this.ctx = ctx;
	}

	@Override
	public int getCount()
	{
		return paymentMethodsList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return paymentMethodsList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_profile_payment_methods, parent, false);
		}
		// Both branches set number and method the same way; they differ only in the third field.
		try
		{
			// A null or empty bank picks the else branch; e.g. bank "" shows the valid field,
			// while bank "X" shows "X".
			if (paymentMethodsList.get(position).bank != null && paymentMethodsList.get(position).bank.length() > 0)
			{
				TextView creditCardNumber = (TextView) v.findViewById(R.id.creditCardNumber);
				creditCardNumber.setText(paymentMethodsList.get(position).number);

				TextView creditCardName = (TextView) v.findViewById(R.id.creditCardName);
				creditCardName.setText(paymentMethodsList.get(position).method);

				TextView creditCardValidDate = (TextView) v.findViewById(R.id.creditCardValidDate);
				creditCardValidDate.setText(paymentMethodsList.get(position).bank);
			}
			else
			{
				TextView creditCardNumber = (TextView) v.findViewById(R.id.creditCardNumber);
				creditCardNumber.setText(paymentMethodsList.get(position).number);

				TextView creditCardName = (TextView) v.findViewById(R.id.creditCardName);
				creditCardName.setText(paymentMethodsList.get(position).method);

				TextView creditCardValidDate = (TextView) v.findViewById(R.id.creditCardValidDate);
				creditCardValidDate.setText(paymentMethodsList.get(position).valid);

			}
		}
		catch (Exception e)
		{
			// Fields set before the failure keep their new text, and the rest keep what the
			// inflated or recycled view already held.
			e.printStackTrace();
		}

		return v;
	}
}
