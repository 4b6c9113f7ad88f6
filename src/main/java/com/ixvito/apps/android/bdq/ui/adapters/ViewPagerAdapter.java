/*
 * Supplies the pages of the quotes screen, one per entry in the given tab title array. Position 0
 * is a quote browser that receives the stored quote offset as the "quoteOffset" argument. Every
 * other position is a favourites list. Titles and the page count come straight from the same
 * array.
 */
package com.ixvito.apps.android.bdq.ui.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixvito.apps.android.bdq.ui.fragments.FavoriteQuotesFragment;
import com.ixvito.apps.android.bdq.ui.fragments.ViewQuotesFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence[] tabs;
    private int quoteOffset;

    public ViewPagerAdapter(FragmentManager fm, CharSequence[] tabs) {
        super(fm);
        this.tabs = tabs;
    }

    /**
     * Read only when the first page is created, so it has to be set before the pager requests that
     * page.
     */
    public void setQuoteOffset(int quoteOffset){
        this.quoteOffset = quoteOffset;
    }

    @Override
    public Fragment getItem(int position) {
        ViewQuotesFragment viewQuotesFragment;
        if(position == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("quoteOffset", quoteOffset);
            viewQuotesFragment = new ViewQuotesFragment();
            viewQuotesFragment.setArguments(bundle);
            return viewQuotesFragment;
        } else {
            FavoriteQuotesFragment favoriteQuotesFragment = new FavoriteQuotesFragment();
            return favoriteQuotesFragment;
        }
    }

    @Override
    public int getCount() {
        // The page count follows the title array; every position from 1 up gets a favourites page.
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

}
