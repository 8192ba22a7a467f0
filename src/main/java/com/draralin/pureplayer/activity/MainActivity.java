/*
 * Shows the folder library as the launch screen by placing a LibFragment in the content view.
 */
package com.draralin.pureplayer.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.draralin.pureplayer.fragment.LibFragment;

/**
 * The launcher: shows the folder library.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore the fragment manager brings back its own fragment, so adding one only when
        // there is no saved state avoids a second library instance.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LibFragment()).commit();
    }
}
