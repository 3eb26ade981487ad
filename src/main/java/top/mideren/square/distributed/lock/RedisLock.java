/*
 * Wraps a Redisson lock on one key as a BaseLock. The constructor only stores the client, key and
 * fair flag. init obtains the RLock, and every lock, tryLock and unlock call goes straight to it,
 * so init must run first.
 */
package top.mideren.square.distributed.lock;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;

/**
 * Adapts Redisson's lock for one key, fair or plain, to BaseLock.
 */
public class RedisLock extends BaseLock {

    private final RedissonClient client;
    private final String key;
    /**
     * A null flag counts as plain, the same as false.
     */
    private final Boolean fair;
    /**
     * Null until init() runs.
     */
    private RLock lock;

    public RedisLock(RedissonClient client, String key, Boolean fair) {
        this.client = client;
        this.key = key;
        this.fair = fair;
    }

    @Override
    public void init() {
        // Boolean.TRUE.equals gives the plain lock when fair is false or null.
        lock = Boolean.TRUE.equals(fair) ? client.getFairLock(key) : client.getLock(key);
    }

    @Override
    public void lock() {
        lock.lock();
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        lock.lockInterruptibly();
    }

    @Override
    public boolean tryLock() {
        return lock.tryLock();
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        return lock.tryLock(time, unit);
    }

    @Override
    public void unlock() {
        lock.unlock();
    }
}
