/*
 * Fragment base whose handleBackPressed simply forwards to consumeBackPress, which every subclass
 * must implement.
 */
package app.dialog;

import androidx.fragment.app.Fragment;

/**
 * A tab that may take the Back key: MainActivity asks it first, and Back is consumed when
 * handleBackPressed returns true.
 */
public abstract class BackHandlingFragment extends Fragment {

    public abstract boolean consumeBackPress();

    public boolean handleBackPressed() {
        return consumeBackPress();
    }
}
