/*
 * Builds and starts a Curator client from LockZookeeperProperties, then builds the ZooKeeper lock
 * bean on top of it, each only when the ZooKeeper marker bean exists. The client is started and
 * its state checked here before it is handed to the lock, which also receives the configured lock
 * path.
 */
package top.mideren.square.distributed.lock.configurator.initial;

import javax.annotation.Resource;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.imps.CuratorFrameworkState;
import org.apache.curator.retry.RetryNTimes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Bean;
import org.springframework.core.annotation.Order;

import top.mideren.square.distributed.core.exception.BusException;
import top.mideren.square.distributed.lock.ZkLock;
import top.mideren.square.distributed.lock.configurator.marker.ZookeeperMarkerConfiguration;
import top.mideren.square.distributed.lock.properties.LockZookeeperProperties;

public class ZookeeperInitialConfigurator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ZookeeperInitialConfigurator.class);

    @Resource
    private LockZookeeperProperties lockZookeeperProperties;

    @Bean
    @ConditionalOnBean(ZookeeperMarkerConfiguration.ZookeeperLockMarker.class)
    public CuratorFramework curatorFramework() {
        // RetryNTimes retries a failed operation up to the retry count, sleeping the given
        // milliseconds between attempts; for example, 3 and 1000 allow three retries one second
        // apart.
        CuratorFramework client = CuratorFrameworkFactory.newClient(
                lockZookeeperProperties.getZookeeperHost(),
                new RetryNTimes(lockZookeeperProperties.getRetry(), lockZookeeperProperties.getSleepMsBetweenRetries()));
        client.start();
        // STARTED shows that start() ran, not that a server connection is confirmed; any other
        // state stops startup with BusException.
        if (client.getState() == CuratorFrameworkState.STARTED) {
            LOGGER.info("zk client start successfully!");
            LOGGER.info("zkAddress:{},lockPath:{}", lockZookeeperProperties.getZookeeperHost(), lockZookeeperProperties.getLockPath());
            return client;
        } else {
            throw new BusException("客户端启动失败。。。");
        }
    }

    /**
     * Spring calls init after construction; the Curator client itself is closed at shutdown by
     * Spring's inferred close destroy method.
     */
    @Bean(initMethod = "init")
    @Order(5)
    @ConditionalOnBean(ZookeeperMarkerConfiguration.ZookeeperLockMarker.class)
    public ZkLock zkLock(CuratorFramework curatorFramework) {
        return new ZkLock(curatorFramework, lockZookeeperProperties.getLockPath());
    }

}
