/*
 * Holds one streamed chunk's order, start and end times, duration, meta bytes and payload bytes;
 * the constructor keeps the given arrays without copying them.
 */
package ai.dordevik.nura.utils;

public class StreamingHelper {
    int chunkOrder;
    long chunkStartTime;
    long chunkEndTime;
    float chunkDuration;

    byte[] meta;
    byte[] protoPayload;

    public StreamingHelper(int order, long ts, long te, float dur, byte[] m, byte[] payload)
    {
        chunkOrder = order;
        chunkStartTime = ts;
        chunkEndTime = te;
        chunkDuration = dur;

        meta = m;
        protoPayload = payload;
    }
}
