/*
 * Tests LASFileManager's upload, download, delete and cancel against the inherited server, and
 * uses a raw socket server to send malformed replies. Each helper wraps one asynchronous call in a
 * one-slot box that the callback fills, then uses LASObjectTest.await to run the main looper until
 * it is filled; await returns the LASException, or null when the box holds anything else. Several
 * tests delete a file's local cache copy before downloading so that the bytes must come from its
 * URL. One test also saves an LASObject holding an unsaved file, so the file is uploaded and then
 * fetched back as a File-typed field.
 */
package com.teltavo;

import static com.teltavo.LASObjectTest.await;
import static com.teltavo.LASObjectTest.saved;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltavo.callback.DeleteCallback;
import com.teltavo.callback.GetCallback;
import com.teltavo.callback.GetDataCallback;
import com.teltavo.callback.ProgressCallback;
import com.teltavo.exception.LASException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LASFileTest extends StandInTest {

    /**
     * Uploads the bytes under the given name and fails the test unless the save succeeds; the
     * returned file then carries its server URL.
     */
    private static LASFile upload(String name, byte[] data) throws InterruptedException {
        LASFile file = new LASFile(name, data);
        Object[] box = new Object[1];
        LASFileManager.saveInBackground(file, saved(box));
        assertNull(await(box));
        return file;
    }

    /** The bytes, or the error, that a download delivers. */
    private static Object download(LASFile file) throws InterruptedException {
        final Object[] box = new Object[1];
        LASFileManager.getDataInBackground(file, new GetDataCallback() {
            @Override
            public void done(byte[] data, LASException e) {
                // The box gets either the error or the bytes, so await returns the error or null,
                // and the caller receives whichever one was delivered.
                box[0] = e != null ? e : data;
            }
        });
        LASException e = await(box);
        return e != null ? e : box[0];
    }

    private static LASException delete(Object nameOrFile) throws InterruptedException {
        Object[] box = new Object[1];
        DeleteCallback callback = new DeleteCallback() {
            @Override
            public void done(LASException e) {
                box[0] = e != null ? e : "ok";
            }
        };
        // Picks the overload by type: a LASFile deletes that file, and anything else is cast to
        // String and deleted by name.
        if (nameOrFile instanceof LASFile) {
            LASFileManager.deleteInBackground((LASFile) nameOrFile, callback);
        } else {
            LASFileManager.deleteInBackground((String) nameOrFile, callback);
        }
        return await(box);
    }

    /** The error of uploading a new file to a server that answers with the given raw text. */
    private static LASException uploadAnswered(String reply) throws Exception {
        // Port 0 lets the OS pick a free port; closing the socket at the end of the block makes
        // accept throw and stops the accept loop.
        try (ServerSocket socket = new ServerSocket(0)) {
            new Thread(() -> {
                // each connection gets the reply: a stray one to this port, or a retry, as well
                while (!socket.isClosed()) {
                    try {
                        Socket s = socket.accept();
                        new Thread(() -> {
                            try (s) {
                                // The reply is sent at once whatever the request is; shutting
                                // output ends the response, and reading until -1 drains the
                                // request so the socket closes only after the client is done.
                                s.getOutputStream().write(reply.getBytes("UTF-8"));
                                s.shutdownOutput();
                                while (s.getInputStream().read() != -1) {
                                }
                            } catch (IOException ignored) {
                            }
                        }).start();
                    } catch (IOException ignored) {
                    }
                }
            }).start();
            // The REST endpoint now points at this socket, using the same /2.0 path shape as the
            // real api URL.
            TestUtils.useRestServer("http://127.0.0.1:" + socket.getLocalPort() + "/2.0");
            Object[] box = new Object[1];
            LASFileManager.saveInBackground(new LASFile("r.txt", new byte[] {1}), saved(box));
            return await(box);
        }
    }

    /** Idles the main looper for a while; the box must stay empty. */
    private static void assertNoCallback(Object[] box) throws InterruptedException {
        // 100 rounds of about 10 ms each, roughly a second, for a cancelled transfer to report
        // anything at all.
        for (int i = 0; i < 100; i++, Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
        }
        assertNull(box[0]);
    }

    @Test
    public void uploadNamesTheFileReportsProgressAndCachesTheBytes() throws Exception {
        byte[] data = new byte[10000];
        // A nonzero last byte makes the array comparison catch a truncated or all-zero copy.
        data[9999] = 7;
        LASFile file = new LASFile("up.bin", data);
        final int[] progress = new int[1];
        Object[] box = new Object[1];
        LASFileManager.saveInBackground(file, saved(box), new ProgressCallback() {
            @Override
            public void done(int percentDone) {
                progress[0] = percentDone;
            }
        });
        assertNull(await(box));
        assertEquals("up.bin", file.getName());
        assertTrue(file.getUrl().endsWith("/files/up.bin"));
        assertFalse(file.isDirty());
        assertEquals(100, progress[0]);
        // The uploaded bytes are also kept in the file's local cache copy.
        assertArrayEquals(data, file.getCacheFile().readBytes());

        // A file made from a name and a URL counts as saved; port 1 is unreachable, and the box is
        // read without await, so the test expects the callback to run before saveInBackground
        // returns.
        LASFile clean = new LASFile("x", "http://127.0.0.1:1/files/x");
        box[0] = null;
        LASFileManager.saveInBackground(clean, saved(box));
        assertEquals("ok", box[0]);
    }

    @Test
    public void aNameWithSpacesAndReservedCharactersKeepsItsPath() throws Exception {
        // Space, # and ? all have meaning in a URL, yet the name comes back unchanged and the
        // download below finds the file.
        LASFile file = upload("my file #1?.txt", new byte[] {1});
        assertEquals("my file #1?.txt", file.getName());
        // Deleting the local copy makes the download go through the URL.
        file.getCacheFile().delete();
        assertArrayEquals(new byte[] {1}, (byte[]) download(file));
    }

    @Test
    public void aBadReplyToAnUploadReachesTheCallbackAsAnError() throws Exception {
        // Valid HTTP with a 201 status but a 3-byte body that is not JSON; the test expects error
        // code 107.
        String notJson = "HTTP/1.1 201 Created\r\nContent-Length: 3\r\nConnection: close\r\n\r\nnot";
        assertEquals(107, uploadAnswered(notJson).getCode());
        // A reply that is not HTTP at all only has to produce some error.
        assertNotNull(uploadAnswered("not http\r\n"));
    }

    @Test
    public void downloadReadsTheCacheFirstThenTheUrl() throws Exception {
        byte[] data = "hello".getBytes("UTF-8");
        LASFile up = upload("d.txt", data);
        up.getCacheFile().delete();
        // A file known only by its name and URL, with no bytes, so this first download must come
        // from the server.
        LASFile remote = new LASFile("d.txt", up.getUrl());
        assertArrayEquals(data, (byte[]) download(remote));
        // The downloaded bytes are also stored on the file itself.
        assertArrayEquals(data, remote.getData());

        assertNull(delete("d.txt"));
        // The server copy is gone, yet a new file with the same name still yields the bytes, from
        // the local copy left by the earlier download.
        assertArrayEquals(data, (byte[]) download(new LASFile("d.txt", up.getUrl())));

        LASFile missing = new LASFile("none.txt", up.getUrl().replace("d.txt", "none.txt"));
        // A URL on the right server that names a file never uploaded gives HTTP 404.
        assertEquals(404, ((LASException) download(missing)).getCode());
        // A URL with no scheme cannot be fetched; only the type of the result is checked.
        assertTrue(download(new LASFile("none.txt", "127.0.0.1:1/files/none.txt")) instanceof LASException);
    }

    @Test
    public void deleteByNameAndByFile() throws Exception {
        upload("a.txt", new byte[] {1});
        LASFile b = upload("b.txt", new byte[] {2});
        assertNull(delete("a.txt"));
        assertNull(delete(b));
        // Deleting an already-deleted file gives code 101, both by name and by file.
        assertEquals(101, delete("a.txt").getCode());
        assertEquals(101, delete(b).getCode());
    }

    @Test
    public void anObjectUploadsItsFileFirstAndFetchesItBack() throws Exception {
        LASFile file = new LASFile("pic.png", new byte[] {1, 2, 3});
        LASObject item = LASObject.create("Item");
        item.put("pic", file);
        Object[] box = new Object[1];
        LASDataManager.saveInBackground(item, saved(box));
        assertNull(await(box));
        // Saving the object uploaded its unsaved file first, which gave the file a URL.
        assertTrue(file.getUrl().endsWith("/files/pic.png"));
        // The server row stores the file as a JSON object typed File, not as its bytes.
        assertEquals("File", server.table("Item").get(item.getObjectId()).getJSONObject("pic").getString("__type"));

        LASObject copy = LASObject.create("Item");
        // The copy knows only the object id, so everything it holds after the fetch comes from the
        // server.
        copy.mergeFromServer(new JSONObject().put("objectId", item.getObjectId()), false);
        Object[] got = new Object[1];
        LASDataManager.fetchInBackground(copy, new GetCallback<LASObject>() {
            @Override
            public void done(LASObject o, LASException e) {
                got[0] = e != null ? e : "ok";
            }
        });
        assertNull(await(got));
        LASFile fetched = (LASFile) copy.get("pic");
        assertEquals(file.getUrl(), fetched.getUrl());
    }

    @Test
    public void cancelStopsARunningTransfer() throws Exception {
        final LASFile file = new LASFile("big.bin", new byte[200000]);
        Object[] box = new Object[1];
        LASFileManager.saveInBackground(file, saved(box), new ProgressCallback() {
            @Override
            public void done(int percentDone) {
                // Cancels from the first progress report, so the upload is stopped part way
                // through.
                LASFileManager.cancel(file);
            }
        });
        assertNoCallback(box);
        // The file gets no URL, and the server holds nothing under that name, as the 404 below
        // shows.
        assertNull(file.getUrl());
        String url = server.apiUrl().replace("/2.0", "/files/big.bin");
        assertEquals(404, ((LASException) download(new LASFile("big.bin", url))).getCode());

        // Uploaded in full this time so the download below has something to cancel.
        LASFile up = upload("big.bin", new byte[200000]);
        up.getCacheFile().delete();
        LASFileManager.getDataInBackground(new LASFile("big.bin", url), new GetDataCallback() {
            @Override
            public void done(byte[] data, LASException e) {
                box[0] = e != null ? e : data;
            }
        }, new ProgressCallback() {
            @Override
            public void done(int percentDone) {
                // The no-argument cancel, called from the download's progress callback, stops it
                // before either result is delivered.
                LASFileManager.cancel();
            }
        });
        assertNoCallback(box);
    }
}
