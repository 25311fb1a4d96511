package app.task;

/**
 * Task runner interface
 */
public interface TaskRunner {

    /**
     * Executes a given Task2
     * @param runnable The Task2 to be executed
     * @return The result of the runnable execution
     */
    <T> T runTask(Task2<T> runnable);

    /**
     * Task2-Executor interface
     * @param <T> The result-type of the Task2 execution
     */
    public interface Task2<T>
    {
        /**
         * Runs the unit of work and returns its result to runTask's caller.
         */
        T execute();
    }
}
