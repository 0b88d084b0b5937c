/*
 * Base screen for the app's activities: each onCreate asks AppStatusManager for the process status
 * and, on -1, starts SplashActivity and finishes this screen.
 */
package com.sx.sxmvapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1: the process was killed, restart from the splash screen
        if (AppStatusManager.getInstance().getAppStatus() == -1) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
