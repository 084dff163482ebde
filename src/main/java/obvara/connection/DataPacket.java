package obvara.connection;

public interface DataPacket {

    int getIndex();
    void setIndex(int index);

    byte[] getData();

    int getLength();

    void setLength(int len);

    void setOffset(int offset);

    int getCapacity();

    void setPayload(byte[] bytes);
}
