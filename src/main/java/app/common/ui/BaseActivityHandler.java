package app.common.ui;

import android.os.Handler;

import com.rendara.airworkcallno.BaseActivity;

/**
 * The handler that a BaseActivity makes for itself and registers with the HandlerManager.
 */
public class BaseActivityHandler extends Handler {
    public BaseActivity activity;

    public BaseActivityHandler(BaseActivity activity) {
        // Binds to the constructing thread's looper; a thread without one throws.
        super();
        this.activity = activity;
    }
}
