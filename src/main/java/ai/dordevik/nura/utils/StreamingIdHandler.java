package ai.dordevik.nura.utils;

import java.util.ArrayList;

/**
 * Process-wide record of the streamed measurement: data ids acknowledged by the server and chunk
 * orders sent. The getters return the live lists.
 */
public class StreamingIdHandler {
    private static final StreamingIdHandler instance = new StreamingIdHandler();
    private final ArrayList<String> midList = new ArrayList<>();
    private final ArrayList<Integer> chunkOrder = new ArrayList<>();

    public static StreamingIdHandler getInstance() {
        return instance;
    }

    public synchronized void addChunkOrder(int order) {
        // Duplicates are kept, in call order.
        chunkOrder.add(order);
    }

    public synchronized void addMid(String measurementDataId) {
        midList.add(measurementDataId);
    }

    /**
     * Adds take the instance lock, so callers iterating this live list should hold that lock or
     * copy it first.
     */
    public ArrayList<String> getMidList() {
        return midList;
    }

    public ArrayList<Integer> getChunkOrder() {
        return chunkOrder;
    }

    /**
     * Both lists are cleared together so they describe the same measurement.
     */
    public synchronized void clear() {
        midList.clear();
        chunkOrder.clear();
    }
}
