package net.dalrilio.bali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.balysv.materialmenu.MaterialMenuDrawable;

/**
 * Profile screen: the action bar with an up arrow over ProfileFragment, which the layout declares.
 * The fragment swaps its tabs into R.id.container through this activity's fragment manager, and
 * starts UpdateProfileActivity itself; onActivityResult is not overridden here, so FragmentActivity
 * hands that result on to the fragment with its own request code.
 */
public class ProfileActivity extends BaseActivity {

    Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle("Profile");
    }

    /**
     * Opens the logged-in user's profile; it needs no extras.
     */
    public static void startThisActivity(Context ctx) {
        Intent intent = new Intent(ctx, ProfileActivity.class);
        ctx.startActivity(intent);
    }
}
