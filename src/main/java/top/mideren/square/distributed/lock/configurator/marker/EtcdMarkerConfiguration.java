package top.mideren.square.distributed.lock.configurator.marker;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registers the marker that the Etcd lock beans are conditional on.
 */
@Configuration(proxyBeanMethods = false)
public class EtcdMarkerConfiguration {

    @Bean
    public EtcdLockMarker etcdLockMarker() {
        return new EtcdLockMarker();
    }

    /**
     * Holds nothing; only its presence as a bean matters to the Etcd conditions.
     */
    public static class EtcdLockMarker {
    }
}
