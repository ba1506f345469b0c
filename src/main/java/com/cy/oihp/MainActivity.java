/*
 * Hosts a single fragment container and, on a fresh start, shows the data-collection fragment in
 * it; showFragment swaps out whatever fragment it last added for a new one.
 */
package com.cy.oihp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cy.oihp.fragment.DataCollectFragment;

public class MainActivity extends AppCompatActivity {


    private static final String TAG = "MainActivity";


    private Fragment mCurrentFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // A recreated screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            showFragment(new DataCollectFragment());
        }
    }



    private void showFragment(Fragment fragment) {

        FragmentTransaction transaction = getSupportFragmentManager().
                beginTransaction();

        // The previous fragment is hidden and removed in the same transaction, so only the new one
        // stays in framelayout_id.
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
            transaction.remove(mCurrentFragment);
        }
        transaction.add(R.id.framelayout_id, fragment);

        // commit only schedules the transaction; the swap takes effect on a later main-thread
        // pass.
        transaction.commit();
        mCurrentFragment = fragment;
    }
}
