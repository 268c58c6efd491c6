/*
 * Registration screen with fields for username, email, password and its retype. On a register tap
 * it checks the fields locally through ValidationManager, shows a loading dialog and sends a
 * RegisterAPIObject through APIManager with this activity as delegate. taskCompletionResult hides
 * the dialog and reads the numeric "code" of the JSON reply: 0 leads to the login screen, and
 * other codes map to toasts. Cancel opens the login screen without any request.
 */
package com.talnenia.plugsurfing.views;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.talnenia.plugsurfing.api.APIManager;
import com.talnenia.plugsurfing.api.APIObject;
import com.talnenia.plugsurfing.api.RegisterAPIObject;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.global.ValidationManager;
import com.talnenia.plugsurfing.helpers.PlugSurfingActivity;
import com.talnenia.plugsurfing.novofleet.R;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class RegisterActivity extends PlugSurfingActivity implements View.OnClickListener, GlobalDefines.TaskDelegate {

    private EditText usernameTextfield;
    private EditText passwordTextfield;
    private EditText emailTextfield;
    private EditText retypePasswordTextfield;
    private Button registerButton;
    private Button cancelButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);

        // The theme must provide an action bar: getActionBar() returns null otherwise, and hide()
        // would then throw.
        ActionBar actionBar = getActionBar();
        actionBar.hide();

        usernameTextfield = (EditText) findViewById(R.id.usernameTextfield);
        emailTextfield = (EditText) findViewById(R.id.emailTextfield);
        passwordTextfield = (EditText) findViewById(R.id.passwordTextfield);
        retypePasswordTextfield = (EditText) findViewById(R.id.retypePasswordTextfield);

        registerButton = (Button) findViewById(R.id.registerButton);
        registerButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every tap, before the button id is dispatched.
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // The tapped view's window is the screen's, so no view needs the focus.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        switch(v.getId()) {
            case R.id.cancelButton:
                // LoginActivity is started as a new activity; finish() is not called, so this
                // screen stays on the back stack.
                startActivity(new Intent(this, LoginActivity.class));
                break;

            case R.id.registerButton:

                //check if username has valid structure
                if (!ValidationManager.isValidRegUsername(usernameTextfield.getText().toString()))
                {
                    showToast(R.string.toast_invalid_username);
                    break;
                }
                //check if email has valid structure
                else if (!ValidationManager.isValidEmail(emailTextfield.getText().toString()))
                {
                    showToast(R.string.toast_invalid_email);
                    break;
                }
                //check if password has valid structure
                else if (!ValidationManager.isValidPassword(passwordTextfield.getText().toString()))
                {
                    showToast(R.string.toast_invalid_password);
                }
                //check if retyped password equals password
                else if (!passwordTextfield.getText().toString().equals(retypePasswordTextfield.getText().toString()))
                {
                    showToast(R.string.toast_retyped_password_no_match);
                }
                //if all checks are successful then execute the API call
                else
                {
                    try
                    {
                        // Errors thrown here are only printed; the user sees no toast.
                        registerUser();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    } catch (ExecutionException e)
                    {
                        e.printStackTrace();
                    } catch (TimeoutException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    private void registerUser() throws IOException, InterruptedException, ExecutionException, TimeoutException {

        // Shown before the request; taskCompletionResult hides it first.
        showLoadingDialog(R.string.dialog_register_user);

        RegisterAPIObject registerObject = new RegisterAPIObject(
                usernameTextfield.getText().toString(),
                emailTextfield.getText().toString(),
                passwordTextfield.getText().toString()
        );

        // This activity serves both as the TaskDelegate that gets the reply and as the context.
        APIManager apiManagerObject = new APIManager(registerObject, this, this);
        apiManagerObject.execute();
    }

    @Override
    public void taskCompletionResult(Object result, APIObject objectType) {
        try
        {
            hideLoadingDialog();

            // A "code" of 0 means the account was created, and the login screen is opened.
            if (((JSONObject) result).getInt("code") == 0)
            {
                showToast(R.string.toast_registration_successful);
                startActivity(new Intent(this, LoginActivity.class));
            }
            else
            {
                int errorID;

                // Code 2 means the username is taken and 3 the email; any other non-zero code
                // gives the generic bad-request toast. Example: code 3 shows the email-taken
                // message.
                switch (((JSONObject) result).getInt("code"))
                {
                    case 2:
                        errorID = R.string.toast_registration_username_already_taken;
                        break;
                    case 3:
                        errorID = R.string.toast_registration_email_address_already_taken;
                        break;
                    default:
                        errorID = R.string.toast_api_bad_request;
                        break;
                }

                showToast(errorID);
            }
        } catch (Exception e)
        {
            // This also covers a result that is not a JSONObject and a reply without "code"; both
            // show the default API error.
            e.printStackTrace();
            showToast(R.string.toast_default_api_error);
        }
    }
}
