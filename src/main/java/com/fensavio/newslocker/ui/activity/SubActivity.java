/*
 * Hosts a single fragment, chosen by an integer type, inside an empty root layout, and is launched
 * through the static start helpers that pack the type, the arguments and a cache flag into the
 * intent. onCreate and onNewIntent both pass the intent to handleIntent, which unpacks it and
 * calls showFragment. That method adds a fragment only when the container is empty, either reusing
 * one found by its tag or building one from the lazily created FragmentFactory. Back presses go to
 * the current BaseFragment first, then pop the back stack or finish. For its whole lifetime the
 * activity stays in UnlockManager.activityStack and on the message bus for EXIT and FRAGMENT_EXIT.
 */
package com.fensavio.newslocker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.manager.FacebookLoginManager;
import com.fensavio.newslocker.manager.UnlockManager;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.ui.fragments.BaseFragment;
import com.fensavio.newslocker.ui.fragments.FragmentFactory;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.Logger;

public class SubActivity extends FragmentActivity implements MessageListener {

    protected final String TAG = "FragmentActivity";
    /**
     * The one container every fragment is added to, and the id getCurrentFragment looks up.
     */
    private final int rootContainerId = R.id.root_container;
    private boolean initialized = false;

    protected RelativeLayout rootLayout;
    private FragmentFactory fragmentFactory;

    /**
     * Caching is off, so handleIntent takes the prepareFragment path and the factory builds a
     * fresh fragment.
     */
    public static void start(Context context, int fragmentType, Bundle args) {
        startWithCache(context, fragmentType, false, args);
    }

    public static void startWithCache(Context context, int fragmentType, boolean cache, Bundle args) {
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtra("fragment_type", fragmentType);

        // A null args is replaced so the cache flag always has a bundle to travel in, and every
        // launch made here carries "fragment_args".
        if (args == null) {
            args = new Bundle();
        }

        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        args.putBoolean("fragment_bundle_cache", cache);
        intent.putExtra("fragment_args", args);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if(AppConfig.statusBarTranslucent){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // On API 21 and up the translucent flags set above are cleared again and replaced by
        // layout flags and a fully transparent status bar color of 0, so the content still draws
        // under the status bar.
        if (Build.VERSION.SDK_INT >= 21 ) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
        }

        // Added here and removed in onDestroy; the two calls must stay paired.
        UnlockManager.activityStack.add(this);

        rootLayout = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.root_empty_layout, null);
        setContentView(rootLayout);

        // Paired with unregisterEvents in onDestroy so the bus holds no reference after
        // destruction.
        registerEvents();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent that arrives while the activity is finishing is ignored, so no fragment is
        // added to a closing activity.
        if (!isFinishing()) {
            handleIntent(intent);
        }
    }

    public void handleIntent(Intent intent) {

        if (intent != null) {
            // setIntent makes later getIntent calls return this newest intent.
            setIntent(intent);

            int fragmentType = intent.getIntExtra("fragment_type", 0);

            Bundle args = intent.getBundleExtra("fragment_args");
            boolean cacheAble = false;
            // The cache flag is read only from packed arguments, so an intent without
            // "fragment_args" is never treated as cacheable.
            if (args != null) {
                cacheAble = args.getBoolean("fragment_bundle_cache");
            } else {
                // no packed arguments: hand all intent extras to the fragment
                args = new Bundle();
                if (intent.getExtras() != null) {
                    args.putAll(intent.getExtras());
                }
            }
            Logger.verbose(TAG, String.format("push fragment %s, cache %s", fragmentType, cacheAble));
            showFragment(fragmentType, args, rootContainerId, cacheAble);
        }
    }

    /**
     * Created on first use, so showFragment, prepareFragment and onDestroy all share one instance
     * per activity.
     */
    public FragmentFactory getFragmentFactory() {
        if (fragmentFactory == null) {
            fragmentFactory = new FragmentFactory(this);
        }

        return fragmentFactory;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so a Facebook login started from a hosted fragment receives its result.
        FacebookLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        Logger.debug("SubActivity", "SubActivity# onActivityResult requestCode " + requestCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void registerEvents() {
        MessageBus.getInstance().subscribe(MessageType.EXIT, this);
        MessageBus.getInstance().subscribe(MessageType.FRAGMENT_EXIT, this);
    }

    protected void unregisterEvents() {
        MessageBus.getInstance().unsubscribe(MessageType.EXIT, this);
        MessageBus.getInstance().unsubscribe(MessageType.FRAGMENT_EXIT, this);
    }

    @Override
    protected void onDestroy() {

        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }

        unregisterEvents();
        UnlockManager.activityStack.remove(this);
        fragmentFactory.clearCache();
        super.onDestroy();
    }

    /**
     * Does nothing when the container already holds a fragment, so a second intent never stacks
     * another fragment on top. A cacheable request first looks for a fragment tagged with the type
     * as a string (type 5 gives tag "5") and asks the factory only if none exists. A non-cacheable
     * request clears the factory's instance first. The fragment is added under that tag and pushed
     * on the back stack under the same name.
     */
    protected void showFragment(int fragmentType, Bundle args, int containerId, boolean cacheAble) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        FragmentFactory factory = getFragmentFactory();
        Fragment currentFragment = getCurrentFragment();

        if (currentFragment == null) {
            Fragment fragment;

            if (cacheAble) {
                fragment = fm.findFragmentByTag(String.valueOf(fragmentType));
                if (fragment == null) {
                    fragment = factory.getFragment(fragmentType, cacheAble);
                }
            } else {
                prepareFragment(fragmentType);
                fragment = factory.getFragment(fragmentType, false);
            }

            // The container is empty here, so this test passes for any non-null fragment; a null
            // fragment from the factory skips the transaction entirely.
            if (fragment != fm.findFragmentById(containerId)) {
                if (fragment != null) {
                    if (args != null) {
                        fragment.setArguments(args);
                    }
                    ft.add(containerId, fragment, String.valueOf(fragmentType));
                    ft.show(fragment);
                    ft.addToBackStack(String.valueOf(fragmentType));
                }
                ft.commit();
            }
        }
    }

    /**
     * Drops the factory's stored instance for this type, so the next getFragment call builds a new
     * one.
     */
    public void prepareFragment(int fragmentType) {
        getFragmentFactory().removeFragment(fragmentType);
    }

    /**
     * A BaseFragment returning true from onBackPressed has consumed the press.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
            if (!((BaseFragment) fragment).onBackPressed()) {
                finishOrPop();
            }
        } else {
            finishOrPop();
        }
    }

    /**
     * With one back-stack entry or none, popping would leave the container empty, so the activity
     * finishes instead. For example, a count of 1 finishes, and a count of 2 pops back to the
     * first fragment. Exceptions from the default back handling are caught and printed.
     */
    private void finishOrPop() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(rootContainerId);
    }

    @Override
    public void onReceiveMessage(Message2 msg) {
        switch (msg.type) {
            case EXIT:
                Logger.info(TAG, "EXIT");
                finish();
                break;
            case FRAGMENT_EXIT:
                Logger.info(TAG, "FRAGMENT_EXIT");
                // only the activity whose hash code was sent reacts
                if (((Integer) msg.payload) == hashCode()) {
                    finishOrPop();
                }
                break;
            // registerEvents subscribes only EXIT and FRAGMENT_EXIT; these two cases just log.
            case FRAGMENT_SHOW:
                Logger.info(TAG, "FRAGMENT_SHOW");
                break;
            case FRAGMENT_EXIT_ANIM:
                Logger.info(TAG, "FRAGMENT_EXIT_ANIM");
                break;
        }
    }
}
