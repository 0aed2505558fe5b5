package net.cybelio.android.panel;

import androidx.fragment.app.ListFragment;

/**
 * Base of the list tabs (articles, comments).
 */
public class BaseListFragmnet extends ListFragment {
}
