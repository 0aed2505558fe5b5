package net.cybelio.android.panel;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * Screens of the app: opening another screen or leaving one goes with a slide, forward for
 * fade_in and backward for fade_out.
 */
public class BaseActivity extends FragmentActivity {

    public enum Type {
        fade_in, fade_out
    }

    /**
     * The month the monthly revenue screen opens on, read from its extra "PARAMS_MONTH_TYPE".
     */
    public enum Month {
        thisMonth, lastMonth
    }

    /**
     * Plays the transition of the given type; with a class, opens that screen first. Going back
     * to a class (fade_out) returns to its instance in the task instead of stacking a new one.
     */
    public void startPageAni(Class<?> cls, Type type) {
        startPageAni(cls, type, null);
    }

    /**
     * As above; the title goes to the opened screen as extra "PARAMS_CLASS_TITLE".
     */
    public void startPageAni(Class<?> cls, Type type, String title) {
        if (cls != null) {
            Intent intent = new Intent(this, cls);
            if (title != null) {
                intent.putExtra("PARAMS_CLASS_TITLE", title);
            }
            if (type == Type.fade_out) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            startActivity(intent);
        }
        if (type == Type.fade_in) {
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }
}
