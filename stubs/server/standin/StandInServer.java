// Stand-in for the app's two servers, on this machine: the ad server (https, port 443) answers
// /showmobileads.php?d=N[&o=P|L] with the folder's file dN[o].json (none: {"type":0}) and serves the
// folder's other files, such as ad images; the registration endpoint (http, port 80) appends each
// registration's form to the folder's registrations.txt and answers Success. Its certificate is made
// with the JDK's keytool as target/standin.p12 (password "standin"), which the tests trust.
// Run from the project's folder: java stubs/server/standin/StandInServer.java <folder>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
  private static final char[] PASSWORD = "standin".toCharArray();

  public static void main(String[] args) throws Exception {
    start(new File(args[0]));
    System.out.println("Serving " + args[0] + " on ports 443 and 80");
  }

  public static void start(final File folder) throws Exception {
    folder.mkdirs();
    new File("target").mkdirs();
    File keyStoreFile = new File("target", "standin.p12");
    if (!keyStoreFile.exists()) {
      Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
          "-alias", "standin", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=www.ads-server.example",
          "-ext", "SAN=dns:www.ads-server.example,dns:www.apps-server.example", "-storetype", "PKCS12",
          "-keystore", keyStoreFile.getPath(), "-storepass", "standin").inheritIO().start();
      if (keytool.waitFor() != 0) {
        throw new IOException("keytool failed");
      }
    }
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(keyStoreFile)) {
      keyStore.load(in, PASSWORD);
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keyStore, PASSWORD);
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(keyManagers.getKeyManagers(), null, null);

    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
    for (HttpServer server : new HttpServer[] {https, http}) {
      server.createContext("/", exchange -> answer(folder, exchange));
      server.start();
    }
  }

  private static void answer(File folder, HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getRawQuery();
    byte[] body;
    int status = 200;
    if (path.equals("/registerappuser.php")) {
      String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      if (query != null) {
        form = form.isEmpty() ? query : query + "&" + form;
      }
      System.out.println("registration: " + form);
      Files.writeString(new File(folder, "registrations.txt").toPath(), form + "\n",
          StandardOpenOption.CREATE, StandardOpenOption.APPEND);
      body = "Success".getBytes(StandardCharsets.UTF_8);
    } else if (path.equals("/showmobileads.php")) {
      String name = "";
      for (String pair : String.valueOf(query).split("&")) {
        name += pair.startsWith("d=") || pair.startsWith("o=") ? pair.substring(2) : "";
      }
      File ad = new File(folder, "d" + name + ".json");
      body = ad.isFile() ? Files.readAllBytes(ad.toPath()) : "{\"type\":0}".getBytes(StandardCharsets.UTF_8);
    } else {
      File file = new File(folder, path);
      body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
      status = file.isFile() ? 200 : 404;
    }
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
