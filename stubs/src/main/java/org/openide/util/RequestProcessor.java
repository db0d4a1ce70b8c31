// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.util;

import java.util.LinkedList;

/** Runs posted requests one after another on a background thread. */
public class RequestProcessor {
    private static final LinkedList queue = new LinkedList();
    private static Thread thread;

    private RequestProcessor() {
    }

    /** Posts the runnable; it runs soon on the background thread. */
    public static Task postRequest(Runnable run) {
        Task t = new Task(run);
        synchronized (queue) {
            queue.addLast(t);
            if (thread == null) {
                thread = new Thread(RequestProcessor::loop, "RequestProcessor"); // NOI18N
                thread.setDaemon(true);
                thread.start();
            }
            queue.notifyAll();
        }
        return t;
    }

    private static void loop() {
        while (true) {
            Task t;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                t = (Task) queue.removeFirst();
            }
            t.run();
        }
    }

    /** A posted request. */
    public static final class Task implements Runnable {
        private final Runnable run;
        private boolean started;
        private boolean finished;

        Task(Runnable run) {
            this.run = run;
        }

        public void run() {
            synchronized (this) {
                if (started) {
                    return;
                }
                started = true;
            }
            try {
                run.run();
            } catch (RuntimeException e) {
                org.openide.ErrorManager.getDefault().notify(e);
            } finally {
                synchronized (this) {
                    finished = true;
                    notifyAll();
                }
            }
        }

        public synchronized boolean isFinished() {
            return finished;
        }

        /** Waits for the task; a task not yet started is run at once in the calling thread. */
        public void waitFinished() {
            run();
            synchronized (this) {
                while (!finished) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
