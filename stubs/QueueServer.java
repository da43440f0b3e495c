/*
 * Stand-in for the queue server, for running and testing the cashier client on a machine without
 * the real one. It keeps its state in memory (cashiers, the queue of tickets, the on-hold pool,
 * the next ticket number and the open push connections) and serves only what the client calls,
 * plus GET /ticket, which stands in for the ticket dispenser.
 *
 * Run from the repo root, with the JDK alone:
 *   java stubs/QueueServer.java [port=8080] [advanced=false] [lowest=1] [highest=99] ["cashiers=Balie 1,Balie 2,Balie 3"]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class QueueServer {

	static final String END_OF_STREAM = "";

	static boolean advanced = false;
	static int lowest = 1;
	static int highest = 99;
	static int nextNumber;
	static int customerCount = 0;

	static final List<Cashier> cashiers = new ArrayList<>();
	static final Deque<Customer> queue = new ArrayDeque<>();
	static final List<OnHold> onHoldPool = new ArrayList<>();
	// Open push connections by uuid, each with the lines still to be written to it.
	static final Map<String, BlockingQueue<String>> connections = new ConcurrentHashMap<>();

	record Customer(String customerId, int number, int entryTime) {
		String json() {
			return String.format("{\"customerId\":%s,\"number\":%d,\"customerCode\":%s,\"entryTime\":%d}",
					quote(customerId), number, quote(String.valueOf(number)), entryTime);
		}
	}

	// sourceCashier is the cashier's JSON as it was when the customer was put on hold.
	record OnHold(Customer customer, String sourceCashier) {
		String json() {
			return String.format("{\"customer\":%s,\"sourceCashier\":%s}", customer.json(), sourceCashier);
		}
	}

	static class Cashier {
		int cashierId;
		String description;
		String connectionUuid;
		Customer currentCustomer;

		String json() {
			return String.format("{\"cashierId\":%d,\"number\":%d,\"description\":%s,\"inUse\":%s,\"currentCustomer\":%s}",
					cashierId, cashierId, quote(description), connectionUuid != null,
					currentCustomer == null ? "null" : currentCustomer.json());
		}
	}

	static class Refused extends RuntimeException {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = 8080;
		String descriptions = "Balie 1,Balie 2,Balie 3";
		for (String arg : args) {
			String[] pair = arg.split("=", 2);
			switch (pair[0]) {
			case "port": port = Integer.parseInt(pair[1]); break;
			case "advanced": advanced = Boolean.parseBoolean(pair[1]); break;
			case "lowest": lowest = Integer.parseInt(pair[1]); break;
			case "highest": highest = Integer.parseInt(pair[1]); break;
			case "cashiers": descriptions = pair[1]; break;
			default: throw new IllegalArgumentException("unknown option " + arg);
			}
		}
		nextNumber = lowest;
		for (String description : descriptions.split(",")) {
			Cashier cashier = new Cashier();
			cashier.cashierId = cashiers.size() + 1;
			cashier.description = description.trim();
			cashiers.add(cashier);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", QueueServer::handle);
		// Push responses stay open, so every request gets a thread of its own.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Queue server stand-in listening on localhost:" + port);
	}

	static void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		int status = 200;
		String body;
		try {
			if (path[0].equals("cashier-connection") && path.length == 3 && path[2].equals("open")) {
				stream(exchange, path[1]);
				return;
			}
			body = answer(path, query);
		} catch (Refused e) {
			status = e.status;
			body = e.getMessage();
		} catch (RuntimeException e) {
			status = 400;
			body = "Bad request: " + e;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static synchronized String answer(String[] path, Map<String, String> query) {
		switch (path[0]) {
		case "cashier-settings":
			return String.format("{\"advanced\":%s,\"lowestNumber\":%d,\"highestNumber\":%d}", advanced, lowest, highest);
		case "cashiers":
			List<String> all = new ArrayList<>();
			for (Cashier cashier : cashiers) {
				all.add(cashier.json());
			}
			return "[" + String.join(",", all) + "]";
		case "onholdpool":
			List<String> pool = new ArrayList<>();
			for (OnHold onHold : onHoldPool) {
				pool.add(onHold.json());
			}
			return "[" + String.join(",", pool) + "]";
		case "update-nextnumber":
			int value = Integer.parseInt(query.get("value"));
			if (value < lowest || value > highest) {
				throw new Refused(400, "Number out of range " + lowest + ".." + highest);
			}
			nextNumber = value;
			return "OK";
		case "ticket":
			Customer ticket = new Customer("c" + ++customerCount, nextNumber, (int) (System.currentTimeMillis() / 1000));
			nextNumber = nextNumber >= highest ? lowest : nextNumber + 1;
			queue.add(ticket);
			push("CustomerEnqueued", ticket.json(), null);
			return ticket.json();
		case "cashier-connection":
			if (path.length == 3 && path[2].equals("close")) {
				BlockingQueue<String> lines = connections.get(path[1]);
				if (lines != null) {
					lines.add(END_OF_STREAM);
				}
				return "OK";
			}
			break;
		case "cashier":
			return cashierAction(findCashier(path[1]), path.length > 2 ? path[2] : "", query);
		}
		throw new Refused(404, "Not found");
	}

	static String cashierAction(Cashier cashier, String action, Map<String, String> query) {
		switch (action) {
		case "":
			return cashier.json();
		case "queuesize":
			return "{\"queueSize\":" + queue.size() + "}";
		case "open":
			if (cashier.connectionUuid != null) {
				throw new Refused(409, "Cashier " + cashier.description + " is already in use");
			}
			cashier.connectionUuid = query.get("connectionUuid");
			cashierChanged(cashier);
			return "OK";
		case "close":
			cashier.connectionUuid = null;
			cashier.currentCustomer = null;
			cashierChanged(cashier);
			return "OK";
		case "next":
			Customer next = queue.poll();
			if (next == null) {
				throw new Refused(409, "No customers waiting");
			}
			cashier.currentCustomer = next;
			push("CustomerDequeued", next.json(), null);
			cashierChanged(cashier);
			return next.json();
		case "ready":
			cashier.currentCustomer = null;
			cashierChanged(cashier);
			return "OK";
		case "hold":
			if (cashier.currentCustomer == null) {
				throw new Refused(409, "Cashier " + cashier.description + " has no customer");
			}
			OnHold onHold = new OnHold(cashier.currentCustomer, cashier.json());
			onHoldPool.add(onHold);
			cashier.currentCustomer = null;
			// The acting client adds the customer to its own pool.
			push("CustomerAddedToOnHoldPool", onHold.json(), cashier.connectionUuid);
			cashierChanged(cashier);
			return "OK";
		case "recall":
			String customerId = query.get("customerId");
			for (OnHold held : onHoldPool) {
				if (held.customer().customerId().equals(customerId)) {
					onHoldPool.remove(held);
					cashier.currentCustomer = held.customer();
					push("CustomerRemovedFromOnHoldPool", quote(customerId), cashier.connectionUuid);
					cashierChanged(cashier);
					return held.customer().json();
				}
			}
			throw new Refused(404, "Customer " + customerId + " is not on hold");
		}
		throw new Refused(404, "Not found");
	}

	static Cashier findCashier(String id) {
		for (Cashier cashier : cashiers) {
			if (String.valueOf(cashier.cashierId).equals(id)) {
				return cashier;
			}
		}
		throw new Refused(404, "Unknown cashier " + id);
	}

	static void cashierChanged(Cashier cashier) {
		push("CashierChanged", cashier.json(), null);
	}

	static void push(String name, String data, String exceptUuid) {
		String line = String.format("{\"name\":%s,\"data\":%s}", quote(name), data);
		for (Map.Entry<String, BlockingQueue<String>> connection : connections.entrySet()) {
			if (!connection.getKey().equals(exceptUuid)) {
				connection.getValue().add(line);
			}
		}
	}

	/**
	 * Writes one event a line until the connection is closed or breaks, then frees the cashiers
	 * that were tied to it.
	 */
	static void stream(HttpExchange exchange, String uuid) throws IOException {
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		connections.put(uuid, lines);
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		try {
			for (String line = lines.take(); !line.equals(END_OF_STREAM); line = lines.take()) {
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException | InterruptedException e) {
			System.out.println("push connection " + uuid + " broke: " + e);
		} finally {
			connectionEnded(uuid);
			exchange.close();
		}
	}

	static synchronized void connectionEnded(String uuid) {
		connections.remove(uuid);
		for (Cashier cashier : cashiers) {
			if (uuid.equals(cashier.connectionUuid)) {
				cashier.connectionUuid = null;
				cashierChanged(cashier);
			}
		}
	}

	static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
						keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
