/*
 * A static LIFO pool of DataPacket objects, capped at MAX_POOLED and guarded by locking on the
 * deque. obtain takes the most recently recycled packet or makes a new Packet; recycle blanks the
 * packet's fields and keeps it if there is room; clear and trim drop every pooled packet.
 */
package memory;

import java.util.ArrayDeque;

import obvara.connection.DataPacket;

/**
 * Pool of the packets that carry stream data: a packet is obtained, filled, sent and recycled.
 * When memory runs low the idle packets are dropped.
 */
public final class MemoryTrimmer {
    private static final int MAX_POOLED = 32;
    private static final ArrayDeque<DataPacket> POOL = new ArrayDeque<>();

    private MemoryTrimmer() {
    }

    public static DataPacket obtain() {
        synchronized (POOL) {
            DataPacket packet = POOL.poll();
            // An empty pool never blocks the caller; it falls back to a fresh Packet.
            return packet != null ? packet : new Packet();
        }
    }

    public static void recycle(DataPacket packet) {
        // Fields are reset before the packet enters the pool, so a packet handed out by obtain
        // never carries an old payload, offset, length or index.
        packet.setPayload(null);
        packet.setOffset(0);
        packet.setLength(0);
        packet.setIndex(0);
        synchronized (POOL) {
            // With 32 already pooled the packet is simply not kept, so the pool never holds more
            // than 32.
            if (POOL.size() < MAX_POOLED) {
                POOL.push(packet);
            }
        }
    }

    public static void clear() {
        synchronized (POOL) {
            POOL.clear();
        }
    }

    public static void trim() {
        clear();
    }

    /**
     * Payload bytes from offset on; length is the value the sender or receiver gave it.
     */
    private static final class Packet implements DataPacket {
        private int index;
        private byte[] data;
        private int offset;
        private int length;

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public int getLength() {
            return length;
        }

        @Override
        public void setLength(int len) {
            this.length = len;
        }

        @Override
        public void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public int getCapacity() {
            // Capacity is counted from offset: a 1,024-byte array at offset 24 gives 1,000, and no
            // array gives 0.
            return data == null ? 0 : data.length - offset;
        }

        @Override
        public void setPayload(byte[] bytes) {
            this.data = bytes;
        }
    }
}
