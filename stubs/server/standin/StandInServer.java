// Stand-in: a small HTTP server on this machine for the app's remote tracks, since the real file
// and stream hosts can't be had. It serves the audio files of one folder, an extended M3U list of
// them (/playlist.m3u), a live stream that loops the first of them (/stream) and, like a Shoutcast
// v1 server, the stream's status line (/7.html), counted from the listeners it really has.
// Start it by hand: java stubs/server/standin/StandInServer.java [port] [media folder]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;

public final class StandInServer {
    private final HttpServer server;
    private final File mediaDir;
    private final int maxListeners;
    private final int bitrate;
    private final Set<String> uniqueListeners = new HashSet<>();
    private int currentListeners;
    private int peakListeners;

    /**
     * Serves the .ogg and .mp3 files of mediaDir on localhost:port. The stream's status reports
     * maxListeners slots and the given bitrate in kbps.
     */
    public StandInServer(int port, File mediaDir, int maxListeners, int bitrate) throws IOException {
        this.mediaDir = mediaDir;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File media = new File(args.length > 1 ? args[1] : "stubs/server/media");
        new StandInServer(port, media, 100, 128);
        System.out.println("Serving " + media + " on http://localhost:" + port + "/ (Ctrl-C stops)");
    }

    private File[] audioFiles() {
        File[] files = mediaDir.listFiles((dir, name) -> name.endsWith(".ogg") || name.endsWith(".mp3"));
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File[] files = audioFiles();
        try {
            if (path.equals("/7.html")) {
                send(exchange, 200, "text/html", statusPage(files).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/playlist.m3u")) {
                send(exchange, 200, "audio/x-mpegurl", playlist(files).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/stream") && files.length > 0) {
                stream(exchange, files[0]);
            } else {
                File file = new File(mediaDir, path.substring(1));
                if (!path.contains("..") && Arrays.asList(files).contains(file)) {
                    send(exchange, 200, contentType(file), Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * currentlisteners, streamstatus, peaklisteners, maxlisteners, uniquelisteners, bitrate,
     * songtitle: the stream is up (1) when there is a file to play.
     */
    private synchronized String statusPage(File[] files) {
        // Streamstatus is 1 whenever a file exists, even with no source playing, and songtitle is
        // always the first file's title; on a real server both come from the connected source.
        String title = files.length > 0 ? titleOf(files[0]) : "";
        return "<html><body>" + currentListeners + "," + (files.length > 0 ? 1 : 0) + "," + peakListeners + ","
                + maxListeners + "," + uniqueListeners.size() + "," + bitrate + "," + title + "</body></html>";
    }

    private static String playlist(File[] files) {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (File file : files) {
            m3u.append("#EXTINF:-1,").append(titleOf(file)).append('\n').append(file.getName()).append('\n');
        }
        return m3u.toString();
    }

    /**
     * Sends the file over and over until the listener goes away.
     */
    private void stream(HttpExchange exchange, File file) throws IOException {
        synchronized (this) {
            currentListeners++;
            peakListeners = Math.max(peakListeners, currentListeners);
            uniqueListeners.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        try {
            byte[] audio = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file));
            exchange.getResponseHeaders().set("icy-name", titleOf(file));
            exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrate));
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            while (true) {
                out.write(audio);
                out.flush();
                // The whole file goes out at once, followed by a one-second pause, so this stream
                // runs much faster than a live server's.
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException e) {
            // The listener hung up.
        } finally {
            synchronized (this) {
                currentListeners--;
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    private static String contentType(File file) {
        return file.getName().endsWith(".mp3") ? "audio/mpeg" : "audio/ogg";
    }

    /**
     * "evening_tone.ogg" is titled "Evening Tone".
     */
    private static String titleOf(File file) {
        String name = file.getName().replaceFirst("\\.[^.]*$", "");
        StringBuilder title = new StringBuilder();
        for (String word : name.split("[_-]+")) {
            if (!word.isEmpty()) {
                title.append(title.length() > 0 ? " " : "").append(word.substring(0, 1).toUpperCase(Locale.US)).append(word.substring(1));
            }
        }
        return title.toString();
    }
}
