/*
 * Cancels WorkManager work by id, unique name or tag. Each factory returns an anonymous subclass
 * whose performCancel, inside one database transaction, marks each target and its dependents
 * cancelled, stops it in the processor and asks every scheduler to drop it, then asks for eligible
 * work to be scheduled. run wraps performCancel and records SUCCESS or FAILURE on the Operation
 * from getOperation, so callers see the outcome there rather than as an exception.
 */
package work.cancel;

import androidx.room.RoomDatabase;
import androidx.work.Operation;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import androidx.work.impl.OperationImpl;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.DependencyDao;
import androidx.work.impl.model.WorkSpecDao;

public abstract class WorkCanceller implements Runnable {
    /**
     * Gets its state only from run.
     */
    private final OperationImpl operationResult = new OperationImpl();

    public static WorkCanceller cancelWorkById(final UUID id, final WorkManagerImpl workManagerImpl) {
        return new WorkCanceller() {
            @Override
            void performCancel() {
                RoomDatabase workDatabase = workManagerImpl.getWorkDatabase();
                workDatabase.beginTransaction();
                try {
                    cancelWork(workManagerImpl, id.toString());
                    // Reached only if cancelWork returns normally; otherwise endTransaction in the
                    // finally block ends the transaction without it being marked successful, and
                    // the exception makes run record FAILURE.
                    workDatabase.setTransactionSuccessful();
                } finally {
                    workDatabase.endTransaction();
                }
                // Runs after the transaction ends, so schedulers read the committed states.
                scheduleEligibleWork(workManagerImpl);
            }
        };
    }

    public static WorkCanceller cancelAllByName(final String name, final WorkManagerImpl workManagerImpl, final boolean allowRetryScheduling) {
        return new WorkCanceller() {
            @Override
            void performCancel() {
                WorkDatabase workDatabase = workManagerImpl.getWorkDatabase();
                workDatabase.beginTransaction();
                try {
                    // Rescheduling afterwards depends on allowRetryScheduling.
                    List<String> workSpecIds = workDatabase.workSpecDao().getUnfinishedWorkWithName(name);
                    // An empty list cancels nothing but still commits the transaction.
                    for (String workSpecId : workSpecIds) {
                        cancelWork(workManagerImpl, workSpecId);
                    }
                    workDatabase.setTransactionSuccessful();
                } finally {
                    workDatabase.endTransaction();
                }
                if (allowRetryScheduling) {
                    scheduleEligibleWork(workManagerImpl);
                }
            }
        };
    }

    /**
     * Same as cancelAllByName, except rescheduling always follows.
     */
    public static WorkCanceller cancelAllByTag(final String tag, final WorkManagerImpl workManagerImpl) {
        return new WorkCanceller() {
            @Override
            void performCancel() {
                WorkDatabase workDatabase = workManagerImpl.getWorkDatabase();
                workDatabase.beginTransaction();
                try {
                    List<String> workSpecIds =
                            workDatabase.workSpecDao().getUnfinishedWorkWithTag(tag);
                    for (String workSpecId : workSpecIds) {
                        cancelWork(workManagerImpl, workSpecId);
                    }
                    workDatabase.setTransactionSuccessful();
                } finally {
                    workDatabase.endTransaction();
                }
                scheduleEligibleWork(workManagerImpl);
            }
        };
    }

    /**
     * Walks dependents breadth-first from the given id, so with A → B, C and B → D the order is A,
     * B, C, D. SUCCEEDED and FAILED work keeps its state while every other state becomes
     * CANCELLED, and dependents are visited in all cases. No visited set is kept, so an id reached
     * by two paths is processed twice.
     */
    private void cancelRecursively(WorkDatabase workDatabase, String workSpecId) {
        WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        DependencyDao dependencyDao = workDatabase.dependencyDao();

        LinkedList<String> idsToProcess = new LinkedList<>();
        idsToProcess.add(workSpecId);
        while (!idsToProcess.isEmpty()) {
            String id = idsToProcess.remove();

            WorkInfo.State state = workSpecDao.getState(id);
            if (state != WorkInfo.State.SUCCEEDED && state != WorkInfo.State.FAILED) {
                workSpecDao.setState(WorkInfo.State.CANCELLED, id);
            }

            idsToProcess.addAll(dependencyDao.getDependentWorkIds(id));
        }
    }

    /**
     * Updates the database first, then stops the work in the processor, then removes it from each
     * scheduler.
     */
    void cancelWork(WorkManagerImpl workManagerImpl, String workSpecId) {
        WorkDatabase workDatabase = workManagerImpl.getWorkDatabase();
        cancelRecursively(workDatabase, workSpecId);
        workManagerImpl.getProcessor().stopAndCancelWork(workSpecId);
        for (Scheduler scheduler : workManagerImpl.getSchedulers()) {
            scheduler.cancel(workSpecId);
        }
    }

    public Operation getOperation() {
        return operationResult;
    }

    void scheduleEligibleWork(WorkManagerImpl workManagerImpl) {
        Schedulers.schedule(
                workManagerImpl.getConfiguration(),
                workManagerImpl.getWorkDatabase(),
                workManagerImpl.getSchedulers());
    }

    @Override
    public void run() {
        try {
            performCancel();
            operationResult.setState(Operation.SUCCESS);
        } catch (Throwable throwable) {
            // Catching Throwable also turns Errors into a FAILURE state, and nothing is rethrown.
            operationResult.setState(new Operation.State.FAILURE(throwable));
        }
    }

    /**
     * Each factory's subclass supplies this, and run calls it once.
     */
    abstract void performCancel();
}
