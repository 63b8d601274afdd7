/*
 * Checks three utilities on edge input and under concurrency. CommonUtils.matcherSearchWebText
 * must highlight every match of a search term. HttpURLData.sendGetHttpRequest, called from two
 * threads at once against a JDK HttpServer, must give each caller its own answer. Log must stay
 * consistent while four threads write to it.
 */
package com.miraro.chatbot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpDeskUtilsTest {

	@Test
	public void aSearchTermAtTheEndOfAFaqIsHighlightedToo() {
		String mark = "<font color = #F59701>";
		// A match at the very end of the text is wrapped, and a repeated term has every match
		// wrapped, each closed by </font>.
		assertEquals("Restart the " + mark + "game</font>", CommonUtils.matcherSearchWebText("Restart the game", "game"));
		assertEquals(mark + "go</font> and " + mark + "go</font>", CommonUtils.matcherSearchWebText("go and go", "go"));
	}

	@Test
	public void twoGetsAtOnceEachReadTheirOwnAnswer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress; the
		// cached pool serves both requests in parallel rather than one after the other.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The path minus its leading slash is both the delay key and the response body, so
				// each caller can tell whose answer it received.
				String name = exchange.getRequestURI().getPath().substring(1);
				try {
					// first answers after 500 ms and second after 1000 ms, while second starts 200
					// ms after first; both requests are therefore in flight together, and any
					// state shared inside the client would swap or lose the answers.
					Thread.sleep(name.equals("first") ? 500 : 1000);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				byte[] body = name.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		http.start();
		final String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		// Each thread writes only its own slot, and join makes those writes visible to the test
		// thread.
		final String[] answers = new String[2];
		Thread first = new Thread(new Runnable() {
			@Override
			public void run() {
				answers[0] = HttpURLData.sendGetHttpRequest(base + "first");
			}
		});
		Thread second = new Thread(new Runnable() {
			@Override
			public void run() {
				answers[1] = HttpURLData.sendGetHttpRequest(base + "second");
			}
		});
		first.start();
		Thread.sleep(200);
		second.start();
		first.join();
		second.join();
		http.stop(0);
		assertEquals("first", answers[0]);
		assertEquals("second", answers[1]);
	}

	@Test
	public void threadsLoggingAtOnceKeepTheRecentEntries() throws Exception {
		final List<Throwable> thrown = new ArrayList<Throwable>();
		List<Thread> threads = new ArrayList<Thread>();
		// Four threads write 20000 entries each, 80000 in all, at the same time inside Log.d.
		for (int t = 0; t < 4; t++) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						for (int i = 0; i < 20000; i++) {
							Log.d("Elva", "entry " + i);
						}
					} catch (Throwable e) {
						// The threads share the thrown list, so additions to it are synchronized.
						synchronized (thrown) {
							thrown.add(e);
						}
					}
				}
			});
			threads.add(thread);
			thread.start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertTrue(thrown.toString(), thrown.isEmpty());
		ArrayList<HashMap> logs = Log.getLogs();
		// The log keeps a bounded number of recent entries, 101 here out of the 80000 written, and
		// none of them may be null after the concurrent writes.
		assertEquals(101, logs.size());
		for (HashMap entry : logs) {
			assertNotNull(entry);
		}
	}
}
