/*
 * Provides a reentrant, per-thread distributed lock on one etcd key. Lock grants a lease, renews
 * it from a single-thread scheduler, and waits on etcd's lock call bound to that lease. It records
 * the result in an EtcdLockData keyed by the calling thread. Re-entry by the same thread only
 * raises that record's count, and unlock releases the etcd key and gives up the lease once the
 * count reaches zero. init must run before lock or unlock, because it fetches the lock and lease
 * clients they use.
 */
package top.mideren.square.distributed.lock;

import com.google.common.collect.Maps;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;
import io.etcd.jetcd.Lease;
import io.etcd.jetcd.Lock;
import io.etcd.jetcd.lock.LockResponse;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.mideren.square.distributed.core.exception.BusException;

/**
 * @Description: 基于Etcd实现的分布式锁
 */
public class EtcdLock extends BaseLock {

    private static final Logger LOGGER = LoggerFactory.getLogger(EtcdLock.class);

    private final Client client;
    private final String lockKey;
    private final long leaseTTL;
    private final TimeUnit unit;

    /**
     * Holds one record per thread, so re-entry and unlock only ever see the calling thread's own
     * state.
     */
    private final ConcurrentMap<Thread, EtcdLockData> threadData = Maps.newConcurrentMap();
    private Lock lockClient;
    private Lease leaseClient;

    /**
     * Instantiates a new Etcd lock.
     *
     * @param client   the client
     * @param lockKey  the lock key
     * @param leaseTTL the lease TTL
     * @param unit     the unit
     */
    public EtcdLock(Client client, String lockKey, long leaseTTL, TimeUnit unit) {
        this.client = client;
        this.lockKey = lockKey;
        // The TTL is kept in nanoseconds whatever the unit, so 30 seconds becomes 30,000,000,000
        // ns.
        this.leaseTTL = unit.toNanos(leaseTTL);
        this.unit = unit;
    }

    /**
     * init
     */
    public void init() {
        this.lockClient = client.getLockClient();
        this.leaseClient = client.getLeaseClient();
    }

    public void lock() {
        Thread currentThread = Thread.currentThread();
        EtcdLockData oldLockData = threadData.get(currentThread);
        // A thread that already holds the lock re-enters by counting, with no further etcd round
        // trip.
        if (Objects.nonNull(oldLockData) && oldLockData.getIfLockSuccess()) {
            int lockCount = oldLockData.lockCount.incrementAndGet();
            // The count turns negative only after Integer.MAX_VALUE nested holds, and that case is
            // rejected.
            if (lockCount < 0) {
                throw new BusException("超出可重入次数限制");
            }
            return;
        }
        Long leaseId = 0L;
        String lockPath = "";
        ScheduledExecutorService executorService = null;
        try {
            // The grant takes whole seconds, so the nanosecond TTL is converted back with
            // truncation; a 30 s TTL gives a 30 s lease.
            leaseId = leaseClient.grant(TimeUnit.NANOSECONDS.toSeconds(leaseTTL)).get().getID();
            // Renewing at half the TTL, for example every 15 s for a 30 s lease, refreshes the
            // lease before it lapses; the first renewal runs immediately.
            long period = leaseTTL >> 1;
            executorService = Executors.newScheduledThreadPool(1, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "etcd-lock");
                }
            });
            executorService.scheduleAtFixedRate(new KeepAliveRunnable(leaseClient, leaseId), 0, period, TimeUnit.NANOSECONDS);
            // Blocks until etcd grants the key; because the key is tied to the lease, the hold
            // ends on its own if renewals stop.
            LockResponse lockResponse = lockClient.lock(ByteSequence.from(lockKey.getBytes()), leaseId).get();
            if (lockResponse != null) {
                // The key etcd returns, not lockKey, is what unlock must pass to release this
                // hold.
                lockPath = lockResponse.getKey().toString(StandardCharsets.UTF_8);
                LOGGER.info("获取锁成功,锁路径:{},线程:{}", lockPath, currentThread.getName());
            }
        } catch (InterruptedException | ExecutionException e) {
            LOGGER.error("获取锁失败", e);
            // A failed or interrupted wait gives up its lease, so it is neither renewed nor granted later.
            giveUpLease(executorService, leaseId);
            throw new BusException(e);
        }
        EtcdLockData newLockData = new EtcdLockData(lockKey, currentThread);
        newLockData.setLeaseId(leaseId);
        newLockData.setService(executorService);
        newLockData.setIfLockSuccess(true);
        newLockData.setLockPath(lockPath);
        // The record is stored only after the lock call returns, so a failed attempt leaves
        // nothing for unlock to find.
        threadData.put(currentThread, newLockData);
    }

    public void unlock() {
        Thread currentThread = Thread.currentThread();

        EtcdLockData lockData = threadData.get(currentThread);
        if (lockData == null) {
            throw new BusException("You do not own the lock: " + lockKey);
        }
        // Two lock calls give a count of 2: the first unlock leaves 1 and returns, and the second
        // reaches 0 and releases.
        int newLockCount = lockData.lockCount.decrementAndGet();
        if (newLockCount > 0) {
            return;
        }
        if (newLockCount < 0) {
            throw new BusException("Lock count has gone negative for lock: " + lockKey);
        }
        try {
            if (lockData.getLockPath() != null) {
                lockClient.unlock(ByteSequence.from(lockData.getLockPath().getBytes())).get();
            }
        } catch (InterruptedException | ExecutionException e) {
            LOGGER.error("解锁失败异常:{}", e.getMessage());
            throw new BusException(e);
        } finally {
            if (lockData != null) {
                // Stopping keep-alives and revoking the lease, even if the unlock call failed, also
                // drops anything else attached to it.
                giveUpLease(lockData.getService(), lockData.getLeaseId());
            }
            // The record is removed even when the unlock call throws, so the thread can later lock
            // afresh.
            threadData.remove(currentThread);
        }
    }

    /**
     * Stops the keep-alives of a lease, where they were started, and revokes the lease, where it was granted.
     */
    private void giveUpLease(ExecutorService service, long leaseId) {
        if (service != null) {
            service.shutdown();
        }
        // A lease id of 0 means no lease was granted, because lock starts with that value before
        // the grant.
        if (leaseId != 0L) {
            leaseClient.revoke(leaseId);
        }
    }

    /**
     * destroy
     */
    public void destroy() {
        // Forgets every thread's record without unlocking in etcd or stopping their keep-alive
        // schedulers.
        threadData.clear();
    }

    /**
     * 定时刷新在线时间
     */
    static class KeepAliveRunnable implements Runnable {

        private Lease leaseClient;
        private long leaseId;

        public KeepAliveRunnable(Lease leaseClient, long leaseId) {
            this.leaseClient = leaseClient;
            this.leaseId = leaseId;
        }

        @Override
        public void run() {
            // Sends one renewal on each scheduled tick.
            leaseClient.keepAliveOnce(leaseId);
        }
    }
}
