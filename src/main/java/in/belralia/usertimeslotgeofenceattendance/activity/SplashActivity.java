package in.belralia.usertimeslotgeofenceattendance.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * The launcher: shows the app's name, then opens the first screen the user has not passed yet.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }
}
