/*
 * Shows one body measurement's history in a two-page ViewPager tied to a TabLayout. The id,
 * measure type, title and starting tab come from the launching Intent. The values page is built
 * with the id and measure type, and the chart page with the id only. The adapter remembers the
 * chart fragment, so the values page can ask the activity through refreshGraphic to reload the
 * chart after a deletion.
 */
package com.obbetix.log.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.obbetix.log.R;

/**
 * One body measurement's history in two tabs: 0 its values, 1 its chart. "position" picks the
 * first tab shown.
 */
public class BodyHistoryActivity extends AppCompatActivity {

    /**
     * Set in instantiateItem; null until the chart page has been created or restored.
     */
    private BodyGraphicHistoryFragment graphicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_history);

        Intent intent = getIntent();
        // Missing extras fall back to 0.
        final int idBody = intent.getIntExtra("id_body", 0);
        final int measureType = intent.getIntExtra("measure_type", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(intent.getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return BodyHistoryFragment.newInstance(idBody, measureType);
                }
                return BodyGraphicHistoryFragment.newInstance(idBody);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Also the fragments the manager kept after a recreation
                Object fragment = super.instantiateItem(container, position);
                // Page 1 is the chart, as in getItem, so the cast holds.
                if (position == 1) {
                    graphicFragment = (BodyGraphicHistoryFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.body_tab_values : R.string.body_tab_graphic);
            }
        });
        // The page is chosen before setupWithViewPager, so the tabs start on it; ViewPager clamps
        // a value other than 0 or 1 into range.
        viewPager.setCurrentItem(intent.getIntExtra("position", 0));

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * A value was deleted on the values tab: the chart reloads.
     */
    public void refreshGraphic() {
        // The chart fragment can exist without a view while its page is off screen, so refresh is
        // called only on a live view.
        if (graphicFragment != null && graphicFragment.getView() != null) {
            graphicFragment.refresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
