/*
 * Starts a Spring context for one lock backend, drives the locked method from many threads and
 * prints a few snowflake IDs. start looks up one of three configuration classes by backend name.
 * Each of those classes adds one lock-enabling annotation to the LockedCalls bean it inherits from
 * Calls. callFromThreads sends threads times callsEach calls through a fixed pool and returns the
 * highest count of calls that were inside at once, so 1 means no two calls overlapped. The lock
 * tests reuse start and callFromThreads. main also runs the ID getter through init, nextId and
 * destroy before it closes the context.
 */
package top.mideren.square.example;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import top.mideren.square.distributed.id.entity.SnowflakeProperties;
import top.mideren.square.distributed.id.service.IDSnowflakeGetterService;
import top.mideren.square.distributed.lock.annotation.DistributionLock;
import top.mideren.square.distributed.lock.annotation.EnableDistributedEtcdLock;
import top.mideren.square.distributed.lock.annotation.EnableDistributedRedisLock;
import top.mideren.square.distributed.lock.annotation.EnableDistributedZookeeperLock;

/**
 * Example host application: {@code ExampleApplication redis|zookeeper|etcd --square.lock...=...}
 * calls a @DistributionLock method from several threads, prints a few snowflake IDs and exits.
 */
public class ExampleApplication {

    public static void main(String[] args) throws Exception {
        ConfigurableApplicationContext context = start(args[0], args);
        System.out.println("most calls inside at once: " + callFromThreads(context.getBean(LockedCalls.class), 4, 3));
        // This process's own registration: the worker id is taken from its pid.
        IDSnowflakeGetterService ids = new IDSnowflakeGetterService(() -> ProcessHandle.current().pid() & 1023, new SnowflakeProperties());
        // init registers the node and checks its worker id; it must come before the first nextId.
        ids.init();
        for (int i = 0; i < 5; i++) {
            System.out.println("id " + ids.nextId());
        }
        ids.destroy();
        SpringApplication.exit(context);
    }

    public static ConfigurableApplicationContext start(String backend, String... args) {
        // The name selects the primary configuration class, and that class's annotation decides
        // which lock backend's beans are built.
        Map<String, Class<?>> backends = Map.of("redis", Redis.class, "zookeeper", Zookeeper.class, "etcd", Etcd.class);
        // The whole array goes to Spring, the backend word included, so the --square.lock options
        // are bound as properties.
        return SpringApplication.run(backends.get(backend), args);
    }

    /**
     * Calls the locked method from several threads and returns the most calls seen inside it at once.
     */
    public static int callFromThreads(LockedCalls calls, int threads, int callsEach) throws Exception {
        // The pool size caps how many calls this process can run at the same time.
        ExecutorService pool = Executors.newFixedThreadPool(threads);
        try {
            // Every thread gets several calls; 4 threads and 3 calls each make 12 tasks.
            Future<?>[] results = new Future<?>[threads * callsEach];
            for (int i = 0; i < results.length; i++) {
                // call returns a value and throws a checked exception, so this binds to the
                // Callable form of submit and each Future carries the Integer that call returns.
                results[i] = pool.submit(calls::call);
            }
            int most = 0;
            for (Future<?> result : results) {
                // A failed call or a wait longer than one minute ends this method with the
                // matching exception. With the lock working, every call sees 1 and the maximum
                // stays 1.
                most = Math.max(most, (Integer) result.get(1, TimeUnit.MINUTES));
            }
            return most;
        } finally {
            // Shutting down in finally lets the pool threads end even when a get has thrown.
            pool.shutdown();
        }
    }

    /**
     * The counter is shared by every thread that calls the one bean.
     */
    public static class LockedCalls {
        private final AtomicInteger inside = new AtomicInteger();

        /**
         * @return how many calls of this process were inside, this one included, when it entered
         */
        @DistributionLock
        public int call() throws InterruptedException {
            // The incremented value counts this call and every call still inside.
            int now = inside.incrementAndGet();
            long pid = ProcessHandle.current().pid();
            System.out.printf("enter pid=%d ms=%d thread=%s inside=%d%n", pid, System.currentTimeMillis(), Thread.currentThread().getName(), now);
            // The pause keeps each call inside long enough that an overlapping call would raise
            // the counter.
            Thread.sleep(50);
            System.out.printf("leave pid=%d ms=%d thread=%s%n", pid, System.currentTimeMillis(), Thread.currentThread().getName());
            inside.decrementAndGet();
            return now;
        }
    }

    /**
     * Without bean-method proxying, lockedCalls is a plain factory method, which is enough because
     * no bean method calls another.
     */
    @Configuration(proxyBeanMethods = false)
    static class Calls {
        @Bean
        public LockedCalls lockedCalls() {
            return new LockedCalls();
        }
    }

    /**
     * Redis, Zookeeper and Etcd differ only in the annotation they add to the inherited
     * LockedCalls bean.
     */
    @EnableDistributedRedisLock
    public static class Redis extends Calls {
    }

    @EnableDistributedZookeeperLock
    public static class Zookeeper extends Calls {
    }

    @EnableDistributedEtcdLock
    public static class Etcd extends Calls {
    }
}
