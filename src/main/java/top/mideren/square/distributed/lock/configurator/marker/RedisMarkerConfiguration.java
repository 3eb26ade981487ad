package top.mideren.square.distributed.lock.configurator.marker;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registers the marker that the Redis lock beans are conditional on.
 */
@Configuration(proxyBeanMethods = false)
public class RedisMarkerConfiguration {

    @Bean
    public RedisLockMarker redisLockMarker() {
        return new RedisLockMarker();
    }

    /**
     * Holds nothing; only its presence as a bean matters to the Redis conditions.
     */
    public static class RedisLockMarker {
    }
}
