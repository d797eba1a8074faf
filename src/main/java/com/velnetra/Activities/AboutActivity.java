/*
 * Inflates activity_about when created; this screen holds no state, takes no input and has no
 * further logic.
 */
package com.velnetra.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velnetra.R;

/**
 * Shows the app's name and what it is.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
