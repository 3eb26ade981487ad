/*
 * Adapts a Redisson RedLock to the BaseLock contract by forwarding each lock call to the wrapped
 * client; init does no setup, so the client must be fully built before it is passed in.
 */
package top.mideren.square.distributed.lock;

import java.util.concurrent.TimeUnit;

import org.redisson.RedissonRedLock;

public class RedisRedLock extends BaseLock {

    private final RedissonRedLock client;

    public RedisRedLock(RedissonRedLock client) { this.client = client;}

    @Override
    public void init() {
    }

    @Override
    public void lock() {
        this.client.lock();
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        this.client.lockInterruptibly();
    }

    @Override
    public boolean tryLock() {
       return this.client.tryLock();
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        // Returns false if the lock is not acquired within the given wait time.
        return this.client.tryLock(time, unit);
    }

    @Override
    public void unlock() {
        this.client.unlock();
    }
}
