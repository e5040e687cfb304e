// Test stand-in for the dispatch server, which cannot be had (see shared/PROTOCOL.md). This class plays
// its ZeroMQ publisher, the one NewOrderListenerService subscribes to: frames "<topic> <URL-encoded JSON>"
// (the JSON carries an increasing seq and a MessageId: NewOrder, CancelOrder, MessageSync), topic = the
// driver's user id, and a bare "H" heartbeat every few seconds. One thread owns the socket.
package stubs;

import org.json.JSONObject;
import org.zeromq.ZMQ;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class Zmq {
    static final int HEARTBEAT_SECONDS = 5;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "DispatchStub-zmq");
        t.setDaemon(true);
        return t;
    });
    private ZMQ.Context ctx;
    private ZMQ.Socket pub;
    private long seq;

    Zmq(String host, int port) throws Exception {
        try {
            thread.submit(() -> {
                ctx = ZMQ.context(1);
                pub = ctx.socket(ZMQ.PUB);
                pub.setLinger(0);
                pub.bind("tcp://" + host + ":" + port);
                return null;
            }).get();
        } catch (Exception e) {
            close();
            throw e;
        }
        thread.scheduleAtFixedRate(() -> pub.send("H"), 0, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
    }

    void publish(String topic, JSONObject payload) {
        thread.execute(() -> {
            seq = Math.max(seq + 1, System.currentTimeMillis());   // increasing, also across restarts
            Dispatch.put(payload, "seq", seq);
            pub.send(topic + " " + URLEncoder.encode(payload.toString(), StandardCharsets.UTF_8));
        });
    }

    void close() {
        try {
            thread.submit(() -> {
                if (pub != null) pub.close();
                if (ctx != null) ctx.term();
            }).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            System.err.println("DispatchStub: ZeroMQ close: " + e);
        }
        thread.shutdownNow();
    }
}
