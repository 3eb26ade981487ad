/*
 * Runs the Redis backend against real servers in two layouts, ordinary.single with one node and
 * reds with three. For each one, it checks which Lock class the context builds and that locked
 * calls from four threads never overlap.
 */
package top.mideren.square.distributed.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.concurrent.locks.Lock;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

import top.mideren.square.example.ExampleApplication;

/**
 * Needs redis-server on 127.0.0.1:6379, 6380 and 6381 (.ci/run starts them).
 */
class RedisLockTest {

    @Test
    void singleServerCallsNeverOverlap() throws Exception {
        try (ConfigurableApplicationContext context = ExampleApplication.start("redis",
                "--square.lock.redis.ordinary.single.node=127.0.0.1:6379",
                "--square.lock.redis.ordinary.key=square-test-single")) {
            // An ordinary single-node setting yields a RedisLock.
            assertInstanceOf(RedisLock.class, context.getBean(Lock.class));
            // 1 means the single-server lock kept the 12 calls apart.
            assertEquals(1, ExampleApplication.callFromThreads(context.getBean(ExampleApplication.LockedCalls.class), 4, 3));
        }
    }

    @Test
    void redLockCallsNeverOverlap() throws Exception {
        try (ConfigurableApplicationContext context = ExampleApplication.start("redis",
                "--square.lock.redis.reds.red=true",
                "--square.lock.redis.reds.nodes[0].url=127.0.0.1:6379", "--square.lock.redis.reds.nodes[0].key=square-test-red",
                "--square.lock.redis.reds.nodes[1].url=127.0.0.1:6380", "--square.lock.redis.reds.nodes[1].key=square-test-red",
                "--square.lock.redis.reds.nodes[2].url=127.0.0.1:6381", "--square.lock.redis.reds.nodes[2].key=square-test-red")) {
            // A reds section yields a RedisRedLock over the three servers, each with the same key.
            assertInstanceOf(RedisRedLock.class, context.getBean(Lock.class));
            assertEquals(1, ExampleApplication.callFromThreads(context.getBean(ExampleApplication.LockedCalls.class), 4, 3));
        }
    }
}
