/*
 * Password-reset screen with a single username field. The reset tap checks the username format,
 * shows a loading dialog and sends a ResetPasswordAPIObject through APIManager.
 * taskCompletionResult hides the dialog and turns the reply's numeric "code" into either a return
 * to login or an error toast. Cancel goes to login without a request.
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
import com.talnenia.plugsurfing.api.ResetPasswordAPIObject;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.global.ValidationManager;
import com.talnenia.plugsurfing.helpers.PlugSurfingActivity;
import com.talnenia.plugsurfing.novofleet.R;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to reset the password for a username.
 */
public class ResetPasswordActivity extends PlugSurfingActivity implements View.OnClickListener, GlobalDefines.TaskDelegate{

    private EditText usernameTextfield;
    private Button resetPasswordButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetpassword_activity);

        ActionBar actionBar = getActionBar();
        actionBar.hide();

        usernameTextfield = (EditText) findViewById(R.id.usernameTextfield);

        // The reset button has the id registerButton, and onClick dispatches on that same id.
        resetPasswordButton = (Button) findViewById(R.id.registerButton);
        resetPasswordButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden on every tap, before dispatch.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        switch(v.getId()) {
            case R.id.cancelButton:
                // LoginActivity is started without finishing this screen, which stays on the back
                // stack.
                startActivity(new Intent(this, LoginActivity.class));
                break;

            case R.id.registerButton:

                //check username structure
                if (!ValidationManager.isValidUsername(usernameTextfield.getText().toString()))
                {
                    showToast(R.string.toast_invalid_username);
                }
                //if all checks are true
                else
                {
                    try
                    {
                        // Errors thrown here are only printed, with no toast.
                        resetPassword();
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

    private void resetPassword() throws IOException, InterruptedException, ExecutionException, TimeoutException {

        // Shown before the request; taskCompletionResult hides it.
        showLoadingDialog(R.string.dialog_resetting_password);

        ResetPasswordAPIObject resetPasswordObject = new ResetPasswordAPIObject(
                usernameTextfield.getText().toString()
        );

        APIManager apiManagerObject = new APIManager(resetPasswordObject, this, this);
        apiManagerObject.execute();
    }

    @Override
    public void taskCompletionResult(Object result, APIObject objectType) {

        // Hidden before the try, so the loading dialog closes even when the reply cannot be read.
        hideLoadingDialog();

        try
        {
            // A "code" of 0 means the reset was accepted, and the login screen is opened.
            if (((JSONObject) result).getInt("code") == 0)
            {
                showToast(R.string.toast_reset_password_successful);
                startActivity(new Intent(this, LoginActivity.class));
            }
            else
            {
                int errorID;

                // Code 2 means no such username and 3 means the password was already reset; any
                // other non-zero code gives the bad-request toast.
                switch (((JSONObject) result).getInt("code"))
                {
                    case 2:
                        errorID = R.string.toast_reset_password_username_not_found;
                        break;
                    case 3:
                        errorID = R.string.toast_reset_password_already_reset;
                        break;
                    default:
                        errorID = R.string.toast_api_bad_request;
                        break;
                }

                showToast(errorID);
            }
        } catch (JSONException e)
        {
            // Only JSONException and ClassCastException are caught here; both show the default API
            // error.
            e.printStackTrace();
            showToast(R.string.toast_default_api_error);
        } catch (ClassCastException e) {
            e.printStackTrace();
            showToast(R.string.toast_default_api_error);
        }
    }
}
