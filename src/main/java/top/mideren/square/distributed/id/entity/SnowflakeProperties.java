package top.mideren.square.distributed.id.entity;

/**
 * Layout of a snowflake ID: milliseconds since epoch, then workerIdBits of worker id, then
 * sequenceBits of sequence within the millisecond.
 */
public class SnowflakeProperties {

    /**
     * 2020-01-01T00:00:00Z, in milliseconds.
     */
    private long epoch = 1577836800000L;
    /**
     * With 10 worker bits and 12 sequence bits, 41 bits of milliseconds remain below the sign bit,
     * about 69 years after epoch.
     */
    private int workerIdBits = 10;
    /**
     * 12 bits give 4096 IDs per millisecond per worker.
     */
    private int sequenceBits = 12;

    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public int getWorkerIdBits() {
        return workerIdBits;
    }

    public void setWorkerIdBits(int workerIdBits) {
        this.workerIdBits = workerIdBits;
    }

    public int getSequenceBits() {
        return sequenceBits;
    }

    public void setSequenceBits(int sequenceBits) {
        this.sequenceBits = sequenceBits;
    }
}
