package com.alvinix.cisme.antitheft.uilib.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's screen fragments.
 */
public abstract class BaseFragment extends Fragment {
}
