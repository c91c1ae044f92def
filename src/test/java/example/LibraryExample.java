/*
 * Builds one bare Activity into the activity field, which every dialog, view, HttpPersistence and
 * AsyncTaskBase below is created against, so it must exist before anything else runs. Then runs
 * five demonstrations in a fixed order, each printing what it saw to standard output.
 * Robolectric's main looper is paused, so each step advances it with idle before reading results,
 * and the save helpers idle it before taking the latest dialog. The HTTP and JSON-RPC parts start
 * a local server each, on a port chosen by the system, and stop it when they finish.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;
import com.zalvivan.corelibrary.R;
import com.zalvivan.corelibrary.async.AsyncTaskBase;
import com.zalvivan.corelibrary.dialog.FullScreenImageViewDialog;
import com.zalvivan.corelibrary.dialog.HoloDialog;
import com.zalvivan.corelibrary.http.HttpClient;
import com.zalvivan.corelibrary.http.HttpPersistence;
import com.zalvivan.corelibrary.http.HttpRequest;
import com.zalvivan.corelibrary.util.ViewHelper;

import org.apache.http.HttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import backend.BackendServer;
import jsonrpc.JsonRpcException;
import jsonrpc.JsonRpcRequest;

/**
 * The maker's library at work: its dialogs, HTTP persistence, AsyncTaskBase and the
 * JSON-RPC client, each on a small input. Prints what happened and saves each dialog to
 * target/example/. Run by the README's example command; left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    private Activity activity;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        // HoloDialog through its Builder, light and dark, and the progress dialog.
        String[] clicked = {"nothing"};
        HoloDialog.Builder light = new HoloDialog.Builder(activity)
                .setTitle("Delete list?").setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("The shopping list and its 3 items will be removed.")
                .setNegativeButton("Cancel", v -> clicked[0] = "Cancel")
                .setNeutralButton("Later", v -> clicked[0] = "Later")
                .setPositiveButton("Delete", v -> clicked[0] = "Delete")
                .show();
        // Idles the looper and takes the dialog just shown, because the Builder's show() does not
        // hand back the Dialog itself.
        Dialog shown = save("holo-light");
        // Tapping the positive button runs the listener given to setPositiveButton, so clicked[0]
        // changes from "nothing" to "Delete".
        shown.findViewById(R.id.postiveButton).performClick();
        System.out.println("HoloDialog light, 3 buttons: tap 'Delete' -> listener got '" + clicked[0] + "'");
        light.dismiss();

        int[] picked = {-1};
        HoloDialog.Builder dark = new HoloDialog.Builder(activity, HoloDialog.EDialogStyle.DARK)
                .setTitle("Choose a server").setIcon(android.R.drawable.ic_dialog_info)
                .setItems(Arrays.asList("Ireland", "Hungary", "Romania", "Worldwide"), (d, which) -> picked[0] = which)
                .setNegativeButton("Cancel", null)
                .show();
        // The items list is the first child of the dialog's custom FrameLayout; save has already
        // idled the looper, so the list has made its rows.
        ListView list = (ListView) ((FrameLayout) save("holo-dark-items").findViewById(R.id.custom)).getChildAt(0);
        // Position 1 is "Hungary", the second item, so the item listener stores 1 in picked[0].
        list.performItemClick(list.getChildAt(1), 1, 1);
        System.out.println("HoloDialog dark, 4 items: tap row 2 '" + list.getItemAtPosition(1)
                + "' -> listener got position " + picked[0]);
        dark.dismiss();

        HoloDialog.ProgressDialog progress = new HoloDialog.ProgressDialog(activity);
        progress.show("Synchronising", "Downloading offers...");
        shown = save("holo-progress");
        // shown holds the progress dialog's window taken by save, so isShowing on the next line
        // reports its state after cancel().
        progress.cancel();
        System.out.println("ProgressDialog 'Synchronising' -> shown, after cancel() showing: " + shown.isShowing());

        // FullScreenImageViewDialog grows the image from its ImageView to full screen and back.
        ImageView thumbnail = new ImageView(activity);
        thumbnail.setImageBitmap(picture());
        // The thumbnail is 160x120 at (40, 300) in the content frame, which gives the dialog a
        // known rectangle to grow from.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(160, 120);
        params.leftMargin = 40;
        params.topMargin = 300;
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(thumbnail, params);
        activity.setContentView(screen);
        // idle(0) runs only the work that is due now, here the layout of the new content view, so
        // the first picture shows the thumbnail where it was placed.
        idle(0);
        save(activity.getWindow(), "fullscreen-1-thumbnail");
        FullScreenImageViewDialog fullScreen = new FullScreenImageViewDialog(activity, thumbnail);
        fullScreen.setImageBitmap(picture());
        fullScreen.show();
        idle(0);
        fullScreen.onWindowFocusChanged(true); // as the system does when the shown window gets focus
        // Advancing the main looper's clock by 600 ms runs the steps the dialog posts after
        // gaining focus, before the maximised window is saved.
        idle(600);
        save(fullScreen.getWindow(), "fullscreen-2-maximized");
        View full = fullScreen.getWindow().getDecorView();
        System.out.println("FullScreenImageViewDialog: image at " + ViewHelper.getImageRect(thumbnail).toShortString()
                + " -> grown to " + full.getWidth() + "x" + full.getHeight()
                + ", thumbnail visible: " + (thumbnail.getVisibility() == View.VISIBLE));
        fullScreen.onBackPressed();
        // The same 600 ms after onBackPressed lets the shrink run before the window's picture and
        // the visibility check.
        idle(600);
        save(activity.getWindow(), "fullscreen-3-back");
        System.out.println("  back pressed -> shrunk back, dialog showing: " + fullScreen.isShowing()
                + ", thumbnail visible: " + (thumbnail.getVisibility() == View.VISIBLE));

        // HttpPersistence: a download on loopback, cancelled part-way, then resumed with Range.
        byte[] served = new byte[300000];
        // A fixed seed gives the same 300000 bytes on every run, and the byte-for-byte comparison
        // at the end checks the file against them.
        new Random(25).nextBytes(served);
        HttpServer server = serve(served);
        URI uri = new URI("http://127.0.0.1:" + server.getAddress().getPort() + "/catalogue.bin");
        HttpClient client = new HttpClient(false, 5000, 5000);
        HttpPersistence persistence = new HttpPersistence(activity);
        persistence.setKeepTempFileOnInterrupt(true);
        persistence.setOnDownLoadProgressListener(new HttpPersistence.OnDownLoadProgressListener() {
            boolean resumed;
            long current;

            @Override
            public void onDownLoadProgress(long currentSizeBytes, long totalSizeBytes) {
                // Called at the start, at least every 1% (here every 8192-byte read) and at the end;
                // printed about every 50000 bytes.
                if (currentSizeBytes == 0 || currentSizeBytes / 50000 != current / 50000
                        || currentSizeBytes == totalSizeBytes && current != totalSizeBytes) {
                    // The integer division detects crossing a multiple of 50000; for example 49152
                    // / 50000 is 0 and 57344 / 50000 is 1, so 57344 is printed. The final test
                    // prints the total once, even if it is reported twice.
                    System.out.println("  progress " + currentSizeBytes + " / " + totalSizeBytes);
                }
                current = currentSizeBytes;
            }

            @Override
            public boolean cancel() {
                // Once the count passes 100000 this returns true, but only before onCancelled has
                // set resumed, so the resumed download further down is never cancelled.
                return !resumed && current > 100000;
            }

            @Override
            public void onCancelled() {
                resumed = true;
                System.out.println("  cancelled at " + current);
            }
        });
        HttpRequest request = new HttpRequest(uri, "GET");
        System.out.println("HttpPersistence: GET " + uri + " (" + served.length + " bytes), cancel after 100000");
        persistence.persist(request, client.execute(request));
        // Prints the size of the temporary file left by the cancelled run and whether a complete
        // file exists yet.
        System.out.println("  -> temp file " + persistence.getTempPersisted(request).length() + " bytes, complete file: "
                + (persistence.getPersisted(request) != null));
        // A new request object for the resume; addRangeHeader puts the Range header on it, and the
        // next print shows that header as the request's first one.
        request = new HttpRequest(uri, "GET");
        persistence.addRangeHeader(request);
        HttpResponse response = client.execute(request);
        System.out.println("  resume with " + request.getHeaders().get(0) + " -> " + response.getStatusLine()
                + ", partial: " + persistence.isPartialContent(response));
        // The resumed response goes through the three-argument persist, and its file is then
        // compared with all the served bytes.
        File file = persistence.persist(request, response, true);
        System.out.println("  -> " + file.getName() + " " + file.length() + " bytes, equals the served bytes: "
                + Arrays.equals(served, Files.readAllBytes(file.toPath())));
        // stop(0) closes the server at once, without waiting for exchanges still open.
        server.stop(0);

        // AsyncTaskBase hands doInBackground's result, or its exception, to handleResult.
        runTask("42 offers", null);
        // With a non-null exception, doInBackground throws instead of returning, so handleResult
        // takes its catch branch.
        runTask(null, new IOException("no connection"));

        // JsonRpcRequest against the backend stand-in: a result, then an error object.
        BackendServer backend = BackendServer.start(0);
        // Port 0 makes BackendServer.start pick a free port, so getUrl is read back to build the
        // users endpoint.
        URI users = new URI(backend.getUrl() + "/users");
        JsonNode token = new JsonRpcRequest(users, "registerNewUser").setParameter("device_number", "EXAMPLE-1")
                .setParameter("age", "30").setParameter("gender", "1").setParameter("server", "ie")
                .setParameter("deviceType", 1).execute(JsonNode.class);
        System.out.println("JsonRpcRequest " + users + " registerNewUser(device_number EXAMPLE-1) -> result " + token);
        try {
            // An unknown device number is used for restore. Whether the backend answers with a
            // result or with an error object, the outcome is printed, the error as its code and
            // message.
            token = new JsonRpcRequest(users, "restore").setParameter("device_number", "UNKNOWN-7")
                    .setParameter("deviceType", 1).execute(JsonNode.class);
            System.out.println("JsonRpcRequest restore(device_number UNKNOWN-7) -> result " + token);
        } catch (JsonRpcException e) {
            System.out.println("JsonRpcRequest restore(device_number UNKNOWN-7) -> JsonRpcException "
                    + e.getErrorCode() + " '" + e.getMessage() + "'");
        }
        backend.stop();
    }

    /** Runs a task whose doInBackground returns result or throws exception; prints what handleResult got. */
    private void runTask(final String result, final Exception exception) throws Exception {
        AsyncTaskBase<String, Void> task = new AsyncTaskBase<String, Void>(activity) {
            @Override
            public String doInBackground() throws Throwable {
                if (exception != null) {
                    throw exception;
                }
                return result;
            }

            @Override
            public void throwExceptions() throws Throwable {
                // Rethrows whatever getException returns, which lets handleResult tell the two
                // outcomes apart with try and catch.
                if (getException() != null) {
                    throw getException();
                }
            }

            @Override
            public void handleResult(String got) {
                try {
                    throwExceptions();
                    System.out.println("AsyncTaskBase: doInBackground returned '" + result
                            + "' -> handleResult got result '" + got + "'");
                } catch (Throwable e) {
                    System.out.println("AsyncTaskBase: doInBackground threw " + exception
                            + " -> handleResult got result " + got + " and exception " + e);
                }
            }
        };
        // get() blocks until doInBackground has finished. idle(0) then runs what the task posted
        // to the main looper, so this task's line prints before the next task starts.
        task.execute();
        task.get();
        idle(0);
    }

    /** A loopback server handing out body, from the first byte asked for by "Range: bytes=N-". */
    private static HttpServer serve(byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // A header "bytes=106496-" becomes "106496" after the replace, so from is 106496.
            // Without a Range header, from is 0 and the whole body is sent.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            if (range != null) {
                String last = (body.length - 1) + "/" + body.length;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + last);
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            } catch (IOException e) {
                // the client cancelled and stopped reading
            }
        });
        server.start();
        return server;
    }

    /** A 320x240 picture: a yellow sun in a blue sky. */
    private static Bitmap picture() {
        // Pixels outside the circle keep the sky colour; the sun is a 40-pixel radius circle
        // centred at (230, 80).
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(110, 170, 230));
        Paint sun = new Paint(Paint.ANTI_ALIAS_FLAG);
        sun.setColor(Color.rgb(250, 210, 40));
        new Canvas(bitmap).drawCircle(230, 80, 40, sun);
        return bitmap;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Saves the dialog shown last to target/example/NAME.png and returns it. */
    private static Dialog save(String name) throws IOException {
        // The looper is idled first, so a dialog whose show() has just been called is created and
        // laid out before it is taken.
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        save(dialog.getWindow(), name);
        return dialog;
    }

    private static void save(Window window, String name) throws IOException {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return; // no pictures without Robolectric's native graphics (see the README)
        }
        View root = window.getDecorView();
        // The bitmap takes the decor view's laid-out size, and drawing the decor view renders the
        // whole window, dialog frame included.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test run; mkdirs creates
        // it on the first save.
        File dir = new File("target/example");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved target/example/" + name + ".png");
    }
}
