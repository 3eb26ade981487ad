/*
 * Builds the jetcd client and the etcd lock bean from LockEtcdProperties, each only when the etcd
 * marker bean exists. The lock bean receives the client built here together with the configured
 * key and lease.
 */
package top.mideren.square.distributed.lock.configurator.initial;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;
import io.etcd.jetcd.ClientBuilder;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Bean;
import org.springframework.core.annotation.Order;

import top.mideren.square.distributed.lock.EtcdLock;
import top.mideren.square.distributed.lock.configurator.marker.EtcdMarkerConfiguration;
import top.mideren.square.distributed.lock.properties.LockEtcdProperties;

public class EtcdInitialConfigurator {

    @Resource
    private LockEtcdProperties lockEtcdProperties;

    @Bean
    @ConditionalOnBean(EtcdMarkerConfiguration.EtcdLockMarker.class)
    public Client client() {
        ClientBuilder builder = Client.builder().endpoints(lockEtcdProperties.getNodes().toArray(new String[]{}));
        // Credentials are applied only as a pair; if either the user or the password is blank, the
        // client connects without authentication.
        if (StringUtils.isNotBlank(lockEtcdProperties.getAuth().getUser()) && StringUtils.isNotBlank(lockEtcdProperties.getAuth().getPassword())) {
            builder.user(ByteSequence.from(lockEtcdProperties.getAuth().getUser().getBytes(StandardCharsets.UTF_8))).password(ByteSequence.from(lockEtcdProperties.getAuth().getPassword().getBytes(StandardCharsets.UTF_8)));
        }
        return builder.build();
    }

    /**
     * Spring calls init after construction and destroy when the context closes.
     */
    @Bean(initMethod = "init", destroyMethod = "destroy")
    @Order(5)
    @ConditionalOnBean(EtcdMarkerConfiguration.EtcdLockMarker.class)
    public EtcdLock etcdLock(Client client) {
        // The lease is read as seconds, so a configured lease of 30 reaches the lock as 30
        // seconds.
        return new EtcdLock(client, lockEtcdProperties.getKey(), lockEtcdProperties.getLease(), TimeUnit.SECONDS);
    }

}
