/*
 * Feeds InboundChannel a ready-made HTTP 200 response and checks that one line the listener fails
 * to parse neither stops the reading nor hides later lines.
 */
package dorvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

/**
 * InboundChannel reading a push stream, with a listener that parses each line as the client does.
 */
public class InboundChannelTest {

	@Test
	public void aMessageTheListenerCannotHandleDoesNotEndTheChannel() throws Exception {
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		// The first line is cut-off JSON, so deserializeEvent throws on it; the second parses, and
		// after it the body ends, which should count the latch down.
		response.setEntity(new StringEntity("{\"name\":\n{\"name\":\"CustomerEnqueued\",\"data\":null}\n"));
		List<String> handled = new CopyOnWriteArrayList<String>();
		CountDownLatch down = new CountDownLatch(1);
		new InboundChannel(response, new ChannelListener() {
			@Override
			public void messageReceived(String message) throws QueueSystemException {
				handled.add(JSONMarshaller.deserializeEvent(message).getData());
			}

			@Override
			public void channelDown() {
				down.countDown();
			}
		}).start();
		assertTrue(down.await(5, TimeUnit.SECONDS));
		// Only the second line was handled.
		assertEquals(1, handled.size());
	}
}
