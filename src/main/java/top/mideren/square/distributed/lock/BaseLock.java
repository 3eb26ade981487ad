package top.mideren.square.distributed.lock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import top.mideren.square.distributed.core.interfaces.ILifecycle;

/**
 * The Lock that DistributionAspect takes. Each backend writes lock, unlock and init; what a
 * backend leaves out is not offered.
 */
public abstract class BaseLock implements Lock, ILifecycle {

    /**
     * Calls through the Lock interface other than lock and unlock may throw
     * UnsupportedOperationException; DistributionAspect uses only those two.
     */
    @Override
    public void lockInterruptibly() throws InterruptedException {
        throw new UnsupportedOperationException("lockInterruptibly");
    }

    @Override
    public boolean tryLock() {
        throw new UnsupportedOperationException("tryLock");
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        throw new UnsupportedOperationException("tryLock");
    }

    @Override
    public Condition newCondition() {
        throw new UnsupportedOperationException("newCondition");
    }

    /**
     * Nothing is held by default.
     */
    @Override
    public void destroy() {
    }
}
