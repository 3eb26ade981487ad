/*
 * Runs the etcd backend end to end. It checks that locked calls never overlap, that unlocking
 * without holding fails, and that the lock is reentrant per thread and blocks other threads. It
 * also checks that an interrupted waiter and an interrupted holder both give up their claim, and
 * that no keep-alive thread named etcd-lock is left afterwards.
 */
package top.mideren.square.distributed.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

import top.mideren.square.distributed.core.exception.BusException;
import top.mideren.square.example.ExampleApplication;

/**
 * Needs etcd on 127.0.0.1:2379 (.ci/run starts it).
 */
class EtcdLockTest {

    @Test
    void callsNeverOverlapReenterPerThreadAndLeaveNoKeepAlive() throws Exception {
        // A blank password: the client connects without credentials.
        try (ConfigurableApplicationContext context = ExampleApplication.start("etcd",
                "--square.lock.etcd.nodes=http://127.0.0.1:2379",
                "--square.lock.etcd.auth.user=root",
                "--square.lock.etcd.auth.password=",
                "--square.lock.etcd.key=square-test",
                "--square.lock.etcd.lease=5")) {
            // A result of 1 means no two of the 12 calls were inside at once.
            assertEquals(1, ExampleApplication.callFromThreads(context.getBean(ExampleApplication.LockedCalls.class), 4, 3));

            Lock lock = context.getBean(Lock.class);
            // The main thread holds nothing here, so unlock must fail.
            assertThrows(BusException.class, lock::unlock);
            // Two locks and one unlock leave the main thread still holding one count.
            lock.lock();
            lock.lock();
            lock.unlock();
            CompletableFuture<Void> other = CompletableFuture.runAsync(() -> {
                lock.lock();
                lock.unlock();
            });
            Thread.sleep(500);
            // After half a second the other thread is still blocked, because one count is held.
            assertFalse(other.isDone());
            // The last count is released, so the other thread can finish within the ten-second
            // wait.
            lock.unlock();
            other.get(10, TimeUnit.SECONDS);

            // A waiter interrupted in lock, and a holder interrupted in unlock, still give up their leases.
            lock.lock();
            CompletableFuture<Void> waiter = new CompletableFuture<>();
            // Main holds the lock, so this thread blocks in lock until it is interrupted; its
            // BusException fails waiter.
            Thread waiting = new Thread(() -> {
                try {
                    lock.lock();
                    waiter.complete(null);
                } catch (BusException e) {
                    waiter.completeExceptionally(e);
                }
            });
            waiting.start();
            Thread.sleep(500);
            waiting.interrupt();
            // The failed waiter makes get throw ExecutionException.
            assertThrows(ExecutionException.class, () -> waiter.get(10, TimeUnit.SECONDS));
            // Setting main's interrupt flag makes this unlock fail with BusException.
            Thread.currentThread().interrupt();
            assertThrows(BusException.class, lock::unlock);
            // Clearing the flag keeps the later sleep and get from throwing InterruptedException.
            Thread.interrupted();
            // Another thread taking and releasing the lock shows that neither the waiter nor the
            // interrupted holder still has a claim.
            CompletableFuture.runAsync(() -> {
                lock.lock();
                lock.unlock();
            }).get(10, TimeUnit.SECONDS);

            // The keep-alive threads get up to five seconds to end before the count is checked.
            long deadline = System.currentTimeMillis() + 5000;
            while (keepAliveThreads() > 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertEquals(0, keepAliveThreads());
        }
    }

    private static long keepAliveThreads() {
        // Counts live threads whose name is exactly etcd-lock.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("etcd-lock")).count();
    }
}
