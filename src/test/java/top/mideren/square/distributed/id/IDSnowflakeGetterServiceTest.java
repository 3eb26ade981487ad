/*
 * Checks that snowflake IDs from two worker ids, drawn concurrently, are all distinct and rise
 * within each thread. Using only four sequence bits spends a millisecond's sequence quickly, so
 * the wait for the next millisecond gets exercised. The test then splits one ID into its worker
 * and time fields and checks that init rejects a worker id that does not fit.
 */
package top.mideren.square.distributed.id;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import top.mideren.square.distributed.core.exception.BusException;
import top.mideren.square.distributed.id.entity.SnowflakeProperties;
import top.mideren.square.distributed.id.service.IDSnowflakeGetterService;

class IDSnowflakeGetterServiceTest {

    @Test
    void idsAreUniqueRisingAndCarryWorkerAndTime() throws Exception {
        // Four sequence bits: a millisecond's sequence is spent after 16 IDs.
        SnowflakeProperties properties = new SnowflakeProperties();
        // Four bits give sequences 0 to 15, so 2000 IDs span many milliseconds.
        properties.setSequenceBits(4);
        IDSnowflakeGetterService first = start(1, properties);
        IDSnowflakeGetterService second = start(2, properties);

        List<CompletableFuture<List<Long>>> threads = new ArrayList<>();
        // Three threads share first, so its synchronized nextId is contended; second runs alone
        // with another worker id.
        for (IDSnowflakeGetterService service : List.of(first, first, first, second)) {
            threads.add(CompletableFuture.supplyAsync(() -> {
                List<Long> ids = new ArrayList<>();
                for (int i = 0; i < 500; i++) {
                    ids.add(service.nextId());
                }
                return ids;
            }));
        }
        Set<Long> all = new HashSet<>();
        for (CompletableFuture<List<Long>> thread : threads) {
            List<Long> ids = thread.get();
            for (int i = 1; i < ids.size(); i++) {
                // Within one thread the IDs must rise strictly, not just differ.
                assertTrue(ids.get(i) > ids.get(i - 1));
            }
            all.addAll(ids);
        }
        // 4 threads times 500 IDs gives 2000; any repeat, within or across workers, makes the set
        // smaller.
        assertEquals(2000, all.size());

        long id = second.nextId();
        // Shifting right by 4 drops the sequence, and masking with 1023 keeps the ten worker bits,
        // which gives 2.
        assertEquals(2, (id >> 4) & 1023);
        // 14 is 10 worker bits plus 4 sequence bits; what remains is milliseconds since the epoch.
        long millis = (id >> 14) + properties.getEpoch();
        assertTrue(Math.abs(System.currentTimeMillis() - millis) < 5000);

        // 1024 >> 10 is 1, not 0, so init throws.
        assertThrows(BusException.class, () -> start(1024, properties));
    }

    private static IDSnowflakeGetterService start(long workerId, SnowflakeProperties properties) {
        IDSnowflakeGetterService service = new IDSnowflakeGetterService(() -> workerId, properties);
        service.init();
        return service;
    }
}
