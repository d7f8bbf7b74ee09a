package com.misabex.flashalerts;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Transpaent extends AppCompatActivity{
    /**
     * Static reference to the most recent instance. It stays set after that activity is destroyed.
     */
    public static Activity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Closes itself once up, as the receiver's own finish may run before this instance exists.
        finish();
    }
}
