/*
 * Shows three page fragments in a ViewPager with matching tabs, opening on the position given to
 * newInstance. onCreateView inflates the layout, attaches the adapter and selects the start page.
 * It then links the TabLayout to the pager in a posted Runnable. The adapter builds each page
 * fragment by position and takes its titles from string resources of the enclosing fragment.
 */
package br.com.tortevio.racco.modules.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.main.dealer.open.OpenFragment;
import br.com.tortevio.racco.modules.main.dealer.payment.PaymentFragment;
import br.com.tortevio.racco.modules.main.dealer.saler_order.SalerOrderFragment;

import nucleus.view.NucleusSupportFragment;

public class TabFragment extends Fragment {

    /**
     * Page count the adapter reports; getItem and getPageTitle handle exactly positions 0 to 2,
     * which matches the value 3.
     */
    public static int int_items = 3;
    /**
     * Static, so these views are shared by every TabFragment instance and are replaced each time
     * onCreateView runs.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;

    /**
     * Creates the fragment opening on the given tab position.
     */
    static TabFragment newInstance(int tabPosition) {

        TabFragment f = new TabFragment();
        // Supply the tab position as an argument.
        Bundle args = new Bundle();
        // Stored boxed with putSerializable; onCreateView reads it back with getInt, which works
        // because the stored value is an Integer.
        args.putSerializable("tabPosition", tabPosition);
        f.setArguments(args);

        return f;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Racco Shop");

        View view = inflater.inflate(R.layout.tab_layout, null);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        viewPager.setAdapter(new TabFragment.MyAdapter(getChildFragmentManager()));
        // With no arguments the pager opens on page 0; newInstance(2) opens it on the third page.
        viewPager.setCurrentItem(getArguments() == null ? 0 : getArguments().getInt("tabPosition"));

        // Posting queues setupWithViewPager on the UI thread to run after this view is returned;
        // it builds the tabs from the adapter's count and page titles.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        return view;
    }

    /**
     * An inner class rather than a static one, so getPageTitle can call the enclosing fragment's
     * isAdded and getString.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {

            super(fm);
        }

        /**
         * Return fragment with respect to Position .
         */

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls this only when the child FragmentManager holds no
            // fragment for the position yet; a position outside 0 to 2 leaves f null.
            NucleusSupportFragment f = null;

            switch (position) {

                case 0:

                    f = new OpenFragment();
                    break;

                case 1:

                    f = new SalerOrderFragment();
                    break;

                case 2:

                    f = new PaymentFragment();
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {

            return int_items;
        }

        /**
         * This method returns the title of the tab according to the position.
         */

        @Override
        public CharSequence getPageTitle(int position) {

            // getString needs the fragment attached to a context; when it is not attached, no
            // title is returned.
            if (isAdded()) {

                switch (position) {

                    case 0:

                        return getString(R.string.open);

                    case 1:

                        return getString(R.string.pedido);

                    case 2:

                        return getString(R.string.payment);
                }
            }

            return null;
        }
    }
}
