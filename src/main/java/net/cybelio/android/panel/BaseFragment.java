package net.cybelio.android.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments, with a loading state: the layout "loading" (progress bar, status
 * message, reload text). A fragment whose layout includes it shows that copy; before its view
 * exists, or without one, the copy that addLoading lays over the activity's content is used.
 */
public class BaseFragment extends Fragment {

    private View loadingView;

    /**
     * Adds the loading view over the activity's content, hidden until showLoading. May be called
     * before this fragment has a view.
     */
    public void addLoading() {
        if (loadingView != null) {
            return;
        }
        ViewGroup content = (ViewGroup) requireActivity().findViewById(android.R.id.content);
        loadingView = getLayoutInflater().inflate(R.layout.loading, content, false);
        loadingView.setVisibility(View.GONE);
        content.addView(loadingView);
    }

    public void showLoading() {
        View area = showLoadingArea();
        if (area == null) {
            return;
        }
        area.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        area.findViewById(R.id.textReload).setVisibility(View.GONE);
        ((TextView) area.findViewById(R.id.login_status_message)).setText(R.string.loading_message);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        View own = getView() == null ? null : getView().findViewById(R.id.loading_progress);
        if (own != null) {
            own.setVisibility(View.GONE);
        }
    }

    /**
     * The loading area stops its progress and offers to reload.
     */
    public void showReloadText() {
        View area = showLoadingArea();
        if (area == null) {
            return;
        }
        area.findViewById(R.id.progressBar).setVisibility(View.GONE);
        area.findViewById(R.id.textReload).setVisibility(View.VISIBLE);
    }

    /**
     * As showReloadText, saying that the data could not be read.
     */
    public void showTimeout() {
        View area = showLoadingArea();
        if (area == null) {
            return;
        }
        showReloadText();
        ((TextView) area.findViewById(R.id.login_status_message)).setText(R.string.loading_timeout);
    }

    /**
     * Shows and returns this fragment's view when its layout includes "loading", else the view
     * added by addLoading; null if there is neither.
     */
    private View showLoadingArea() {
        View area = getView();
        if (area == null || area.findViewById(R.id.loading_progress) == null) {
            area = loadingView;
        }
        if (area == null) {
            return null;
        }
        if (area == loadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }
        area.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
        return area;
    }
}
