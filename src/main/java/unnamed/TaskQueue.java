/*
 * Holds Tasks in insertion order in one shared instance; updateTasks runs them once per call and
 * drops those that report done.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue {
    private static TaskQueue instance;
    private Vector tasks = new Vector(5, 1);

    public static final TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    private Task taskAt(int index) {
        return (Task) this.tasks.elementAt(index);
    }

    public final void updateTasks() {
        // Only the first priority-1 task in the list runs per call; later priority-1 tasks wait
        // but are still removed if they are done. A removal steps i and size back so the next task
        // is not skipped.
        int started = 0;
        int size = this.tasks.size();
        for (int i = 0; i < size; i++) {
            Task task;
            if ((task = taskAt(i)).getPriority() == 1) {
                if (started == 0) {
                    started = 1;
                    task.run();
                }
            } else {
                task.run();
            }
            if (task.isDone()) {
                this.tasks.removeElementAt(i);
                i--;
                size--;
            }
        }
    }

    public final void removeFinished() {
        // Walks backwards so removals do not shift entries not yet visited; removes every
        // SpawnTask, whatever its state.
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            Task task;
            if ((task = taskAt(i)) instanceof SpawnTask) {
                this.tasks.removeElementAt(i);
            }
        }
    }

    public final void addTask(Task task) {
        this.tasks.addElement(task);
    }

    public final void clearTasks() {
        this.tasks.removeAllElements();
    }

    public final void removeByKind(byte kind) {
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            Task task;
            if ((task = taskAt(i)).getKind() == kind) {
                this.tasks.removeElementAt(i);
            }
        }
    }
}
