/*
 * Enables Redis-backed locking on a configuration class: it imports the Redis marker, the Redisson
 * client and lock setup and the aspect setup, binds LockRedisProperties, and turns on AspectJ
 * proxying for the aspect.
 */
package top.mideren.square.distributed.lock.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;

import top.mideren.square.distributed.lock.configurator.initial.AopInitialConfigurator;
import top.mideren.square.distributed.lock.configurator.initial.RedisInitialConfigurator;
import top.mideren.square.distributed.lock.configurator.marker.RedisMarkerConfiguration;
import top.mideren.square.distributed.lock.properties.LockRedisProperties;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Import({RedisMarkerConfiguration.class,RedisInitialConfigurator.class,AopInitialConfigurator.class})
@EnableConfigurationProperties(LockRedisProperties.class)
@EnableAspectJAutoProxy
public @interface EnableDistributedRedisLock {
}
