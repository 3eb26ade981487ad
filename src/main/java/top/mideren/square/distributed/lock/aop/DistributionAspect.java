/*
 * Around advice that runs each call of a @DistributionLock method between lock and unlock on one
 * shared Lock.
 */
package top.mideren.square.distributed.lock.aop;

import java.util.concurrent.locks.Lock;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Runs each call of a method marked @DistributionLock while holding the lock.
 */
@Aspect
public class DistributionAspect {

    private final Lock lock;

    public DistributionAspect(Lock lock) {
        this.lock = lock;
    }

    @Around("@annotation(top.mideren.square.distributed.lock.annotation.DistributionLock)")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        // The lock is taken before the try, so a failed lock never reaches unlock; unlock runs
        // even when the method throws.
        lock.lock();
        try {
            return joinPoint.proceed();
        } finally {
            lock.unlock();
        }
    }
}
