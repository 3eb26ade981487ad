/*
 * Enables ZooKeeper-backed locking on a configuration class: it imports the ZooKeeper marker, the
 * Curator client and lock setup and the aspect setup, binds LockZookeeperProperties, and turns on
 * AspectJ proxying for the aspect.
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
import top.mideren.square.distributed.lock.configurator.initial.ZookeeperInitialConfigurator;
import top.mideren.square.distributed.lock.configurator.marker.ZookeeperMarkerConfiguration;
import top.mideren.square.distributed.lock.properties.LockZookeeperProperties;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Import({ZookeeperMarkerConfiguration.class, ZookeeperInitialConfigurator.class, AopInitialConfigurator.class})
@EnableConfigurationProperties(LockZookeeperProperties.class)
@EnableAspectJAutoProxy
public @interface EnableDistributedZookeeperLock {
}
