/*
 * Creates Redisson clients and lock beans from LockRedisProperties, each only when the Redis
 * marker bean exists. The ordinary RedissonClient bean comes from whichever of single, sentinel or
 * cluster has its property set, and redisLock wraps that client bean with the ordinary key and
 * fairness flag. Setting reds.red=true builds a separate single-server client for each red-lock
 * node. It then combines one lock from each client into a RedissonRedLock and exposes that as the
 * primary RedisRedLock. Those per-node clients are kept in redClients so this configuration can
 * shut them down itself.
 */
package top.mideren.square.distributed.lock.configurator.initial;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.redisson.Redisson;
import org.redisson.RedissonRedLock;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.redisson.config.ClusterServersConfig;
import org.redisson.config.Config;
import org.redisson.config.SentinelServersConfig;
import org.redisson.config.SingleServerConfig;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.core.annotation.Order;

import top.mideren.square.distributed.core.exception.BusException;
import top.mideren.square.distributed.lock.RedisLock;
import top.mideren.square.distributed.lock.RedisRedLock;
import top.mideren.square.distributed.lock.configurator.marker.RedisMarkerConfiguration;
import top.mideren.square.distributed.lock.properties.LockRedisProperties;

public class RedisInitialConfigurator {

    @Resource
    private LockRedisProperties lockRedisProperties;

    /**
     * Holds every per-node client built for the red lock; they are not beans, so Spring does not
     * close them on its own.
     */
    private final List<RedissonClient> redClients = new ArrayList<>();

    /**
     * 创建单机模式RedissonClient Bean
     *
     * @return single node RedissonClient
     */
    @Bean
    @Order(1)
    @ConditionalOnBean(RedisMarkerConfiguration.RedisLockMarker.class)
    @ConditionalOnProperty(value = "square.lock.redis.ordinary.single.node")
    public RedissonClient single() {
        // With no havingValue, the condition on this method matches when the node property exists
        // and is not "false".
        LockRedisProperties.Ordinary ordinary = lockRedisProperties.getOrdinary();
        // A missing single section stops startup with BusException rather than building a client
        // without an address.
        if (Objects.nonNull(ordinary.getSingle())) {
            return createSingle(lockRedisProperties.joinProto(ordinary.getSingle().getNode()), ordinary.getSingle().getPassword());
        }
        throw new BusException("single() RedissonClient必要参数配置");
    }

    /**
     * Sentinel发现模式RedissonClient Bean
     *
     * @return Sentinel
     */
    @Bean
    @Order(1)
    @ConditionalOnBean(RedisMarkerConfiguration.RedisLockMarker.class)
    @ConditionalOnProperty(value = "square.lock.redis.ordinary.sentinel.name")
    public RedissonClient sentinel() {
        LockRedisProperties.Ordinary ordinary = lockRedisProperties.getOrdinary();
        // Name, sentinel nodes and password all come from the sentinel section; if that section is
        // absent, startup stops with BusException.
        if (Objects.nonNull(ordinary.getSentinel())) {
            return createSentinel(ordinary.getSentinel().getName(), ordinary.getSentinel().getNodes(), ordinary.getSentinel().getPassword());
        }
        throw new BusException("sentinel() RedissonClient 必要参数配置");
    }


    /**
     * 创建集群模式RedissonClient Bean
     *
     * @return cluster RedissonClient
     */
    @Bean
    @Order(1)
    @ConditionalOnBean(RedisMarkerConfiguration.RedisLockMarker.class)
    @ConditionalOnProperty(value = "square.lock.redis.ordinary.cluster.cluster", havingValue = "true")
    public RedissonClient cluster() {
        LockRedisProperties.Ordinary ordinary = lockRedisProperties.getOrdinary();
        // The condition matches only when cluster is set to true; a missing cluster section then
        // stops startup with BusException.
        if (Objects.nonNull(ordinary.getCluster())) {
            // scanInterval is passed to Redisson as the cluster topology scan interval, in
            // milliseconds.
            return createCluster(ordinary.getCluster().getNodes(), ordinary.getCluster().getPassword(), ordinary.getCluster().getScanInterval());
        }
        throw new BusException("cluster() RedissonClient 必要参数配置");
    }

    /**
     * 创建红锁Bean
     *
     * @return RedissonRedLock
     */
    @Bean
    @Order(1)
    @ConditionalOnBean(RedisMarkerConfiguration.RedisLockMarker.class)
    @ConditionalOnProperty(value = "square.lock.redis.reds.red",havingValue = "true")
    public RedissonRedLock redissonRedLock() {
        // 给red lock设置n个不同的redis lock.
        final RLock[] locks = getRLocks();
        // RedissonRedLock counts the lock as held once a majority of the per-node locks are taken,
        // for example 2 of 3 nodes.
        return new RedissonRedLock(locks);
    }

    @Bean(initMethod = "init")
    @Primary
    @ConditionalOnBean(RedissonRedLock.class)
    public RedisRedLock redisRedLock(RedissonRedLock redissonRedLock) {
        return new RedisRedLock(redissonRedLock);
    }

    @Bean(initMethod = "init")
    @ConditionalOnClass(RedissonClient.class)
    @ConditionalOnBean(RedissonClient.class)
    public RedisLock redisLock(RedissonClient redissonClient) {
        // If only reds.red is enabled, no RedissonClient bean exists, because the red-lock clients
        // are not beans, so this bean is skipped. Key and fairness flag come from the ordinary
        // section, and Spring calls init after construction.
        return new RedisLock(redissonClient, lockRedisProperties.getOrdinary().getKey(), lockRedisProperties.getOrdinary().getFair());
    }


    // 给red lock设置n个不同的redis lock.
    private RLock[] getRLocks() {
        // The array length equals the node count, and slot i holds the lock from node i, so the
        // order follows the configuration; an empty node list gives an empty array.
        RLock[] locks = new RLock[lockRedisProperties.getReds().getNodes().size()];
        for (int i = 0, size = lockRedisProperties.getReds().getNodes().size(); i < size; i++) {
            LockRedisProperties.RedLockNode redLockNode = lockRedisProperties.getReds().getNodes().get(i);
            // Each node gets its own single-server client through createSingle, using its own url,
            // password and key. These clients are not Spring beans; shutdownRedClients closes them.
            RedissonClient redClient = this.createSingle(lockRedisProperties.joinProto(redLockNode.getUrl()), redLockNode.getPassword());
            // The client is recorded before its lock is taken, so shutdownRedClients closes it
            // along with the others.
            redClients.add(redClient);
            locks[i] = getRLock(redClient, redLockNode.getKey());
        }
        return locks;
    }

    @PreDestroy
    public void shutdownRedClients() {
        // Only the red-lock clients need this; the RedissonClient beans are closed by Spring's
        // inferred destroy method, which calls shutdown.
        redClients.forEach(RedissonClient::shutdown);
    }

    public RLock getRLock(RedissonClient redissonClient, String key) {
        // Returns Redisson's lock handle for key on this client; nothing is locked until the
        // handle is acquired.
        return redissonClient.getLock(key);
    }

    /**
     * createSingle.
     *
     * @param url redis address
     * @param password redis auth password
     * @return RedissonClient
     */
    public RedissonClient createSingle(String url, String password) {
        Config config = new Config();

        // Pool sizes come from the top-level properties, so every single-server client, including
        // each red-lock node, shares the same pool settings.
        SingleServerConfig singleServerConfig = config.useSingleServer()
                .setAddress(url)
                .setConnectionMinimumIdleSize(lockRedisProperties.getConnectionMinimumIdleSize())
                .setConnectionPoolSize(lockRedisProperties.getConnectionPoolSize());
        // A null or blank password leaves authentication off.
        if (StringUtils.isNotBlank(password)) {
            singleServerConfig.setPassword(password);
        }
        return Redisson.create(config);
    }

    private RedissonClient createSentinel(String name, List<String> nodes, String password) {
        Config config = new Config();
        // Every sentinel address passes through joinProto before it is registered; the master name
        // selects which monitored master Redisson connects to.
        SentinelServersConfig sentinelServersConfig = config.useSentinelServers()
                .addSentinelAddress(nodes.stream().map(lockRedisProperties::joinProto).toArray(String[]::new))
                .setMasterName(name);
        if (StringUtils.isNotBlank(password)) {
            sentinelServersConfig.setPassword(password);
        }
        return Redisson.create(config);
    }

    private RedissonClient createCluster(List<String> nodes, String password, Integer scanInterval) {
        Config config = new Config();
        // Cluster node addresses go through joinProto like the sentinel ones; Redisson uses them
        // as seed nodes to discover the rest of the cluster.
        ClusterServersConfig clusterServersConfig = config.useClusterServers()
                .setScanInterval(scanInterval)
                .addNodeAddress(nodes.stream().map(lockRedisProperties::joinProto).toArray(String[]::new));
        if (StringUtils.isNotBlank(password)) {
            clusterServersConfig.setPassword(password);
        }
        return Redisson.create(config);
    }
}
