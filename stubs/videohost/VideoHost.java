// Replacement for the VOD service's video host, on the JDK's HTTP server. GET /initVod looks the
// contentsId up in a catalog folder holding one properties file per content (contPassword, movie):
// 404 for an unknown content, 403 for a wrong password, else 200 with {"playerSec": movie}.
// Start: java stubs/videohost/VideoHost.java CATALOG PORT
package videohost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class VideoHost
{
  public static void main(String[] args) throws IOException
  {
    HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
    System.out.println("video host at 127.0.0.1:" + server.getAddress().getPort());
  }

  public static HttpServer start(final File catalog, int port) throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/initVod", exchange ->
    {
      Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
      File content = new File(catalog, query.getOrDefault("contentsId", "") + ".properties");
      if (!content.isFile())
      {
        reply(exchange, 404, "unknown content");
        return;
      }
      Properties properties = new Properties();
      try (InputStream in = new FileInputStream(content))
      {
        properties.load(in);
      }
      if (!properties.getProperty("contPassword", "").equals(query.getOrDefault("contPassword", "")))
      {
        reply(exchange, 403, "wrong password");
        return;
      }
      String movie = properties.getProperty("movie", "").replace("\\", "\\\\").replace("\"", "\\\"");
      reply(exchange, 200, "{\"playerSec\": \"" + movie + "\"}");
    });
    server.start();
    return server;
  }

  private static Map<String, String> parseQuery(String rawQuery)
  {
    Map<String, String> query = new HashMap<String, String>();
    if (rawQuery != null)
    {
      for (String pair : rawQuery.split("&"))
      {
        String[] parts = pair.split("=", 2);
        query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
            parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
      }
    }
    return query;
  }

  private static void reply(HttpExchange exchange, int status, String body) throws IOException
  {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(bytes);
    }
  }
}
