/*
 * Screen for changing the logged-in user's password. A button click hides the keyboard, then
 * checks that the old and new passwords are valid and that the retyped password matches. It then
 * shows a loading dialog and sends a change request for the stored username through APIManager,
 * with this fragment as the delegate. taskCompletionResult saves the new password under
 * "user-password" on success, or shows a toast for the error code, and closes the dialog either
 * way.
 */
package com.talnenia.plugsurfing.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.talnenia.plugsurfing.api.APIManager;
import com.talnenia.plugsurfing.api.APIObject;
import com.talnenia.plugsurfing.api.ChangePasswordAPIObject;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.global.ValidationManager;
import com.talnenia.plugsurfing.helpers.PlugsurfingFragment;
import com.talnenia.plugsurfing.novofleet.R;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class ChangePasswordFragment extends PlugsurfingFragment implements View.OnClickListener, GlobalDefines.TaskDelegate {

    /**
     * The new-password field is read again when the reply arrives, so the value saved is whatever
     * the field holds at that moment.
     */
    private TextView oldPasswordTextfield, newPasswordTextfield, retypeNewPasswordTextfield;
    private Button changePasswordButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    ////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.changepassword_fragment, container, false);

        // ActionBar
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        // Text fields
        oldPasswordTextfield = (TextView) view.findViewById(R.id.oldPasswordTextfield);
        newPasswordTextfield = (TextView) view.findViewById(R.id.newPasswordTextfield);
        retypeNewPasswordTextfield = (TextView) view.findViewById(R.id.retypeNewPasswordTextfield);

        // Change password button
        changePasswordButton = (Button) view.findViewById(R.id.performChangePasswordButton);
        // The fragment is its own listener; onClick tells the views apart by id.
        changePasswordButton.setOnClickListener(this);

        return view;
    }

    ////

    @Override
    public void onStart() {
        super.onStart();
    }

    ////

    @Override
    public void onResume() {
        super.onResume();
    }

    ////

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    ////

    @Override
    public void onClick(View v) {

        // The keyboard is hidden on every click, before validation, so it closes whether or not a
        // request goes out.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        switch(v.getId()) {

            case R.id.performChangePasswordButton:

                // Check for a valid old password
                if(ValidationManager.isValidPassword(oldPasswordTextfield.getText().toString()) == false) {
                    // The checks run in order: old password, new password, then match. The first
                    // failure shows its toast and returns, and the old and new checks share the
                    // same toast.
                    showToast(R.string.toast_invalid_password);
                    return;
                }

                // Check for a valid new password
                if(ValidationManager.isValidPassword(newPasswordTextfield.getText().toString()) == false) {
                    showToast(R.string.toast_invalid_password);
                    return;
                }

                // Check if the retyped password match the original one
                if(newPasswordTextfield.getText().toString().equals(retypeNewPasswordTextfield.getText().toString()) == false) {
                    showToast(R.string.toast_retyped_password_no_match);
                    return;
                }

                // Checked exceptions from changePassword are only printed, and no toast is shown
                // for them.
                try {
                    changePassword();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }

                break;

            default: break;
        }
    }

    ////

    private void changePassword() throws IOException, InterruptedException, ExecutionException, TimeoutException {

        // Show loading dialog
        showLoadingDialog(R.string.dialog_changing_password, false);

        // Get the current user-name
        SharedPreferences sharedPrefereces = getActivity().getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);
        String username = sharedPrefereces.getString("user-name", null);
        // A null username means no login is stored; no reply will arrive, so the dialog is closed
        // here.
        if(username != null) {

            // Create change password API object
            ChangePasswordAPIObject changePasswordObject = new ChangePasswordAPIObject(username, oldPasswordTextfield.getText().toString(),
                    newPasswordTextfield.getText().toString());

            // The server's reply is delivered to taskCompletionResult.
            APIManager apiManagerObject = new APIManager(changePasswordObject, this, getActivity());
            apiManagerObject.execute();
        }
        else {
            hideLoadingDialog();
            showToast(R.string.toast_saved_username_null);
        }
    }

    ////

    @Override
    public void taskCompletionResult(Object result, APIObject objectType) {

        // A null or non-JSON result, or a reply without "code", throws and lands in the catch
        // block, which shows the default error toast.
        try {
            // Code 0 means the password was changed
            if (((JSONObject)result).getInt("code") == 0) {

                // Save the new password
                SharedPreferences sharedPref = getActivity().getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("user-password", newPasswordTextfield.getText().toString());
                // commit writes synchronously, so any later read of "user-password" from the same
                // preferences, such as the status service's requests, uses the new password.
                editor.commit();

                showToast(R.string.toast_change_password_successful);

                // close the fragment
                getFragmentManager().popBackStack();
            }
            else {
                int errorID;
                // Code 2 maps to the invalid username or password message; any other non-zero
                // code, for example 5, shows the bad request toast.
                switch (((JSONObject) result).getInt("code")) {
                    case 2:
                        // Login Failure
                        errorID = R.string.toast_change_password_username_or_password_invalid;
                        break;
                    default: errorID = R.string.toast_api_bad_request; break;
                }

                // Show temporary toast
                showToast(errorID);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.toast_default_api_error);
        }

        // This runs after the success, error and exception paths alike, so the dialog opened in
        // changePassword is closed for every reply.
        hideLoadingDialog();
    }
}
