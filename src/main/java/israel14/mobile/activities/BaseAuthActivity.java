/*
 * Base activity for screens that show one fragment at a time in R.id.fragment_container, with the
 * base context wrapped using the lowercased language from SettingManager. On a fresh create it
 * shows the subclass's first fragment. Every showFragment overload follows one rule: a fragment
 * going into an empty container is added, a different fragment already there is replaced, and the
 * same instance already there is left as is. The overloads differ only in setting a Bundle as
 * arguments and in whether the replacement goes on the back stack.
 */
package israel14.mobile.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import israel14.mobile.R;
import israel14.mobile.tools.MyContextWrapper;
import israel14.mobile.tools.SettingManager;

public abstract class BaseAuthActivity extends AppCompatActivity {

    private RelativeLayout mainContainer;

    @Override
    protected void attachBaseContext(Context newBase) {
        SettingManager sManager = new SettingManager(newBase);
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sManager.getLanguage().toLowerCase()));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);

        // Only on a fresh start, because after recreation the fragment manager restores the
        // container itself and adding again would stack a second copy. getFirstFragment() is
        // called twice here, so a subclass that returns a new instance builds two objects.
        if (getFirstFragment() != null && savedInstanceState == null) {
            showFragment(getFirstFragment(), saveHistoryForFirstFragment());
        }

    }


    /**
     * Only matters when the container already holds another fragment; an empty container gets a
     * plain add with no back stack entry, whatever this returns.
     */
    public boolean saveHistoryForFirstFragment() {
        return true;
    }


    /**
     * Returning null makes onCreate show nothing at start.
     */
    public abstract Fragment getFirstFragment();

    public void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment current = manager.findFragmentById(R.id.fragment_container);

        // Example: with an empty container the fragment is added and current becomes it, so the
        // check below is false and no replace follows.
        if (current == null) {
            current = fragment;
            manager.beginTransaction().add(R.id.fragment_container, current).commit();
        }

        // Replaced with a back stack entry, so Back restores the previous fragment; passing the
        // instance already shown does nothing.
        if (current != fragment) {
            manager.beginTransaction().addToBackStack(null).replace(R.id.fragment_container, fragment).commit();
        }
    }

    public void showFragment(Fragment fragment, Bundle bundle) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment current = manager.findFragmentById(R.id.fragment_container);

        if (current == null) {
            current = fragment;
            // Arguments are set only on a path that commits the fragment, so an instance already
            // shown keeps its old arguments.
            current.setArguments(bundle);
            manager.beginTransaction().add(R.id.fragment_container, current).commit();
        }

        if (current != fragment) {
            fragment.setArguments(bundle);
            manager.beginTransaction().addToBackStack(null).replace(R.id.fragment_container, fragment).commit();
        }
    }

    public void showFragment(Fragment fragment, boolean saveHistory) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment current = manager.findFragmentById(R.id.fragment_container);

        if (current == null) {
            current = fragment;
            manager.beginTransaction().add(R.id.fragment_container, current).commit();
        }

        if (current != fragment) {
            if (saveHistory) {
                manager.beginTransaction().addToBackStack(null).replace(R.id.fragment_container, fragment).commit();
            } else {
                // With no back stack entry, Back skips past the replaced fragment.
                manager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
            }
        }
    }

    public void showFragment(Fragment fragment, Bundle bundle, boolean saveHistory) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment current = manager.findFragmentById(R.id.fragment_container);

        if (current == null) {
            current = fragment;
            current.setArguments(bundle);
            manager.beginTransaction().add(R.id.fragment_container, current).commit();
        }

        if (current != fragment) {
            fragment.setArguments(bundle);
            if (saveHistory) {
                manager.beginTransaction().addToBackStack(null).replace(R.id.fragment_container, fragment).commit();
            } else {
                manager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
            }

        }
    }


}
