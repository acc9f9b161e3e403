/*
 * Full-screen alarm that greets the user by name, plays the default alarm sound or ringtone and
 * vibrates in a repeating pattern until stopped. The stop button silences both and restarts the
 * app at SplashActivity in a new cleared task. onDestroy silences them too, so leaving through the
 * toolbar's up arrow or any other way also stops the alarm. BaseActivity's company-code check is
 * turned on.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.Objects;

public class PunchOutAlarmActivity extends BaseActivity {
    private Ringtone ringtone;
    private Vibrator vibrator;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep screen on & show over lockscreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(LayoutIds.activity_punch_out_alarm);
        setCompanyCheckRequired(true);
        Toolbar toolbar = findViewById(ViewIds.mainToolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails fast if the theme gives no action bar; the next two calls rely on
        // that check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(DrawableIds.ic_arrow_back_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView emailVerifyText=findViewById(ViewIds.tv_alarm_desc);
        Button dayEntryBtn=findViewById(ViewIds.btn_stop_alarm);

        // Without a UserName extra, the greeting uses the same text with no name, so it starts "Hi
        // , ".
        if(getIntent()!=null && getIntent().hasExtra("UserName")) {
            emailVerifyText.setText("Hi ".concat(getIntent().getStringExtra("UserName")).concat(", " +
                    "\nYou have completed your office working hours.\nIts time to go home."));
        }else{
            emailVerifyText.setText("Hi "  + ", " +
                    "\nYou have completed your office working hours.\nIts time to go home.");
        }


        // Play the alarm sound, falling back to the default ringtone
        try {
            // If the device has no default alarm sound, the default ringtone is used; any failure
            // is printed and the activity goes on with vibration only.
            Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alarmUri == null) {
                alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
            ringtone = RingtoneManager.getRingtone(this, alarmUri);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Off and on timings in milliseconds: wait 0, vibrate 400, pause 800, vibrate 600 and so
        // on. One cycle lasts 5200 ms, and repeat index 0 starts it over until cancel is called.
        long[] pattern = {0, 400, 800, 600, 800, 800, 800, 1000};
        if (vibrator != null) {
            vibrator.vibrate(pattern, 0);
        }

        // Stop button silences the alarm and returns to the splash screen
        dayEntryBtn.setOnClickListener(v -> {
            // The null checks cover a missing vibrator service or a ringtone that failed to load.
            if (vibrator != null) vibrator.cancel();
            if (ringtone != null) ringtone.stop();

            // Navigate back to SplashActivity
            Intent splashIntent = new Intent(this, SplashActivity.class);
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(splashIntent);
            finish(); // Close alarm activity
        });
    }


    @Override
    protected void onDestroy() {
        if (vibrator != null) vibrator.cancel();
        if (ringtone != null) ringtone.stop();
        super.onDestroy();
    }

    /**
     * Only calls super; the new Intent is not stored, so getIntent and the greeting still use the
     * Intent that created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


}
