/*
 * Holds the Redis connection settings. The pool sizes apply to every layout, Ordinary names a
 * single, sentinel or cluster server set with one lock key, and Reds lists several servers, each
 * with its own key. Spring binds all of them from square.lock.redis properties. Addresses are kept
 * as host:port, and joinProto adds the scheme when an address is handed to Redisson.
 */
package top.mideren.square.distributed.lock.properties;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

import top.mideren.square.distributed.core.constant.Properties;

/**
 * Settings of the Redis lock, under square.lock.redis: one of ordinary.single, ordinary.sentinel or
 * ordinary.cluster, or reds for a red lock over several servers.
 */
@ConfigurationProperties(prefix = Properties.Lock.REDIS_LOCK_PREFIX)
public class LockRedisProperties {

    /**
     * The scheme that joinProto puts before each host:port address.
     */
    private static final String PROTO = "redis://";

    /**
     * Defaults of 24 idle connections and a pool of 64 apply when the properties are absent.
     */
    private Integer connectionMinimumIdleSize = 24;
    private Integer connectionPoolSize = 64;
    /**
     * Ordinary and reds have no defaults and stay null unless their section is set; the
     * single-server test sets only ordinary and the red-lock test only reds.
     */
    private Ordinary ordinary;
    private Reds reds;

    /**
     * The address as Redisson takes it: host:port with the redis:// scheme before it.
     */
    public String joinProto(String address) {
        return PROTO + address;
    }

    public Integer getConnectionMinimumIdleSize() {
        return connectionMinimumIdleSize;
    }

    public void setConnectionMinimumIdleSize(Integer connectionMinimumIdleSize) {
        this.connectionMinimumIdleSize = connectionMinimumIdleSize;
    }

    public Integer getConnectionPoolSize() {
        return connectionPoolSize;
    }

    public void setConnectionPoolSize(Integer connectionPoolSize) {
        this.connectionPoolSize = connectionPoolSize;
    }

    public Ordinary getOrdinary() {
        return ordinary;
    }

    public void setOrdinary(Ordinary ordinary) {
        this.ordinary = ordinary;
    }

    public Reds getReds() {
        return reds;
    }

    public void setReds(Reds reds) {
        this.reds = reds;
    }

    /**
     * The key and the fair flag apply to whichever of single, sentinel or cluster is set.
     */
    public static class Ordinary {
        private String key;
        /**
         * A Boolean wrapper, so an unset value stays null; RedisLock treats null like false.
         */
        private Boolean fair;
        private Single single;
        private Sentinel sentinel;
        private Cluster cluster;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Boolean getFair() {
            return fair;
        }

        public void setFair(Boolean fair) {
            this.fair = fair;
        }

        public Single getSingle() {
            return single;
        }

        public void setSingle(Single single) {
            this.single = single;
        }

        public Sentinel getSentinel() {
            return sentinel;
        }

        public void setSentinel(Sentinel sentinel) {
            this.sentinel = sentinel;
        }

        public Cluster getCluster() {
            return cluster;
        }

        public void setCluster(Cluster cluster) {
            this.cluster = cluster;
        }
    }

    public static class Single {
        private String node;
        private String password;

        public String getNode() {
            return node;
        }

        public void setNode(String node) {
            this.node = node;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    public static class Sentinel {
        /**
         * Name of the master that the sentinels watch.
         */
        private String name;
        /**
         * Sentinel addresses, each host:port.
         */
        private List<String> nodes;
        private String password;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getNodes() {
            return nodes;
        }

        public void setNodes(List<String> nodes) {
            this.nodes = nodes;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    public static class Cluster {
        /**
         * A Boolean wrapper, so it stays null unless set.
         */
        private Boolean cluster;
        private List<String> nodes;
        private String password;
        /**
         * Milliseconds between scans of the cluster's topology.
         */
        private Integer scanInterval = 1000;

        public Boolean getCluster() {
            return cluster;
        }

        public void setCluster(Boolean cluster) {
            this.cluster = cluster;
        }

        public List<String> getNodes() {
            return nodes;
        }

        public void setNodes(List<String> nodes) {
            this.nodes = nodes;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public Integer getScanInterval() {
            return scanInterval;
        }

        public void setScanInterval(Integer scanInterval) {
            this.scanInterval = scanInterval;
        }
    }

    /**
     * The red-lock test sets red to true and lists three nodes.
     */
    public static class Reds {
        private Boolean red;
        /**
         * Each entry carries its own address, password and key; the test lists ports 6379, 6380
         * and 6381, all with the same key.
         */
        private List<RedLockNode> nodes;

        public Boolean getRed() {
            return red;
        }

        public void setRed(Boolean red) {
            this.red = red;
        }

        public List<RedLockNode> getNodes() {
            return nodes;
        }

        public void setNodes(List<RedLockNode> nodes) {
            this.nodes = nodes;
        }
    }

    /**
     * One server of the red lock, with the key of its part of the lock.
     */
    public static class RedLockNode {
        /**
         * Host:port without a scheme, like Single.node.
         */
        private String url;
        private String password;
        private String key;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
