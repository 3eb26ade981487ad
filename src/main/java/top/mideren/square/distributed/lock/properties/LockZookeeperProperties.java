/*
 * Holds the ZooKeeper lock settings: the connect string, the retry count, the pause between
 * retries and the lock node's path. Spring binds them from square.lock.zookeeper properties,
 * written in kebab-case as in the ZooKeeper test.
 */
package top.mideren.square.distributed.lock.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

import top.mideren.square.distributed.core.constant.Properties;

/**
 * Settings of the ZooKeeper lock, under square.lock.zookeeper.
 */
@ConfigurationProperties(prefix = Properties.Lock.ZOOKEEPER_LOCK_PREFIX)
public class LockZookeeperProperties {

    /**
     * Connect string, host:port[,host:port...].
     */
    private String zookeeperHost;
    /**
     * A primitive int, so it is 0 when the property is absent; the test sets 3.
     */
    private int retry;
    /**
     * Milliseconds, 0 when absent; the test sets 100.
     */
    private int sleepMsBetweenRetries;
    /**
     * ZooKeeper path of the lock node, such as /square/lock.
     */
    private String lockPath;

    public String getZookeeperHost() {
        return zookeeperHost;
    }

    public void setZookeeperHost(String zookeeperHost) {
        this.zookeeperHost = zookeeperHost;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public int getSleepMsBetweenRetries() {
        return sleepMsBetweenRetries;
    }

    public void setSleepMsBetweenRetries(int sleepMsBetweenRetries) {
        this.sleepMsBetweenRetries = sleepMsBetweenRetries;
    }

    public String getLockPath() {
        return lockPath;
    }

    public void setLockPath(String lockPath) {
        this.lockPath = lockPath;
    }
}
