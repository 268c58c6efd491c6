/*
 * Shows the profile of the user whose name is saved under "user-name" in shared preferences: name,
 * email, loyalty points and stored payment methods, all read from the local database. The add
 * button opens a payment-information dialog. The credit-card dialog hands its raw fields to
 * onItemClickedCreditCardInformation, which validates them, encrypts the card with pubKey and
 * sends an add-card request through APIManager. Every response comes back to taskCompletionResult,
 * which picks a branch by the APIObject's class. An authorised card, or a successful bank-transfer
 * callback, starts a user-details request whose response is written to the database and reloaded
 * into the list.
 */
package com.talnenia.plugsurfing.views;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnenia.plugsurfing.adapters.ProfilePaymentMethodsAdapter;
import com.talnenia.plugsurfing.api.APIManager;
import com.talnenia.plugsurfing.api.APIObject;
import com.talnenia.plugsurfing.api.AddCreditCardAPIObject;
import com.talnenia.plugsurfing.api.UserDetailsAPIObject;
import com.talnenia.plugsurfing.database.DatabaseCommands;
import com.talnenia.plugsurfing.datatypes.PaymentMethod;
import com.talnenia.plugsurfing.datatypes.UserPaymentMethod;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.global.ValidationManager;
import com.talnenia.plugsurfing.helpers.Card;
import com.talnenia.plugsurfing.helpers.Encrypter;
import com.talnenia.plugsurfing.helpers.EncrypterException;
import com.talnenia.plugsurfing.helpers.PlugsurfingFragment;
import com.talnenia.plugsurfing.jsonparser.JsonParser;
import com.talnenia.plugsurfing.novofleet.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends PlugsurfingFragment implements DialogFragmentCreditCardInformation.DialogFragmentCreditCardInformationClickListener, GlobalDefines.TaskDelegate, DialogFragmentSofortUeberweisung.DialogFragmentSofortUeberweisungClickListener
{

    /**
     * Holds the payment-information dialog most recently opened by the add button; each click
     * replaces it.
     */
    private DialogFragmentPaymentInformation dialog;
    /**
     * Payment methods for the saved username as last read from the database. A user-details
     * refresh replaces this reference with a new list.
     */
    private ArrayList<PaymentMethod> paymentMethodsList;
    private ListView paymentMethodsListview;
    /**
     * Replaced by a new adapter after each refresh rather than updated in place.
     */
    private ProfilePaymentMethodsAdapter profileAdapter;
    /**
     * Card dialog from the last submission. It is dismissed only after the server answers
     * "Authorised", so it stays open after invalid input, encryption failure or refusal.
     */
    private Dialog dialogToBeClosed;

    //public key for credit card information: the stub payment service's (stubs/data/payment-key.txt holds its private key)
    private final String pubKey = "10001|C7FA8A17C82F03156C26BE05C0575FA648780037BA6BFF4841BDB757F116397F31D8EF55A28D5476B69440F0DB91747876A2BCC656263D6E9E6B66595EC20FD81C5EF130CB13FE87FF7DA34D3F6D9FA98CA31160C68BE6A1A328E626C901536D7C8BC8E5B90CC53E91B95D2C8D27820100DE8CA9CC300C150F1DB2C1B347D9E89BE43F6E841CC903AB67180AC11DDA6B7267BF060ADBFBA54A500E9FC94457D9FDBC69111BF38E41A47CB423ABEE7AD9B49E8F7F19EC5D62D3FE092EC53AFB374182B045BBFFD2B58170C281012E6D85F5DC11E6A06EA2B8CF71B8DA87AEA46E366E090480FBF71584D64A8841B29C765E224DB3710D06D7E4E836E23A4E92FF";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.profile_fragment, container, false);

        String username;
        // The username keys every database read below; if "user-name" was never saved it is null
        // and is passed on as such.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);
        username = sharedPref.getString("user-name", null);

        DatabaseCommands dbActions = new DatabaseCommands(getActivity());
        TextView usernameTextview = (TextView) view.findViewById(R.id.nameTextview);
        usernameTextview.setText(username);

        TextView email = (TextView) view.findViewById(R.id.emailTextview);
        // getUserdata is called once per field, so the user row is read once for email and again
        // for points.
        email.setText(dbActions.getUserdata(username).email);

        TextView loyaltyPoints = (TextView) view.findViewById(R.id.loyaltyPointsActualTextview);
        loyaltyPoints.setText(dbActions.getUserdata(username).points);

        paymentMethodsList = dbActions.getPaymentMethodsByUsername(username);
        paymentMethodsListview = (ListView) view.findViewById(R.id.paymentMethodsListview);

        profileAdapter = new ProfilePaymentMethodsAdapter(getActivity(), paymentMethodsList);
        paymentMethodsListview.setAdapter(profileAdapter);

        // Both scroll callbacks are empty, so this listener changes nothing about the list.
        paymentMethodsListview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {}

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {}
        });

        // Sizes the list to the summed height of all rows, so every payment method is laid out at
        // once.
        setListViewHeightBasedOnChildren(paymentMethodsListview);

        //Set the onClick listener for the add payment information button
        Button addPaymentInformation = (Button) view.findViewById(R.id.addPaymentInformation);
        addPaymentInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on each click. showDialog makes this fragment its
                // target, so the dialog can reach it through getTargetFragment.
                dialog = DialogFragmentPaymentInformation.newInstance();
                showDialog(dialog);
            }
        });


        return view;
    }

    /**
     * Both overloads set this fragment as target with request code 0 and show the dialog on the
     * activity's fragment manager under a tag named after the dialog class.
     */
    private void showDialog(DialogFragmentPaymentInformation dialog){
        dialog.setTargetFragment(this, 0);
        dialog.show(getActivity().getFragmentManager(), "DialogFragmentPaymentInformation");
    }

    private void showDialog(DialogFragmentCreditCardInformation dialog) {
        dialog.setTargetFragment(this, 0);
        dialog.show(getActivity().getFragmentManager(), "DialogFragmentCreditCardInformation");
    }


    /**
     * Sets the list height to the sum of the measured row heights plus one divider between each
     * pair of rows. For example, three rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304.
     * Without an adapter the list is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Uses the list's current width with UNSPECIFIED mode; before the list has been laid out
        // getWidth() is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view goes back in as convertView, so the adapter may reuse it for
            // the next row instead of inflating another.
            listItem = listAdapter.getView(i, listItem, listView);
            // Only the first row view gets explicit layout params: the width spec value as width
            // and WRAP_CONTENT as height.
            if(i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Height is measured unconstrained, so each row reports its full natural height.
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider count at 0 for an empty adapter. An empty list gets height 0,
        // and one row gets exactly its own height.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        // Requests a new layout pass so the new height takes effect.
        listView.requestLayout();
    }

    /**
     * Username and password come from shared preferences and are sent along with the card; either
     * is null if it was never saved.
     */
    @Override
    public void onItemClickedCreditCardInformation(String cardnumber, String cardholdername, String cvc, String expiration_month, String expiration_year, Dialog dialog) {
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "shared-preferences", Context.MODE_PRIVATE);
        String savedUsername = sharedPref.getString("user-name", null);
        String savedPassword = sharedPref.getString("user-password", null);

        // Stored before validation so taskCompletionResult can close this dialog once the card is
        // authorised.
        dialogToBeClosed = dialog;

        //check if values are valid
        if(    ValidationManager.isValidCardNumber(cardnumber)
                && ValidationManager.isValidCVC(cvc)
                && ValidationManager.isValidExpirationMonth(expiration_month)
                && ValidationManager.isValidExpirationYear(expiration_year)
                && ValidationManager.isValidCardholderName(cardholdername)){

            //set current Date
            final Date now = new Date();
            // Create request data
            Card card = new Card.Builder(now)
                    .number(cardnumber)
                    .cvc(cvc)
                    .expiryMonth(expiration_month)
                    .expiryYear(expiration_year)
                    .holderName(cardholdername)
                    .build();

            //encrypting card data
            Encrypter enc;
            try
            {
                // A new Encrypter is built from pubKey on each submission. card.toString() is
                // encrypted once for the log and again for the request.
                enc = new Encrypter(pubKey);
                Log.i("encrypting", enc.encrypt(card.toString()));
                AddCreditCardAPIObject addCreditCardApiObject = new AddCreditCardAPIObject(savedUsername, savedPassword, enc.encrypt(card.toString()));
                // This fragment is the delegate, so the add-card response arrives in
                // taskCompletionResult.
                APIManager apiManagerObject = new APIManager(addCreditCardApiObject, this, getActivity());
                apiManagerObject.execute();
            } catch (EncrypterException e)
            {
                // On an encryption failure a warning is logged and nothing more: no request is
                // sent, no toast is shown and the dialog stays open.
                Log.w("encryptingError", e.getMessage(), e.getCause());
            }

        }else{
            // Each failing field gets its own toast, in the same order as the checks above.
            // Several toasts can queue up, for example one for the card number and one for the
            // CVC.
            if(!ValidationManager.isValidCardNumber(cardnumber))
                showToast(R.string.toast_cardnumber_not_valid);
            if(!ValidationManager.isValidCVC(cvc))
                showToast(R.string.toast_cvc_code_not_valid);
            if(!ValidationManager.isValidExpirationMonth(expiration_month))
                showToast(R.string.toast_expiration_month_not_valid);
            if(!ValidationManager.isValidExpirationYear(expiration_year))
                showToast(R.string.toast_expiration_year_not_valid);
            if(!ValidationManager.isValidCardholderName(cardholdername))
                showToast(R.string.toast_cardholder_name_not_valid);
        }

    }

    /**
     * Results of both request types arrive here, and the runtime class of objectType picks the
     * branch. Any other type only hides the loading dialog. Any exception is caught below and
     * shown as the default API error toast, including a failed cast of result to JSONObject and a
     * missing JSON key.
     */
    @Override
    public void taskCompletionResult(Object result, APIObject objectType) {
        try {

            hideLoadingDialog();

            SharedPreferences sharedPref = getActivity().getSharedPreferences(
                    "shared-preferences",
                    Context.MODE_PRIVATE
            );

            if (objectType.getClass().equals(UserDetailsAPIObject.class))
            {
                //use here UserDetailsAPIObject
                JSONObject responseObject = ((JSONObject) result);
                try {
                    SharedPreferences sharedPref1 = getActivity().getSharedPreferences(
                            "shared-preferences",
                            Context.MODE_PRIVATE
                    );

                    String savedUsername = sharedPref1.getString("user-name", null);
                    String savedPassword = sharedPref1.getString("user-password", null);

                    JsonParser parser = new JsonParser();
                    // The parser builds the flags and the payment-method list from the response.
                    // Email and points are read directly from its "user" object below.
                    UserPaymentMethod userPaymentMethod = parser.parseUserDetails(responseObject, savedUsername, savedPassword);
                    JSONObject user = responseObject.getJSONObject("user");

                    Boolean mayChargeBoolValue = userPaymentMethod.user.mayChargeBoolean;
                    int mayChargeIntValue;
                    // The database row stores mayCharge as 1 or 0, while shared preferences get
                    // the boolean itself. A null mayChargeBoolean would throw on unboxing, and the
                    // outer catch would report it.
                    if (mayChargeBoolValue) {mayChargeIntValue = 1;} else {mayChargeIntValue = 0;}
                    ArrayList<ContentValues> paymentMethodsContentValuesList = new ArrayList<ContentValues>();
                    ContentValues paymentMethodsContentValues = new ContentValues();

                    // Builds one ContentValues per payment method, each tagged with the username
                    // as foreign key. A new map is created after each add so entries never share
                    // one; two methods give two separate maps.
                    for (int i = 0; i < userPaymentMethod.paymentMethodList.size(); i++)
                    {
                        paymentMethodsContentValues.put("paymentMethodNumber", userPaymentMethod.paymentMethodList.get(i).number);
                        paymentMethodsContentValues.put("paymentMethodReference", userPaymentMethod.paymentMethodList.get(i).reference);
                        paymentMethodsContentValues.put("paymentMethodMethod", userPaymentMethod.paymentMethodList.get(i).method);
                        paymentMethodsContentValues.put("paymentMethodValid", userPaymentMethod.paymentMethodList.get(i).valid);
                        paymentMethodsContentValues.put("paymentMethodName", userPaymentMethod.paymentMethodList.get(i).name);
                        paymentMethodsContentValues.put("paymentMethodBank", userPaymentMethod.paymentMethodList.get(i).bank);
                        paymentMethodsContentValues.put("paymentMethodLocation", userPaymentMethod.paymentMethodList.get(i).location);
                        paymentMethodsContentValues.put("paymentMethodUserNameForeignKey", savedUsername);

                        paymentMethodsContentValuesList.add(paymentMethodsContentValues);
                        paymentMethodsContentValues = new ContentValues();
                    }
                    String email = user.getString("email");
                    String points = user.getString("points");

                    ContentValues userDataContentValues = new ContentValues();
                    userDataContentValues.put("userName", savedUsername);
                    userDataContentValues.put("userHashedPassword", savedPassword);

                    userDataContentValues.put("userMayCharge", mayChargeIntValue);

                    SharedPreferences predef = getActivity().getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = predef.edit();
                    editor.putBoolean("user-may-charge", mayChargeBoolValue);
                    // commit writes the flag synchronously, before the database update below.
                    editor.commit();
                    userDataContentValues.put("userEmail", email);
                    userDataContentValues.put("userPoints", points);

                    DatabaseCommands dbActions = new DatabaseCommands(getActivity());
                    // The user row and all payment-method rows are handed over together in one
                    // call.
                    dbActions.insertOrUpdateUser(savedUsername, userDataContentValues, paymentMethodsContentValuesList);

                    // The list is re-read from the database, so it shows what was stored rather
                    // than the parsed response.
                    paymentMethodsList = dbActions.getPaymentMethodsByUsername(savedUsername);
                    profileAdapter.notifyDataSetChanged();

                    // The old adapter still holds the list object read earlier. A new adapter over
                    // the fresh list is installed, and the height is recomputed for the new row
                    // count.
                    profileAdapter = new ProfilePaymentMethodsAdapter(getActivity(), paymentMethodsList);
                    paymentMethodsListview.setAdapter(profileAdapter);
                    paymentMethodsListview.requestLayout();

                    setListViewHeightBasedOnChildren(paymentMethodsListview);

                } catch (JSONException e) {
                    Toast.makeText(getActivity(), getString(R.string.toast_default_api_error), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }else if (objectType.getClass().equals(AddCreditCardAPIObject.class)) {
                JSONObject responseObject = ((JSONObject) result);

                // errorCode is compared as the string "0". Only then does resultCode decide: any
                // value other than "Authorised" shows the server's refusalReason and leaves the
                // dialog open.
                if(responseObject.getString("errorCode").equals("0")){
                    final JSONObject response = responseObject.getJSONObject("response");

                    if(!response.getString("resultCode").equals("Authorised")){
                        String refusalReason = response.getString("refusalReason");
                        Toast.makeText(getActivity(), refusalReason, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(), getString(R.string.adding_paymentmethod_success), Toast.LENGTH_LONG).show();

                        // Only when a card dialog was stored is it dismissed and user details
                        // requested. This fragment is again the delegate, so the reply comes back
                        // into the first branch and reloads the list. Missing credentials default
                        // to empty strings here.
                        if(dialogToBeClosed != null){
                            dialogToBeClosed.dismiss();

                            SharedPreferences sharedPref2 = getActivity().getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);
                            UserDetailsAPIObject userDetailsApiObject = new UserDetailsAPIObject(sharedPref2.getString("user-name", ""), sharedPref2.getString("user-password", ""));
                            APIManager apiManagerObject = new APIManager(userDetailsApiObject, this, getActivity());
                            apiManagerObject.execute();

                        }
                    }
                }else{
                    // Any errorCode other than "0" shows a generic failure, without a refusal
                    // reason.
                    Toast.makeText(getActivity(), getString(R.string.adding_paymentmethod_failure), Toast.LENGTH_SHORT).show();
                }
            }


        } catch(Exception e) {
            Toast.makeText(getActivity(), getString(R.string.toast_default_api_error), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * response is compared with two fixed strings and any other value does nothing; a null
     * response throws. On success the payment methods are refreshed the same way as after an
     * authorised card.
     */
    @Override
    public void onItemClickedSofortueberweisung(String response) {
        if(response.equals("success_sofortueberweisung")){
            SharedPreferences sharedPref = getActivity().getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);
            UserDetailsAPIObject userDetailsApiObject = new UserDetailsAPIObject(sharedPref.getString("user-name", ""), sharedPref.getString("user-password", ""));
            APIManager apiManagerObject = new APIManager(userDetailsApiObject, this, getActivity());
            apiManagerObject.execute();
            // The success toast shows at once, before the refreshed details arrive.
            showToast(R.string.toast_sofortueberweisung_success);
        }
        if(response.equals("failure_sofortueberweisung")){
            showToast(R.string.toast_sofortueberweisung_failure);
        }
    }
}
