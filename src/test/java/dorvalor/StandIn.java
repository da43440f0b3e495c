package dorvalor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Runs the queue-server stand-in from stubs/ as the README starts it, on the port that settings.xml
 * names.
 */
public class StandIn {

	private final List<String> command = new ArrayList<String>();
	private final int port = new DorvaLorSettings().getPort();
	private Process process;

	public StandIn(String... options) throws Exception {
		command.addAll(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/QueueServer.java", "port=" + port));
		command.addAll(Arrays.asList(options));
		start();
	}

	public void start() throws Exception {
		// Its output goes to a file, so a stand-in left running cannot hold the test run's output open.
		process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stand-in.log"))).start();
		for (int i = 0; i < 200; i++) {
			try {
				new Socket("localhost", port).close();
				return;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new IOException("stand-in did not start");
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	/** Draws a ticket, as the ticket dispenser does, and returns its number. */
	public int drawTicket() throws Exception {
		try (InputStream in = new URL("http://localhost:" + port + "/ticket").openStream()) {
			return JSONMarshaller.deserializeCustomer(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getNumber();
		}
	}
}
