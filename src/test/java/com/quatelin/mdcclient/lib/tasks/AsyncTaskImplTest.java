package com.quatelin.mdcclient.lib.tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;

/** A modal task's progress dialog, shown before the task runs and taken down after it. */
@RunWith(SandboxRunner.class)
public class AsyncTaskImplTest {

    @Test
    public void aSecondDismissOfTheProgressDialogReturnsInsteadOfSpinningTheUiThread() {
        StartFixture.start();
        AsyncTaskImpl task = new AsyncTaskImpl("Working", true) {
            @Override
            public void run() {
            }
        };
        task.onPreExecute();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // as a subclass that takes its dialog down itself and then calls the base post-execute
        task.dismissProgressDialog();
        task.onPostExecute(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
