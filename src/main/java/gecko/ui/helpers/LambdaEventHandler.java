package gecko.ui.helpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Hands each posted event to the registered consumers, in the order of registration, on the
 * thread that posts it. A consumer may register or unregister others while an event is handed on.
 */
public class LambdaEventHandler<T> {

    private final List<Consumer<T>> consumers = new CopyOnWriteArrayList<>();

    public void register(Consumer<T> consumer) {
        consumers.add(consumer);
    }

    public void unregister(Consumer<T> consumer) {
        consumers.removeIf(c -> c == consumer);
    }

    public void post(T event) {
        for (Consumer<T> c : consumers) {
            c.accept(event);
        }
    }
}
