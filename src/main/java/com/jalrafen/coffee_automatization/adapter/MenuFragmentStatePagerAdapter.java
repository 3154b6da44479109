/*
 * Supplies the menu pager with one MenuPageFragment per category. When there are more than three
 * categories, an extra categories page sits at position 0 and receives the whole list plus the
 * click listener. Positions map back to category indexes by subtracting one whenever that extra
 * page exists, and titles follow the same mapping.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.fragment.CategoriesPageFragment;
import com.jalrafen.coffee_automatization.fragment.MenuPageFragment;
import com.jalrafen.coffee_automatization.model.Category;

import java.util.List;

public class MenuFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private Context mContext;
    private List<Category> menu;
    private CategoryAdapter.OnItemClickListener extraCategoriesOnItemClickListener;



    public MenuFragmentStatePagerAdapter(FragmentManager fm, Context context, List<Category> menu, CategoryAdapter.OnItemClickListener extraCategoriesOnItemClickListener){
        super(fm);
        mContext = context;
        this.menu = menu;
        this.extraCategoriesOnItemClickListener = extraCategoriesOnItemClickListener;
    }

    public boolean hasExtraCategoryFragment(){
        // Four or more categories turn on the leading categories page.
        return menu.size() > 3;
    }




    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

    }

    @Override
    public int getCount() {
        // With 5 categories there are 6 pages; with 3 there are exactly 3.
        return menu.size() + (hasExtraCategoryFragment() ? 1 : 0);
    }

    @Override
    public Fragment getItem(int position) {
        // With the extra page, position 2 shows menu.get(1); without it, position 2 shows
        // menu.get(2).
        return hasExtraCategoryFragment() && position == 0 ? CategoriesPageFragment.newInstance(menu, extraCategoriesOnItemClickListener):MenuPageFragment.newInstance(menu.get(position - (hasExtraCategoryFragment() ? 1 : 0)));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return hasExtraCategoryFragment() && position == 0 ? "КАТЕГОРИИ":menu.get(position - (hasExtraCategoryFragment() ? 1 : 0)).getInfo().getTitle();
    }
}
