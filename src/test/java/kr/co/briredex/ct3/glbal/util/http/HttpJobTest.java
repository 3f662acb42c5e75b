/*
 * Runs HttpJob as a thread against a local HttpServer and checks both the request it sends and the
 * message it hands back. The server records each request and answers according to the path. run
 * waits for the thread, then idles the main looper so the Handler, bound to that looper, stores
 * the reply's what and data in fields. Each run overwrites those fields, so every assert reads
 * only the latest job.
 */
package kr.co.briredex.ct3.glbal.util.http;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** HttpJob against a server on 127.0.0.1 that answers "ret=..,size=..,data=..". */
@RunWith(RobolectricTestRunner.class)
public class HttpJobTest {
	private HttpServer server;
	private String address;
	/**
	 * Method, URI and body of the last request, e.g. "POST /ok tag=1&size=4&data=h+i%26"; written
	 * on the server's thread.
	 */
	private String request;
	private int what;
	/**
	 * A copy of the message data, taken because a Message is recycled after handleMessage returns.
	 */
	private Bundle data;

	/**
	 * Replies posted to this Handler run only when the main looper is idled, which run does after
	 * join.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			what = msg.what;
			data = new Bundle(msg.getData());
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and address is built from the port actually
		// bound; backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The body is read to the end before answering, so request holds all of it.
			in.transferTo(body);
			request = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body;
			String path = ex.getRequestURI().getPath();
			// /size claims size 9 for the 5-char "hello", /ret answers ret=0, and any other path
			// gets a good reply whose size 5 matches "hello".
			String answer = path.equals("/size") ? "ret=1,size=9,data=hello"
					: path.equals("/ret") ? "ret=0,size=3,data=bad" : "ret=1,size=5,data=hello";
			byte[] out = answer.getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		address = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// A delay of 0 seconds closes the server without waiting for open exchanges.
		server.stop(0);
	}

	private void run(String address, String url, String type) throws Exception {
		// Code 7 and the body "h i&" go in. The space and ampersand show the form encoding as
		// h+i%26, and size=4 is the body's length.
		HttpJob job = new HttpJob(7, address, url, "h i&", type, handler);
		job.start();
		// Waits at most 30 000 ms for the thread before idling the looper.
		job.join(30000);
		ShadowLooper.idleMainLooper();
		// Every reply, success or error, is expected to carry back the url and the code 7 given to
		// the job.
		assertEquals(url, data.getString("url"));
		assertEquals(7, data.getInt("code"));
	}

	@Test
	public void postGivesSuccessWithData() throws Exception {
		run(address, "/ok", "post");
		// post sends tag=1 ahead of size and data in the body; get, in the next test, puts only
		// size and data in the query.
		assertEquals("POST /ok tag=1&size=4&data=h+i%26", request);
		assertEquals(HttpJob.HTTP_SUCCESS, what);
		assertEquals("hello", data.getString("result"));
	}

	/** get's query, form-encoded; a wrong size, a ret other than 1 and no server are errors. */
	@Test
	public void getAndErrors() throws Exception {
		run(address, "/ok", "get");
		// The trailing space is the empty body of a GET.
		assertEquals("GET /ok?size=4&data=h+i%26 ", request);
		assertEquals(HttpJob.HTTP_SUCCESS, what);

		// A size of 9 against 5-char data gives "size error", with the whole raw reply as msg.
		run(address, "/size", "post");
		assertEquals(HttpJob.HTTP_ERROR, what);
		assertEquals("size error", data.getString("error"));
		assertEquals("ret=1,size=9,data=hello", data.getString("msg"));

		// ret=0 gives "ret", and msg is only the data part, "bad".
		run(address, "/ret", "get");
		assertEquals(HttpJob.HTTP_ERROR, what);
		assertEquals("ret", data.getString("error"));
		assertEquals("bad", data.getString("msg"));

		// With the server stopped the connection fails, which is expected as "Network Error"; run
		// still checks url and code on that reply.
		server.stop(0);
		run(address, "/ok", "post");
		assertEquals(HttpJob.HTTP_ERROR, what);
		assertEquals("Network Error", data.getString("error"));
	}
}
