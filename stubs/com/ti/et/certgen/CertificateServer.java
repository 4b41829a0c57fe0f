package com.ti.et.certgen;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the developer-certificate server, on this machine's loopback address, port 80.
 * A form posted to one of the two generator paths makes a certificate for the serial in its
 * "serials" field, for a grey or a colour device by path, and the answer is a page linking to it
 * as "certificates"; the certificate file is served under that link. It signs nothing: the file
 * names the serial, the display and the time it was made.
 */
public final class CertificateServer {

  private static final Logger LOG = Logger.getLogger(CertificateServer.class.getName());
  private static final Pattern SERIAL = Pattern.compile("name=\"serials\"\r\n\r\n([^\r\n]+)");
  private static final String CERTIFICATES = "/certificates/";
  private static final String CERTIFICATE_FILE = "devunit.cer.tns";

  private final Map<String, byte[]> certificates = new ConcurrentHashMap<String, byte[]>();
  private final AtomicInteger made = new AtomicInteger();

  /**
   * Starts the server.
   *
   * @param args array of commandline args &nbsp;(ignored)
   * @throws IOException when port 80 cannot be had
   */
  public static void main(String[] args) throws IOException {
    CertificateServer certificateServer = new CertificateServer();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
    server.createContext("/cert-gen-bw/certgen-grey.jsp", exchange -> certificateServer.generate(exchange, "grey"));
    server.createContext("/cert-gen-color/certgen-color.jsp", exchange -> certificateServer.generate(exchange, "color"));
    server.createContext(CERTIFICATES, certificateServer::download);
    server.start();
    LOG.info("Certificate server listening on " + server.getAddress());
  }

  private void generate(HttpExchange exchange, String display) throws IOException {
    String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Matcher serial = SERIAL.matcher(form);
    if (!"POST".equals(exchange.getRequestMethod()) || !serial.find()) {
      answer(exchange, 400, "no serial".getBytes(StandardCharsets.UTF_8));
      return;
    }
    String id = "cert-" + made.incrementAndGet();
    String certificate = "DEVELOPER UNIT CERTIFICATE\nserial: " + serial.group(1) + "\ndisplay: " + display
        + "\nmade: " + Instant.now() + "\n";
    certificates.put(id, certificate.getBytes(StandardCharsets.UTF_8));
    LOG.info("Made " + id + " for " + serial.group(1) + " (" + display + ")");

    String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + CERTIFICATES + id;
    answer(exchange, 200, ("<html><body>\n<a href=\"" + link + "\">certificates</a>\n</body></html>\n")
        .getBytes(StandardCharsets.UTF_8));
  }

  private void download(HttpExchange exchange) throws IOException {
    String[] path = exchange.getRequestURI().getPath().substring(CERTIFICATES.length()).split("/");
    byte[] certificate = path.length == 2 && CERTIFICATE_FILE.equals(path[1]) ? certificates.get(path[0]) : null;
    if (certificate == null) {
      answer(exchange, 404, "no such certificate".getBytes(StandardCharsets.UTF_8));
    } else {
      answer(exchange, 200, certificate);
    }
  }

  private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
