/*
 * Delivers events on a single executor task at a time. The executorRunning flag, changed under the
 * lock, makes sure that at most one run loop is submitted until it ends. That loop drains the
 * queue in order and exits once the queue stays empty.
 */
package eventbus;

import java.util.logging.Level;

/**
 * Posts events in background.
 */
final class BackgroundPoster implements Runnable, Poster {

    private final PendingPostQueue queue;
    private final EventBus eventBus;

    private volatile boolean executorRunning;

    BackgroundPoster(EventBus eventBus) {
        this.eventBus = eventBus;
        queue = new PendingPostQueue();
    }

    @Override
    public void enqueue(Subscription subscription, Object event) {
        PendingPost pendingPost = PendingPost.obtainPendingPost(subscription, event);
        // Adding the post and checking the flag under one lock pairs with the locked re-check in
        // run, so a post added as the loop exits still starts a new run.
        synchronized (this) {
            queue.enqueue(pendingPost);
            if (!executorRunning) {
                executorRunning = true;
                eventBus.getExecutorService().execute(this);
            }
        }
    }

    @Override
    public void run() {
        try {
            try {
                while (true) {
                    // The timed poll keeps the runner waiting for new posts for a while before it
                    // stops, which saves submitting a new task for each event.
                    PendingPost pendingPost = queue.poll(1000);
                    if (pendingPost == null) {
                        // The flag is cleared only while holding the same lock enqueue uses, so no
                        // post can slip in unseen.
                        synchronized (this) {
                            // Check again, this time in synchronized
                            pendingPost = queue.poll();
                            if (pendingPost == null) {
                                executorRunning = false;
                                return;
                            }
                        }
                    }
                    eventBus.invokeSubscriber(pendingPost);
                }
            } catch (InterruptedException e) {
                eventBus.getLogger().log(Level.WARNING, Thread.currentThread().getName() + " was interruppted", e);
            }
        } finally {
            // Clearing the flag on interrupt or on a subscriber exception lets the next enqueue
            // start a fresh runner.
            executorRunning = false;
        }
    }
}
