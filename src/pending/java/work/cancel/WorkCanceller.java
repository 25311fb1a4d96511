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

/**
 * Runnable that performs one cancellation and reports it through the returned Operation. Any
 * Throwable becomes a FAILURE state, so run never throws.
 */
public abstract class WorkCanceller implements Runnable {
    private final OperationImpl operationResult = new OperationImpl();

    public static WorkCanceller cancelWorkById(final UUID id, final WorkManagerImpl processor) {
        return new WorkCanceller() {
            @Override
            void performCancel() {
                RoomDatabase workDatabase = processor.q();
                // All state changes for this id commit together or not at all. Rescheduling runs
                // only after the transaction has ended.
                workDatabase.beginTransaction();
                try {
                    cancelWork(processor, id.toString());
                    workDatabase.setTransactionSuccessful();
                } finally {
                    workDatabase.endTransaction();
                }
                scheduleEligibleWork(processor);
            }
        };
    }

    public static WorkCanceller cancelAllByName(final String tag, final WorkManagerImpl processor, final boolean allowRetryScheduling) {
        return new WorkCanceller() {
            @Override
            void performCancel() {
                WorkDatabase workDatabase = processor.q();
                workDatabase.beginTransaction();
                try {
                    // The tag parameter is looked up as a name here. Rescheduling afterwards
                    // depends on allowRetryScheduling.
                    List<String> workSpecIds = workDatabase.workSpecDao().l(tag);
                    for (String workSpecId : workSpecIds) {
                        cancelWork(processor, workSpecId);
                    }
                    workDatabase.setTransactionSuccessful();
                } finally {
                    workDatabase.endTransaction();
                }
                if (allowRetryScheduling) {
                    scheduleEligibleWork(processor);
                }
            }
        };
    }

    public static WorkCanceller cancelAllByTag(final String tag, final WorkManagerImpl processor) {
        return new WorkCanceller() {
            @Override
            void performCancel() {
                WorkDatabase workDatabase = processor.q();
                workDatabase.beginTransaction();
                try {
                    List<String> workSpecIds =
                            workDatabase.workSpecDao().p(tag);
                    for (String workSpecId : workSpecIds) {
                        cancelWork(processor, workSpecId);
                    }
                    workDatabase.setTransactionSuccessful();
                } finally {
                    workDatabase.endTransaction();
                }
                scheduleEligibleWork(processor);
            }
        };
    }

    private void cancelRecursively(WorkDatabase workDatabase, String workSpecId) {
        WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        DependencyDao dependencyDao = workDatabase.dependencyDao();

        // Breadth-first walk over dependents. An id reachable by several paths is visited once per
        // path.
        LinkedList<String> idsToProcess = new LinkedList<>();
        idsToProcess.add(workSpecId);
        while (!idsToProcess.isEmpty()) {
            String id = idsToProcess.remove();

            WorkInfo.State state = workSpecDao.m(id);
            // Finished work keeps its final state, but its dependents are still queued and
            // cancelled.
            if (state != WorkInfo.State.SUCCEEDED && state != WorkInfo.State.FAILED) {
                workSpecDao.c(WorkInfo.State.CANCELLED, id);
            }

            idsToProcess.addAll(dependencyDao.a(id));
        }
    }

    void cancelWork(WorkManagerImpl processor, String workSpecId) {
        WorkDatabase workDatabase = processor.q();
        // Stored state is changed before the processor and each scheduler get the id.
        cancelRecursively(workDatabase, workSpecId);
        processor.o().l(workSpecId);
        for (Scheduler scheduler : processor.p()) {
            scheduler.d(workSpecId);
        }
    }

    public Operation getOperation() {
        return operationResult;
    }

    void scheduleEligibleWork(WorkManagerImpl processor) {
        Schedulers.b(
                processor.k(),
                processor.q(),
                processor.p());
    }

    @Override
    public void run() {
        try {
            performCancel();
            // Success is set only when performCancel returns normally.
            operationResult.a(Operation.SUCCESS);
        } catch (Throwable throwable) {
            operationResult.a(new Operation.State.FAILURE(throwable));
        }
    }

    abstract void performCancel();
}
