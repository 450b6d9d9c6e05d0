package com.obbetix.log.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.obbetix.log.R;

/**
 * The start screen: a navigation drawer whose items show the app's screens. The "position" extra
 * selects the item: 0 the workout list, 7 the premium screen.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        if (savedInstanceState == null) {
            showItem(getIntent());
        }
    }

    /**
     * Opened again with FLAG_ACTIVITY_CLEAR_TOP (a notification, a created workout, learn more).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showItem(intent);
    }

    private void showItem(Intent intent) {
        // From a notification ("type" = "notification") no position is given, so the workout list shows.
        int position = intent.getIntExtra("position", 0);
        MenuItem item = navigationView.getMenu().getItem(position);
        onNavigationItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment = null;

        switch (item.getItemId()) {
            case R.id.nav_workouts:
                fragment = new WorkoutHistoryFragment();
                break;
            case R.id.nav_templates:
                fragment = new WorkoutTemplatesFragment();
                break;
            case R.id.nav_exercises:
                fragment = new ExercisesFragment();
                break;
            case R.id.nav_body:
                fragment = new BodyListFragment();
                break;
            case R.id.nav_calendar:
                startActivity(new Intent(this, CalendarActivity.class));
                break;
            case R.id.nav_achievements:
                fragment = new AchievementsFragment();
                break;
            case R.id.nav_statistics:
                fragment = new AllExercisesHistoryGraphicFragment();
                break;
            case R.id.nav_premium:
                fragment = new PremiumFragment();
                break;
            case R.id.nav_calculator:
                startActivity(new Intent(this, CalculatorWeightActivity.class));
                break;
        }

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            item.setChecked(true);
            toolbar.setTitle(item.getTitle());
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
