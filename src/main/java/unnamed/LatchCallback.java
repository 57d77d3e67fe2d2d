/*
 * Implements TestUtils.Monitor by holding a ValueHolder target and a CountDownLatch, both fixed at
 * construction.
 */
package unnamed;

import com.teltavo.TestUtils;

import java.util.concurrent.CountDownLatch;

public final class LatchCallback implements TestUtils.Monitor {

    final ValueHolder target;
    final CountDownLatch latch;


    public LatchCallback(ValueHolder target, CountDownLatch latch) {
        this.target = target;
        this.latch = latch;
    }

}
