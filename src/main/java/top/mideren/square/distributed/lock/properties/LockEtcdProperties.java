/*
 * Holds the etcd lock settings: the endpoint list, optional credentials, the lock key and the
 * lease length. Spring fills them from square.lock.etcd properties, such as the nodes, auth.user,
 * key and lease options that the etcd test passes.
 */
package top.mideren.square.distributed.lock.properties;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

import top.mideren.square.distributed.core.constant.Properties;

/**
 * Settings of the etcd lock, under square.lock.etcd.
 */
@ConfigurationProperties(prefix = Properties.Lock.ETCD_LOCK_PREFIX)
public class LockEtcdProperties {

    /**
     * Endpoints, such as http://127.0.0.1:2379.
     */
    private List<String> nodes;
    /**
     * Auth starts as an empty object, so the nested properties auth.user and auth.password have a
     * target, and getAuth is non-null unless setAuth(null) is called.
     */
    private Auth auth = new Auth();
    /**
     * The name under which the lock is taken; the test uses square-test.
     */
    private String key;
    /**
     * Lease of a held lock, in seconds; it is kept alive while the lock is held.
     */
    private long lease = 30;

    public List<String> getNodes() {
        return nodes;
    }

    public void setNodes(List<String> nodes) {
        this.nodes = nodes;
    }

    public Auth getAuth() {
        return auth;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getLease() {
        return lease;
    }

    public void setLease(long lease) {
        this.lease = lease;
    }

    /**
     * The test binds user root with an empty password.
     */
    public static class Auth {
        private String user;
        private String password;

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
