/*
 * A fragment base holding an optional BaseFragmentListener through which subclasses can report an
 * animation id; the listener stays null until setListener is called.
 */
package net.dalrilio.bali.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    BaseFragmentListener listener;
    public interface BaseFragmentListener {
        void onAnimationView(BaseFragment fragment, int animationId);
    }

    public void setListener(BaseFragmentListener listener) {
        this.listener = listener;
    }

    public BaseFragmentListener getListener() {
        return listener;
    }
}
