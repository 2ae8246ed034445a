package net.bravatec.activity;

import android.os.Bundle;

import net.bravatec.R;

/**
 * Only shows the activity_user_switch layout.
 */
public class UserSwitch extends BaseActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_switch);
    }
}
