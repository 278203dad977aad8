package com.nornenix.common.tools.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {
    private final List<Object> outcomes = new ArrayList<>();

    private class Recorder extends Task<String> {
        private final long sleep;
        private final boolean fails;

        Recorder(long sleep, boolean fails) {
            this.sleep = sleep;
            this.fails = fails;
        }

        @Override
        public String doInBackground() throws InterruptedException, IOException {
            Thread.sleep(sleep);
            if (fails) {
                throw new IOException("unreadable");
            }
            return Thread.currentThread().getName();
        }

        @Override
        public void onSuccess(String result) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            outcomes.add(result);
        }

        @Override
        public void onFail(Throwable t) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            outcomes.add(t);
        }
    }

    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 300 && outcomes.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultsAndFailuresComeBackOnTheMainThread() throws Exception {
        TaskScheduler.execute(new Recorder(0, false));
        await(1);
        assertEquals("TaskScheduler", outcomes.get(0));

        TaskScheduler.execute(new Recorder(0, true));
        await(2);
        assertTrue(outcomes.get(1) instanceof IOException);
    }

    /** The camera's gallery import gives up on an image after its timeout. */
    @Test
    public void aTaskPastItsTimeoutFailsOnceWithATimeout() throws Exception {
        TaskScheduler.executeTimeOutTask(50, new Recorder(1000, false));
        await(1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, outcomes.size());
        assertTrue(outcomes.get(0) instanceof TimeoutException);
    }
}
