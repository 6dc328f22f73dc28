package com.quatelin.mdcclient.lib.tasks;

import static org.junit.Assert.assertFalse;

import java.util.concurrent.FutureTask;

import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The "Updating Manifest" wait that records arriving close together start, each run on a thread of its own. */
@RunWith(SandboxRunner.class)
public class ManifestUpdateTaskTest {

    @Test
    public void twoOverlappingRunsTakeTheirDialogDownAndLeaveTheMainThreadFree() throws Exception {
        StartFixture.start();
        ManifestUpdateTask task = StartFixture.onEventThread(ManifestUpdateTask::new);
        FutureTask<Void> first = new FutureTask<>(task, null), second = new FutureTask<>(task, null);
        // a main thread that waits for ever cannot fail the test: report it and end the process
        Thread main = Thread.currentThread(), watch = new Thread(() -> {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                return;
            }
            StringBuilder stack = new StringBuilder("the main thread never returns:");
            for (StackTraceElement e : main.getStackTrace())
                stack.append("\n\tat ").append(e);
            System.err.println(stack);
            try {
                Thread.sleep(2000); // the report reaches the build's output
            } catch (InterruptedException e) {
            }
            Runtime.getRuntime().halt(1);
        });
        watch.setDaemon(true);
        watch.start();
        new Thread(first).start();
        new Thread(second).start();
        StartFixture.waitFor("both runs", () -> first.isDone() && second.isDone());
        StartFixture.onEventThread(() -> null);
        watch.interrupt();
        assertFalse(task.m_ProgressDialog.isShowing());
    }
}
