/*
 * Hosts one fragment in R.id.fragment_main, starting with the alphabet study screen and its title
 * and image as arguments, and lets that fragment handle the back button first.
 */
package com.garsaren.espanholparaviajar;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garsaren.espanholparaviajar.help.IOnBackPressed;
import com.garsaren.espanholparaviajar.study.StudyListsAlphaFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding another would stack a second one.
        if (savedInstanceState == null) {
            Fragment f = new StudyListsAlphaFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("titleId", R.string.alpha_title);
            bundle.putInt("imageId", R.drawable.image_alpha);
            f.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_main, f).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        // The default back handling runs only when the fragment lacks IOnBackPressed or returns
        // false.
        if (!(f instanceof IOnBackPressed) || !((IOnBackPressed) f).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
