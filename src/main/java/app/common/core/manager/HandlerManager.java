package app.common.core.manager;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the handlers that the activities register, shared through instance.
 */
public class HandlerManager {
    /**
     * Not assigned in this class; it must be set before anything uses handlers.
     */
    public static HandlerManager instance;

    public List<Handler> handlers = new ArrayList<>();

    /**
     * Appends with no duplicate check, so adding a handler twice stores it twice.
     */
    public void addHandler(Handler handler) {
        handlers.add(handler);
    }
}
