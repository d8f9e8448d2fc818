/*
 * An empty support-library Fragment with no views or behaviour of its own.
 */
package com.example.mostafa.tabirzkagaz1;

import android.support.v4.app.Fragment;

public class NavigationDrawerFragment extends Fragment {
}
