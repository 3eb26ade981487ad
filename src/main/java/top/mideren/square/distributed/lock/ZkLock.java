/*
 * Wraps a Curator InterProcessMutex at one ZooKeeper path behind the BaseLock methods. The lock
 * field stays null until init() runs, so init() must be called before lock, tryLock or unlock.
 * Every acquire or release failure is logged with its message and rethrown wrapped in
 * BusException.
 */
package top.mideren.square.distributed.lock;

import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.locks.InterProcessLock;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.mideren.square.distributed.core.exception.BusException;

/**
 * <p>
 * description 分布式锁基于zk实现
 *
 */
public class ZkLock extends BaseLock {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZkLock.class);
    private final String lockPath;
    private final CuratorFramework client;
    /**
     * Not final because init() builds it after construction; all four lock methods use this one
     * instance.
     */
    private InterProcessLock lock;

    public ZkLock(CuratorFramework client, String lockPath) {
        this.client = client;
        this.lockPath = lockPath;
    }

    @Override
    public void lock() {
        try {
            lock.acquire();
        } catch (Exception e) {
            LOGGER.error("Lock异常，异常信息：{}", e.getMessage());
            throw new BusException(e);
        }
    }

    @Override
    public boolean tryLock() {
        try {
            // A zero wait makes acquire return false at once when another holder owns the path,
            // instead of blocking.
            return lock.acquire(0, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOGGER.error("tryLock异常，异常信息：{}", e.getMessage());
            throw new BusException(e);
        }
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        try {
            return lock.acquire(time, unit);
        } catch (Exception e) {
            LOGGER.error("tryLock异常，异常信息：{}", e.getMessage());
            throw new BusException(e);
        }
    }

    @Override
    public void unlock() {
        try {
            // Curator's mutex throws if the calling thread does not hold the lock, so that case
            // also surfaces as a BusException.
            lock.release();
        } catch (Exception e) {
            LOGGER.error("unlock异常，异常信息：{}", e.getMessage());
            throw new BusException(e);
        }
    }


    @Override
    public void init() {
        lock = defaultLock(lockPath);
    }

    /**
     * Package-private and overridable, so a subclass in this package can supply a different
     * InterProcessLock that init() then stores.
     */
    InterProcessLock defaultLock(String lockPath) {
        return new InterProcessMutex(client, lockPath);
    }
}
