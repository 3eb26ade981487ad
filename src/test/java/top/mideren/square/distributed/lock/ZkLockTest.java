/*
 * Starts an in-process ZooKeeper test server on loopback and points the zookeeper backend at its
 * connect string. It checks that locked calls never overlap and that unlock without holding the
 * lock fails.
 */
package top.mideren.square.distributed.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

import top.mideren.square.distributed.core.exception.BusException;
import top.mideren.square.example.ExampleApplication;

class ZkLockTest {

    @Test
    void callsNeverOverlapAndOnlyTheHolderUnlocks() throws Exception {
        // The clientPortAddress entry makes the test server listen on 127.0.0.1.
        InstanceSpec onLoopback = new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1, Map.of("clientPortAddress", "127.0.0.1"), "127.0.0.1");
        // The true argument starts the server at once. Resources close in reverse order, so the
        // context shuts down before the server it uses.
        try (TestingServer server = new TestingServer(onLoopback, true);
             ConfigurableApplicationContext context = ExampleApplication.start("zookeeper",
                     "--square.lock.zookeeper.zookeeper-host=" + server.getConnectString(),
                     "--square.lock.zookeeper.retry=3",
                     "--square.lock.zookeeper.sleep-ms-between-retries=100",
                     "--square.lock.zookeeper.lock-path=/square/test")) {
            assertEquals(1, ExampleApplication.callFromThreads(context.getBean(ExampleApplication.LockedCalls.class), 4, 3));
            // The test thread holds nothing, so unlock must throw BusException.
            assertThrows(BusException.class, context.getBean(Lock.class)::unlock);
        }
    }
}
