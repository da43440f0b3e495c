/*
 * Background thread that reads a streamed HTTP response body as newline-separated UTF-8 text and
 * hands each non-blank line to a ChannelListener. When the body ends, the stop flag is seen or a
 * read throws IOException, the listener's channelDown is called, which in Client starts
 * reconnection. A 100 ms sleep follows every line.
 */
package dorvalor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class InboundChannel extends Thread {

    private static final int POLL_INTERVAL = 100;

    private final HttpResponse httpResponse;

    private final ChannelListener listener;
    
    /**
     * Volatile because stopListening runs on another thread; the flag is checked only between
     * lines, so a thread blocked in read stays there until the next newline or the end of the
     * stream.
     */
    private volatile boolean stop = false;
    
    public InboundChannel(HttpResponse httpResponse, ChannelListener listener) {
        this.httpResponse = httpResponse;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                Reader is = new InputStreamReader(entity.getContent(), "UTF-8");
                int c = 0;
                boolean endOfStream = false;
                while (!stop && !endOfStream) {
                    String s = "";
                    boolean endOfMessage = false;
                    // Builds one line. For input a, newline, newline, b and then end of stream,
                    // the loop yields a, then an empty line that is skipped, then b with
                    // endOfStream set, which ends the outer loop after b is delivered.
                    while (!endOfMessage) {
                        // One character per read, decoded from UTF-8.
                        c = is.read();
                        endOfStream = c == -1;
                        endOfMessage = c == '\n' || endOfStream;
                        if (!endOfMessage) {
                            s = s + (char) c;
                        }
                    }
                    // A carriage return before the newline stays in the delivered text; trimming
                    // here only decides whether the line is blank.
                    if (s.trim().length() > 0) {
                        try {
                            listener.messageReceived(s);
                        } catch (QueueSystemException e) {
                            // One message that cannot be handled is skipped; the channel reads on.
                            System.out.println("error handling message: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    Thread.sleep(POLL_INTERVAL);
                }
                System.out.println("stopped or out of data");
                // Reached on end of stream or stop. A failed read also counts as the channel going
                // down.
                listener.channelDown();
            }
        } catch (ClientProtocolException cpe) {
            System.out.println("error reading from input stream: " + cpe.getMessage());
        } catch (IOException ioe) {
            System.out.println("error reading from input stream:"  + ioe.getMessage());
            listener.channelDown();
        } catch (InterruptedException e) {
            System.out.println("error reading from input stream: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public void stopListening() {
        stop = true;
    }

}
