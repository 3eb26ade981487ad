/*
 * Property key constants: the nested Unique and Lock keys each append a backend segment to their
 * group prefix.
 */
package top.mideren.square.distributed.core.constant;

public interface Properties {
    /**
     * 属性前缀
     */
    String PREFIX = "square";

    /**
     * A literal not built from PREFIX, so changing PREFIX leaves every lock and unique key
     * unchanged.
     */
    String LOCK_PREFIX = "square.lock";

    String UNIQUE_PREFIX = "square.unique";

    interface Unique {
        /**
         * Resolves to square.unique.mysql.
         */
        String MYSQL_SAGEMENT = UNIQUE_PREFIX + ".mysql";

        String REDIS_SAGEMENT = UNIQUE_PREFIX + ".redis";

        String ZOOKEEPER_SNOWFLAKE = UNIQUE_PREFIX + ".zookeeper";

        String ETCD_SNOWFLAKE = UNIQUE_PREFIX + ".etcd";

    }


    interface Lock {
        String REDIS_LOCK_PREFIX = LOCK_PREFIX + ".redis";

        String ZOOKEEPER_LOCK_PREFIX = LOCK_PREFIX + ".zookeeper";

        String ETCD_LOCK_PREFIX = LOCK_PREFIX + ".etcd";
    }


}
