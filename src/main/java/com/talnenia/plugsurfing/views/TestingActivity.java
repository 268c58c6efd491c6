/*
 * Shows the login layout as this activity's content, leaving the rest of the setup to
 * PlugSurfingActivity's onCreate.
 */
package com.talnenia.plugsurfing.views;

import android.os.Bundle;

import com.talnenia.plugsurfing.helpers.PlugSurfingActivity;
import com.talnenia.plugsurfing.novofleet.R;

public class TestingActivity extends PlugSurfingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);


    }
}
