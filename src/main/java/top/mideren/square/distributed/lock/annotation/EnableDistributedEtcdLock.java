/*
 * Enables etcd-backed locking when placed on a configuration class: it imports the etcd marker,
 * the etcd client and lock setup and the aspect setup, binds LockEtcdProperties, and turns on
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
import top.mideren.square.distributed.lock.configurator.initial.EtcdInitialConfigurator;
import top.mideren.square.distributed.lock.configurator.marker.EtcdMarkerConfiguration;
import top.mideren.square.distributed.lock.properties.LockEtcdProperties;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Import({EtcdMarkerConfiguration.class, EtcdInitialConfigurator.class,AopInitialConfigurator.class})
@EnableConfigurationProperties(LockEtcdProperties.class)
@EnableAspectJAutoProxy
public @interface EnableDistributedEtcdLock {
}
