/*
 * Fills its layout's ll_user_main container with a single MsgFragment set to type 14.
 */
package sers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.mmloving.R;

import mmr.mmq.com.frags.frags.home.MsgFragment;

/**
 * The pay guide that the order page opens: the customer-service text page.
 */
public class Xme_UpSer extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_frags);
        MsgFragment msgFragment = new MsgFragment();
        // The type is set before the fragment is added, so it is in place when the transaction
        // runs.
        msgFragment.setType(14);
        getSupportFragmentManager().beginTransaction().add(R.id.ll_user_main, msgFragment).commit();
    }
}
