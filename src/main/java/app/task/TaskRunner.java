package app.task;

/**
 * Task runner interface
 */
public interface TaskRunner {

    /**
     * Executes a given Task
     * @param runnable The Task to be executed
     * @return The result of the runnable execution
     */
    <T> T runTask(Task<T> runnable);

    /**
     * Task-Executor interface
     * @param <T> The result-type of the Task execution
     */
    public interface Task<T>
    {
        /**
         * Runs the unit of work and returns its result to runTask's caller.
         */
        T execute();
    }
}
