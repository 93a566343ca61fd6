/*
 * Hosts the home screen with a left navigation drawer whose burger icon turns toward an arrow as
 * the drawer slides. The home button opens or closes the drawer. displayView picks the content
 * from its flags: a random view shows ViewPagerObjectFragment in the container, a category with
 * isSubMenu shows ListSubMenuFragment, and a plain category opens ListPoiAct instead. The activity
 * also offers a logout dialog that clears the stored login and the Facebook session. It trims the
 * AQuery cache when it is destroyed as the root of its task.
 */
package net.dalrilio.bali;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.facebook.Session;

import id.welmevio.ulinapi.utils.Utils;

import net.dalrilio.bali.fragment.ListSubMenuFragment;
import net.dalrilio.bali.fragment.ViewPagerObjectFragment;

public class MainActivity extends BaseActivity {
    Context ctx = this;
    DrawerLayout drawerLayout;
    View leftDrawer;
    FragmentManager fragmentManager;
    /**
     * This keeps the last fragment displayView chose, so a call whose flags build no new fragment
     * commits the previous one again.
     */
    Fragment fragment;
    private boolean mCanQuit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_all);
        setContentView(R.layout.activity_main);
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.BURGER);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = findViewById(R.id.left_drawer);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View v, float offset) {
                // The drawer gives an offset from 0 when closed to 1 when open, and this moves the
                // icon along the burger-to-arrow animation by the same amount.
                materialMenuIcon.setTransformationOffset(
                        MaterialMenuDrawable.AnimationState.BURGER_ARROW, offset);
            }

            @Override
            public void onDrawerStateChanged(int state) {

            }

            @Override
            public void onDrawerClosed(View v) {
                // The options menu is rebuilt whenever the drawer finishes opening or closing.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View v) {
                supportInvalidateOptionsMenu();
            }
        });

        // This runs only on first creation; after a recreation the fragment manager restores the
        // container's fragment, and adding a new one would replace it.
        if (savedInstanceState == null) {
            displayView(null, false, true, null, null, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        MenuItem menuSettings = menu.findItem(R.id.action_settings);
        menuSettings.setIcon(R.drawable.ic_bell);
        // The settings item is given an icon but kept hidden.
        menuSettings.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;
        switch (id) {
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(leftDrawer)) {
                    drawerLayout.closeDrawer(leftDrawer);
                } else {
                    drawerLayout.openDrawer(leftDrawer);
                }
                handled = true;
                break;
        }
        // Items not handled here, meaning any item but home, go to the default handling.
        return (!handled) ? super.onOptionsItemSelected(item) : true;
    }

    /**
     * Example: displayView(null, false, true, null, null, null) shows the random
     * ViewPagerObjectFragment. displayView("5", true, false, ...) shows the submenu list for
     * category 5. displayView("5", false, false, m, s, ss) starts ListPoiAct with all four ids.
     * Other flag combinations build no new fragment.
     */
    public void displayView(String category_id, boolean isSubMenu, boolean isRandom,
                            String menu_id, String submenu_id, String subsubmenu_id) {
        if (category_id == null && isSubMenu == false && isRandom == true) {
            fragment = ViewPagerObjectFragment.newInstance();
        }
        if (category_id != null && isSubMenu == true && isRandom == false) {
            fragment = ListSubMenuFragment.newInstance(category_id);
        }
        // This branch leaves the container and the drawer unchanged; only the fragment branch
        // below closes the drawer.
        if (category_id != null && isSubMenu == false && isRandom == false) {
            ListPoiAct.startThisActivity(this, category_id, menu_id, submenu_id, subsubmenu_id);
        } else {
            if (fragment != null) {
                fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // The transaction is not added to the back stack, so each call replaces the
                // previous content for good.
                fragmentTransaction.commit();
            }
            if (drawerLayout.isDrawerOpen(leftDrawer)) {
                drawerLayout.closeDrawers();
            }
        }
    }

    public static void startThisActivity(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the task root trims the cache; AQuery cleans it in the background once it passes
        // 6,000,000 bytes, bringing it down to 2,000,000 bytes.
        if (isTaskRoot()) {
            long triggerSize = 6 * 1000 * 1000;
            long targetSize = 2 * 1000 * 1000;
            AQUtility.cleanCacheAsync(this, triggerSize, targetSize);
        }
    }

    public void showDialogLogout() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Log out now ?");
        alertDialogBuilder.setCancelable(true);
        // setCancelable(false) here overrides the true set just above, so only the two buttons can
        // close the dialog.
        alertDialogBuilder.setCancelable(false).setPositiveButton("Log out", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Utils.logout(MainActivity.this);
                // A new Session is made when none is active, so the isClosed check never runs on
                // null; closing one clears its stored Facebook token.
                Session session = Session.getActiveSession();
                if (session == null) {
                    session = new Session(ctx);
                }
                if (!session.isClosed()) {
                    session.closeAndClearTokenInformation();
                }
                // LoginActivity opens with CLEAR_TOP and this activity finishes, so back cannot
                // return to the logged-out home screen.
                LoginActivity.startThisActivity(MainActivity.this);
                MainActivity.this.finish();
                dialog.cancel();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void onBackPressed() {
        // With exactly one back stack entry the activity finishes instead of popping it; otherwise
        // the default back handling runs.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1)
            finish();
        else
            super.onBackPressed();
    }

}
