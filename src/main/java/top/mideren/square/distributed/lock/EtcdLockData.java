/*
 * Carries one thread's hold on an etcd lock for EtcdLock: the key etcd returned, the lease and its
 * keep-alive scheduler, and how many nested holds are open.
 */
package top.mideren.square.distributed.lock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class EtcdLockData {

    private String lockKey;
    private String lockPath;
    /**
     * EtcdLock sets this to true once the lock call returns, and reads it to decide whether a
     * thread may re-enter.
     */
    private Boolean ifLockSuccess;
    private Long leaseId;
    private Thread ownThread;
    private ExecutorService service;
    /**
     * Starts at 1 for the first hold; EtcdLock increments it on re-entry and releases the lock
     * when it falls to 0.
     */
    final AtomicInteger lockCount = new AtomicInteger(1);

    /**
     * The first argument is stored as the lock path; EtcdLock passes the lock key here and then
     * overwrites it with the path etcd returned.
     */
    public EtcdLockData(String lockPath, Thread ownThread) {
        this.lockPath = lockPath;
        this.ownThread = ownThread;
    }

    public String getLockKey() {
        return lockKey;
    }

    public void setLockKey(String lockKey) {
        this.lockKey = lockKey;
    }

    public String getLockPath() {
        return lockPath;
    }

    public void setLockPath(String lockPath) {
        this.lockPath = lockPath;
    }

    public Boolean getIfLockSuccess() {
        return ifLockSuccess;
    }

    public void setIfLockSuccess(Boolean ifLockSuccess) {
        this.ifLockSuccess = ifLockSuccess;
    }

    public Long getLeaseId() {
        return leaseId;
    }

    public void setLeaseId(Long leaseId) {
        this.leaseId = leaseId;
    }

    public Thread getOwnThread() {
        return ownThread;
    }

    public void setOwnThread(Thread ownThread) {
        this.ownThread = ownThread;
    }

    public ExecutorService getService() {
        return service;
    }

    public void setService(ExecutorService service) {
        this.service = service;
    }

    public AtomicInteger getLockCount() {
        return lockCount;
    }
}
