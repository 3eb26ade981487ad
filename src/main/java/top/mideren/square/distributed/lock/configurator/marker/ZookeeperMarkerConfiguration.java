package top.mideren.square.distributed.lock.configurator.marker;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registers the marker that the Zookeeper lock beans are conditional on.
 */
@Configuration(proxyBeanMethods = false)
public class ZookeeperMarkerConfiguration {

    @Bean
    public ZookeeperLockMarker zookeeperLockMarker() {
        return new ZookeeperLockMarker();
    }

    /**
     * Holds nothing; only its presence as a bean matters to the Zookeeper conditions.
     */
    public static class ZookeeperLockMarker {
    }
}
