// Stands in for the OpenAI-style chat completions service the chat page calls (the model service
// can't be had here): no model runs; the reply is computed from the request.
package chatservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers POST /v1/chat/completions on 127.0.0.1. Run on its own with main (port argument,
 * default 18089); tests call start(port) and stop(0) the server it returns.
 */
public class ChatServiceStub {

    private static final AtomicInteger lastId = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("Chat service stand-in at http://127.0.0.1:" + port + "/v1/chat/completions");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/chat/completions", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                String body;
                if (!"POST".equals(exchange.getRequestMethod())) {
                    status = 405;
                    body = error("Use POST");
                } else {
                    try {
                        body = answer(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                    } catch (Exception e) {
                        status = 400;
                        body = error("Unreadable chat completions request: " + e.getMessage());
                    }
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /**
     * The reply repeats the conversation's last user message and says where it stands in the
     * conversation. Throws when the request has no model, no messages or no user message.
     */
    static String answer(String requestBody) throws Exception {
        JSONObject request = new JSONObject(requestBody);
        String model = request.getString("model");
        JSONArray messages = request.getJSONArray("messages");
        String lastUserMessage = null;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if ("user".equals(message.getString("role"))) {
                lastUserMessage = message.getString("content");
            }
        }
        if (lastUserMessage == null) {
            throw new IllegalArgumentException("no user message");
        }
        String content = "You said: " + lastUserMessage + " (message " + messages.length()
                + " of the conversation)";
        JSONObject choice = new JSONObject().put("index", 0).put("finish_reason", "stop")
                .put("message", new JSONObject().put("role", "assistant").put("content", content));
        return new JSONObject().put("id", "chatcmpl-" + lastId.incrementAndGet())
                .put("object", "chat.completion")
                .put("created", System.currentTimeMillis() / 1000)
                .put("model", model)
                .put("choices", new JSONArray().put(choice)).toString();
    }

    private static String error(String message) {
        return "{\"error\":{\"message\":" + JSONObject.quote(message) + ",\"type\":\"invalid_request_error\"}}";
    }
}
