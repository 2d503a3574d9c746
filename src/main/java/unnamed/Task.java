/*
 * A unit of repeated work run by TaskQueue, with a kind and a priority.
 */
package unnamed;

public interface Task {
    void run();

    boolean isDone();

    byte getKind();

    byte getPriority();
}
