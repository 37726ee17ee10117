/*
 * Posts RequestTasks through RequestManager.process to a loopback HttpServer. Its handler blocks
 * on a latch before answering "ret=0", so two posts can be outstanding at once. Each task's
 * callback appends "url success" to a shared Vector, which records the order and the number of
 * answers.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The HTTP request queue: RequestManager posts tasks to a loopback endpoint that answers "ret=0". */
public class RequestManagerTest {
    /**
     * Counted down once; after that the latch stays open, so later requests get their answer at
     * once.
     */
    static final CountDownLatch answer = new CountDownLatch(1);
    static String url;

    @BeforeClass
    public static void server() throws Exception {
        UiWidgetTest.phone();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    answer.await();
                } catch (InterruptedException e) {
                }
                // Content length 5 matches the five bytes of "ret=0".
                ex.sendResponseHeaders(200, 5);
                ex.getResponseBody().write("ret=0".getBytes());
                ex.close();
            }
        });
        // A cached pool lets the second request be handled while the first handler still waits on
        // the latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * process is run on its own thread because it does not return until the answer or failure
     * arrives.
     */
    static Thread post(final String to, final Vector results) {
        final RequestTask t = new RequestTask();
        t.url = to;
        t.data = "q=1".getBytes();
        t.callback = new ResultCallback() {
            public void onResult(RequestTask task, boolean success) {
                results.addElement(task.url + " " + success);
            }
        };
        Thread thread = new Thread() {
            public void run() {
                RequestManager.getInstance().process(t);
            }
        };
        thread.start();
        return thread;
    }

    @Test
    public void twoThreadsPostingEachGetTheirOwnAnswerOnce() throws Exception {
        Vector results = new Vector();
        // a starts 300 ms before b, and both wait on the latch. Releasing it must give exactly one
        // result each, with a's first.
        Thread a = post(url + "a", results);
        Thread.sleep(300);
        Thread b = post(url + "b", results);
        Thread.sleep(300);
        answer.countDown();
        a.join(5000);
        b.join(5000);
        assertEquals("[" + url + "a true, " + url + "b true]", results.toString());
    }

    @Test
    public void requestThatCannotBeOpenedIsReportedFailed() throws Exception {
        Vector results = new Vector();
        // A URL with an unknown scheme cannot be opened; the callback must report false for it.
        post("nosuch://127.0.0.1/", results).join(5000);
        assertEquals("[nosuch://127.0.0.1/ false]", results.toString());
    }
}
