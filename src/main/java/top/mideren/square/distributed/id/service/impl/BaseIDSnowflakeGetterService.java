package top.mideren.square.distributed.id.service.impl;

import top.mideren.square.distributed.core.exception.BusException;
import top.mideren.square.distributed.core.interfaces.ILifecycle;
import top.mideren.square.distributed.id.entity.SnowflakeProperties;
import top.mideren.square.distributed.id.service.IRegisterNodeService;

/**
 * Snowflake ID generation: init() registers the node for its worker id, nextId() gives IDs.
 */
public abstract class BaseIDSnowflakeGetterService implements ILifecycle {

    private final IRegisterNodeService registerNodeService;
    private final SnowflakeProperties snowflakeProperties;
    private long workerId;
    /**
     * -1 makes the first call always start a fresh millisecond with sequence 0.
     */
    private long lastTimestamp = -1L;
    private long sequence;

    protected BaseIDSnowflakeGetterService(IRegisterNodeService registerNodeService, SnowflakeProperties snowflakeProperties) {
        this.registerNodeService = registerNodeService;
        this.snowflakeProperties = snowflakeProperties;
    }

    @Override
    public void init() {
        long id = registerNodeService.registerNode();
        // A valid id fits in workerIdBits: with 10 bits, 0 to 1023 shift to 0 and 1024 does not.
        if (id < 0 || id >> snowflakeProperties.getWorkerIdBits() != 0) {
            throw new BusException("worker id out of range: " + id);
        }
        workerId = id;
    }

    /**
     * @return the next ID: milliseconds since the epoch, then the worker id, then the sequence
     */
    public synchronized long nextId() {
        // Synchronized: lastTimestamp and sequence must change together for all callers.
        long timestamp = System.currentTimeMillis();
        if (timestamp < lastTimestamp) {
            throw new BusException("clock moved backwards by " + (lastTimestamp - timestamp) + " ms");
        }
        int sequenceBits = snowflakeProperties.getSequenceBits();
        if (timestamp == lastTimestamp) {
            // With 12 bits the mask is 4095, so after 4095 the sequence wraps to 0.
            sequence = (sequence + 1) & ~(-1L << sequenceBits);
            // The sequence of this millisecond is spent: wait for the next one.
            while (sequence == 0 && timestamp <= lastTimestamp) {
                timestamp = System.currentTimeMillis();
            }
        } else {
            sequence = 0;
        }
        lastTimestamp = timestamp;
        // E.g. 1000 ms after epoch, worker 5, sequence 3: 1000<<22 | 5<<12 | 3 = 4194324483.
        return (timestamp - snowflakeProperties.getEpoch()) << (snowflakeProperties.getWorkerIdBits() + sequenceBits)
                | workerId << sequenceBits | sequence;
    }
}
