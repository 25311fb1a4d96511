/*
 * Drives a RippleEffect's frames from a background thread: about every 15 ms it posts the owner's
 * update to the host view's UI thread while the effect reports running, then posts one final step
 * that runs the finish action and drops the owner reference.
 */
package app.ripple;

public class RippleAnimationThread extends Thread {
    private RippleEffect owner;
    private boolean cancelled = false;
    private Runnable finishAction;

    public RippleAnimationThread(RippleEffect owner) {
        this.owner = owner;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public RippleAnimationThread setFinishAction(Runnable runnable) {
        this.finishAction = runnable;
        return this;
    }

    @Override
    public void run() {

        try {
            while (!this.cancelled && this.owner.isRunning()) {
                this.owner.getHostView().post(new Runnable() {
                    @Override
                    public void run() {
                        RippleAnimationThread.this.owner.update();
                    }
                });
                // A 15 ms sleep per frame gives roughly 66 update posts per second.
                Thread.sleep(15);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted after the loop, so it queues behind the last update already posted.
        this.owner.getHostView().post(new Runnable() {
            @Override
            public void run() {
                //no need for run finish action when stopped by the cancel method
                if (!RippleAnimationThread.this.cancelled && RippleAnimationThread.this.finishAction != null)
                    RippleAnimationThread.this.finishAction.run();

                RippleAnimationThread.this.owner = null;
            }
        });

    }
}
