package com.fensavio.newslocker.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

/**
 * Builds the page SubActivity shows for a page type (0x10 * group + n): 17 article, 18 topic,
 * 19 album, 33 wallpapers, 49 category editing, 65 web page. Pages asked for with the cache flag
 * are kept per type until removeFragment or clearCache.
 */
public class FragmentFactory {

    private final FragmentActivity activity;
    /**
     * One cached page per type at most, keyed by the page type.
     */
    private final SparseArray<Fragment> cachedFragments = new SparseArray<Fragment>();

    public FragmentFactory(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the cached page of this type when cache is set and one exists, else a new one;
     * null for an unknown type.
     */
    public Fragment getFragment(int type, boolean cache) {
        // Without the cache flag a cached page is neither returned nor replaced.
        Fragment fragment = cache ? cachedFragments.get(type) : null;
        if (fragment == null) {
            fragment = createFragment(type);
            // Only new pages get their type; a cached one already has it.
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setPageType(type);
            }
            // Unknown types give null, and null is never cached.
            if (cache && fragment != null) {
                cachedFragments.put(type, fragment);
            }
        }
        return fragment;
    }

    private Fragment createFragment(int type) {
        // Types are 0x10 * group + n: 49 is 0x31, group 3, page 1; 65 is 0x41, group 4, page 1.
        switch (type) {
            case 17:
                return new NewsDetailFragment();
            case 18:
                return new NewsTopicFragment();
            case 19:
                return new AlbumDetailFragment();
            case 33:
                return new WallpaperMainFragment();
            case 49:
                return new ClassfyEditFragment();
            case 65:
                return new WebViewFragment();
            default:
                return null;
        }
    }

    public void removeFragment(int type) {
        // Removing a type that is not cached does nothing.
        cachedFragments.remove(type);
    }

    public void clearCache() {
        cachedFragments.clear();
    }
}
