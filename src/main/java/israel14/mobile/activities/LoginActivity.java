/*
 * Auth screen whose starting fragment is a new LoginFragment, shown through the base class's
 * container logic.
 */
package israel14.mobile.activities;

import android.support.v4.app.Fragment;

import israel14.mobile.fragments.auth.LoginFragment;

public class LoginActivity extends BaseAuthActivity {
    @Override
    public Fragment getFirstFragment() {
        return new LoginFragment();
    }
}
