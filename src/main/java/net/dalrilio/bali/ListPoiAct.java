/*
 * Shows the place list for one chosen category, menu, submenu and subsubmenu. startThisActivity
 * puts the four ids into the intent as string extras under the ARG_ keys. onCreate reads them back
 * under the same keys and hands them to ViewPagerObjectFragment.newInstance, then places that
 * fragment in R.id.container. The action bar shows a custom view and a back arrow in place of a
 * title.
 */
package net.dalrilio.bali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.balysv.materialmenu.MaterialMenuDrawable;

import net.dalrilio.bali.fragment.ViewPagerObjectFragment;

public class ListPoiAct extends BaseActivity {

    /**
     * These keys must match between startThisActivity and onCreate; an extra that was never put
     * reads back as null.
     */
    public static final String ARG_CATEGORY_ID = "ListPoiAct.CategoryID";
    public static final String ARG_MENU_ID = "ListPoiAct.MenuID";
    public static final String ARG_SUBMENU_ID = "ListPoiAct.SubMenuID";
    public static final String ARG_SUBSUBMENU_ID = "ListPoiAct.SubSubMenuID";
    Context ctx = this;

    /**
     * Any id may be null, and onCreate then passes null for it to the fragment.
     */
    public static void startThisActivity(Context ctx, String category_id,
                                         String menu_id, String submenu_id, String subsubmenu_id) {
        Intent intent = new Intent(ctx, ListPoiAct.class);
        intent.putExtra(ARG_CATEGORY_ID, category_id);
        intent.putExtra(ARG_MENU_ID, menu_id);
        intent.putExtra(ARG_SUBMENU_ID, submenu_id);
        intent.putExtra(ARG_SUBSUBMENU_ID, subsubmenu_id);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_all);
        setContentView(R.layout.activity_list_poi);
        // The arrow matches the up button enabled above, where MainActivity uses the burger state.
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);

        String category_id = getIntent().getStringExtra(ARG_CATEGORY_ID);
        String menu_id = getIntent().getStringExtra(ARG_MENU_ID);
        String submenu_id = getIntent().getStringExtra(ARG_SUBMENU_ID);
        String subsubmenu_id = getIntent().getStringExtra(ARG_SUBSUBMENU_ID);

        Fragment fragment = ViewPagerObjectFragment.newInstance(category_id, menu_id, submenu_id, subsubmenu_id);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This runs on every creation, including recreation after a configuration change, because
        // no savedInstanceState check guards it as in MainActivity; replace swaps out whatever
        // fragment the container already holds.
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
    }

    /**
     * This only defers to the default, which finishes the activity because no fragment here is
     * added to the back stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
