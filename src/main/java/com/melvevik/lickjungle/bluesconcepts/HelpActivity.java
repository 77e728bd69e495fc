/*
 * Shows the help screen; on creation the activity only sets the activity_help layout as its
 * content.
 */
package com.melvevik.lickjungle.bluesconcepts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
