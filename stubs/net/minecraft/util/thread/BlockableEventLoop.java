// Stand-in for the game's BlockableEventLoop: the main-thread task queue of the server and the client,
// run by the host on its tick.
package net.minecraft.util.thread;

import java.util.ArrayDeque;
import java.util.Queue;

public abstract class BlockableEventLoop {
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks queued so far; true when there were any. */
    public boolean runPendingTasks() {
        boolean ran = !tasks.isEmpty();
        for (int count = tasks.size(); count > 0; count--) {
            tasks.poll().run();
        }
        return ran;
    }
}
