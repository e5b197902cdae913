package com.selmetix.bluetoothalarm.ui;

import android.content.Intent;
import android.os.Bundle;

import com.selmetix.bluetoothalarm.R;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        next();
    }

    // Opens the home screen after a short delay
    private void next() {
        // The first run happens after 3 s. It finishes this activity and cancels the timer, so the
        // 3 s period never repeats and the home screen opens once. Leaving the screen before then
        // cancels it in onDestroy.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                        mTimer.cancel();
                    }
                });
            }
        }, 3000, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }
}
