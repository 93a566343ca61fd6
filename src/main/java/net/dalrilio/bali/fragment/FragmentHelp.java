package net.dalrilio.bali.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.dalrilio.bali.R;

/**
 * One page of the introduction in HelpActivity: a picture and a line of text for the page index
 * (0, 1 or 2) given to create.
 */
public class FragmentHelp extends Fragment {

    private static final String ARG_PAGE = "page";

    private static final int[] IMAGES = {R.drawable.help_1, R.drawable.help_2, R.drawable.help_3};
    private static final int[] TEXTS = {R.string.help_page_1, R.string.help_page_2, R.string.help_page_3};

    /**
     * The page index goes into the arguments, so a page rebuilt by the pager's saved state shows
     * the same content.
     */
    public static FragmentHelp create(int page) {
        FragmentHelp fragment = new FragmentHelp();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);
        int page = getArguments().getInt(ARG_PAGE);

        ImageView ivHelp = (ImageView) v.findViewById(R.id.ivHelp);
        TextView tvHelp = (TextView) v.findViewById(R.id.tvHelp);
        ivHelp.setImageResource(IMAGES[page]);
        tvHelp.setText(TEXTS[page]);

        return v;
    }
}
