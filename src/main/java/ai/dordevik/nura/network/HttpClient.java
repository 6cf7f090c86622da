/*
 * Sends GET, POST, PATCH and DELETE requests on Android background tasks and reports each outcome
 * to one shared Listener, tagged with the int token the caller passed. A single lazily created
 * HttpClient holds that listener, and each public method starts a fresh AsyncTask carrying the
 * token, an optional bearer token and, for the write methods, a string map that becomes a flat
 * JSON object body. The task sets method and headers, writes any body, then reads the status: a
 * success body is read by readStream and handed to onResult by onPostExecute, while error statuses
 * and exceptions call onError straight from doInBackground. Tasks read the listener only when they
 * report, so setListener has to be called before results arrive or they are dropped.
 */
package ai.dordevik.nura.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    private static final String TAG = "HttpClient";
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static HttpClient instance;
    /**
     * The one listener every task reports to. Tasks read this field when they report, not when
     * they start, so replacing it also redirects requests already in flight; while it is null,
     * results and errors are dropped without notice.
     */
    private Listener listener;

    /**
     * Private so instances come only from getInstance.
     */
    private HttpClient() {
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }

        return instance;
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts its own task, so concurrent requests are told apart only by token, which is
     * echoed back unchanged; get(7, url, null) ends in onResult(7, body) or onError(7, ...). A
     * null or empty authorizationToken sends no Authorization header.
     */
    public void get(final int token, final String urlStr, final String authorizationToken) {
        new GetTask(token, authorizationToken).execute(urlStr);
    }

    /**
     * Each map entry becomes a string property of one flat JSON object, so a one-entry map gives
     * {"name":"x"}; a null body sends the POST with no body. Any status other than 200, 201
     * included, arrives as onError.
     */
    public void post(final int token, final String urlStr, final Map<String, String> body, final String authorizationToken) {
        new PostTask(token, body, authorizationToken).execute(urlStr);
    }

    /**
     * Same JSON body rule as post, sent with the PATCH method.
     */
    public void patch(final int token, final String urlStr, final Map<String, String> body, final String authorizationToken) {
        new PatchTask(token, body, authorizationToken).execute(urlStr);
    }

    /**
     * A non-null body is also sent as JSON here; error text carries the server's status message as
     * well as the code.
     */
    public void delete(final int token, final String urlStr, final Map<String, String> body, final String authorizationToken) {
        new DeleteTask(token, body, authorizationToken).execute(urlStr);
    }

    private class GetTask extends AsyncTask<String, Integer, String> {
        private String authorizationToken;
        private int token;

        GetTask(final int token, final String authorizationToken) {
            this.token = token;
            this.authorizationToken = authorizationToken;
        }

        @Override
        protected String doInBackground(final String... params) {
            // get always passes exactly one URL, so this guard only matters if the task is
            // executed some other way; then nothing is sent or reported.
            if (params.length == 1) {
                URL url;
                HttpURLConnection urlConnection = null;
                BufferedInputStream inputStream;

                try {
                    Log.d(TAG, "Performing GET: " + params[0]);
                    url = new URL(params[0]);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Waits up to 10 seconds to connect and 5 seconds between reads; a timeout is
                    // an IOException subclass and ends in the "IO Exception: " branch.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(5000);
                    if (authorizationToken != null && !authorizationToken.isEmpty()) {
                        urlConnection.setRequestProperty("Authorization", "Bearer " + authorizationToken);
                    }
                    // HttpURLConnection sends the request here. An error status is handed on as the
                    // bare code, e.g. "403", as POST does.
                    final int responseCode = urlConnection.getResponseCode();
                    // Only 400 and above count as failure here, so any 2xx or 3xx body is read and
                    // passed on, while POST, PATCH and DELETE accept only 200.
                    if (responseCode >= 400) {
                        if (listener != null) {
                            listener.onError(token, responseCode + "");
                        }
                        // Returning null makes onPostExecute skip onResult, so the caller gets
                        // exactly one callback.
                        return null;
                    }
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());

                    return readStream(inputStream);

                } catch (final MalformedURLException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(token, "Malformed URL Exception: " + e.getMessage());
                    }
                } catch (final FileNotFoundException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(token, "File not found URL Exception: " + e.getMessage());
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(token, "IO Exception: " + e.getMessage());
                    }
                } finally {
                    // Runs on every path, including after a successful read, because readStream
                    // has already pulled the whole body into a string.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String response) {
            // Runs on the main thread after doInBackground. An empty string is filtered out here,
            // so a successful GET with an empty body produces neither onResult nor onError.
            if (listener != null && response != null && !response.isEmpty()) {
                listener.onResult(token, response);
            }
        }
    }

    private class PostTask extends AsyncTask<String, Integer, String> {
        private String authorizationToken;
        private int token;
        private Map<String, String> body;

        PostTask(final int token, final Map<String, String> body, final String authorizationToken) {
            this.authorizationToken = authorizationToken;
            this.token = token;
            this.body = body;
        }

        @Override
        protected String doInBackground(final String... params) {
            if (params.length == 1) {
                URL url;
                HttpURLConnection urlConnection = null;
                BufferedInputStream inputStream;

                try {
                    Log.d(TAG, "Performing POST: " + params[0]);
                    url = new URL(params[0]);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Method and headers must all be set before getOutputStream below, because
                    // opening the output stream commits the request and later header changes are
                    // refused.
                    urlConnection.setRequestMethod("POST");
                    // Only a connect timeout is set; unlike GET there is no read timeout here.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    // Length 0 asks for the default chunk size, so the body is streamed without
                    // its length being known first.
                    urlConnection.setChunkedStreamingMode(0);
                    if (authorizationToken != null && !authorizationToken.isEmpty()) {
                        urlConnection.setRequestProperty("Authorization", "Bearer " + authorizationToken);
                    }

                    // With a null body nothing is written and the request goes out when
                    // getResponseCode is called.
                    if (body != null) {
                        JSONObject json = new JSONObject();
                        try {
                            for (final Map.Entry<String, String> entry : body.entrySet()) {
                                json.put(entry.getKey(), entry.getValue());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        final DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                        // The JSON text is encoded as UTF-8, as PATCH does, so non-ASCII characters
                        // survive.
                        wr.write(json.toString().getBytes("UTF-8"));
                        wr.flush();
                        wr.close();
                    }

                    Log.d(TAG, "Before urlConnection.getResponseCode()");
                    final int responseCode = urlConnection.getResponseCode();
                    Log.d(TAG, "After urlConnection.getResponseCode(): " + responseCode);

                    // Only exactly 200 reads the body; 201 or 204 falls to the error branches
                    // below, giving onError(token, "201").
                    if ((responseCode == 200)) {
                        inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        return readStream(inputStream);
                    } else if ((responseCode == 401) || (responseCode == 404)) {
                        if (listener != null) {
                            listener.onError(token, responseCode + "");
                        }
                    } else if (listener != null) {
                        listener.onError(token, responseCode + "");
                    }

                } catch (final MalformedURLException e) {
                    e.printStackTrace();
                    Log.d(TAG, "Malformed URL Exception: " + e);
                    if (listener != null) {
                        listener.onError(token, "Malformed URL Exception: " + e.getMessage());
                    }

                } catch (final IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        Log.d(TAG, "IO Exception: " + e + "token " + token);
                        listener.onError(token, "IO Exception: " + e.getMessage());
                    }

                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(final String response) {
            // Unlike GET, an empty string still reaches onResult, so a 200 with no body gives
            // onResult(token, "").
            if (listener != null && response != null) {
                listener.onResult(token, response);
            }
        }
    }

    private class PatchTask extends AsyncTask<String, Integer, String> {
        private String authorizationToken;
        private int token;
        private Map<String, String> body;

        PatchTask(final int token, final Map<String, String> body, final String authorizationToken) {
            this.authorizationToken = authorizationToken;
            this.token = token;
            this.body = body;
        }

        @Override
        protected String doInBackground(final String... params) {
            if (params.length == 1) {
                URL url;
                HttpURLConnection urlConnection = null;
                BufferedInputStream inputStream;

                try {
                    Log.d(TAG, "Performing PATCH: " + params[0]);
                    url = new URL(params[0]);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(10000);
                    // Method and headers precede getOutputStream for the same reason as in POST.
                    urlConnection.setRequestMethod("PATCH");
                    // readStream decodes the reply with the platform default charset whatever this
                    // header asks for.
                    urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setChunkedStreamingMode(0);
                    if (authorizationToken != null && !authorizationToken.isEmpty()) {
                        urlConnection.setRequestProperty("Authorization", "Bearer " + authorizationToken);
                    }

                    if (body != null) {
                        JSONObject json = new JSONObject();
                        try {
                            for (final Map.Entry<String, String> entry : body.entrySet()) {
                                json.put(entry.getKey(), entry.getValue());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        final DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                        // The JSON text is encoded as UTF-8, so non-ASCII characters survive.
                        final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));
                        writer.write(json.toString());
                        writer.flush();
                        // Closing the writer also closes wr and the connection's output stream,
                        // which ends the body before the response is requested.
                        writer.close();
                    }

                    Log.d(TAG, "Before urlConnection.getResponseCode()");
                    final int responseCode = urlConnection.getResponseCode();
                    Log.d(TAG, "After urlConnection.getResponseCode(): " + responseCode);

                    // Same rule as POST: only 200 reads the body, every other code goes to onError
                    // as bare text.
                    if ((responseCode == 200)) {
                        inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        return readStream(inputStream);
                    } else if ((responseCode == 401) || (responseCode == 404)) {
                        if (listener != null) {
                            listener.onError(token, responseCode + "");
                        }
                    } else if (listener != null) {
                        listener.onError(token, responseCode + "");
                    }

                } catch (final MalformedURLException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(token, "Malformed URL Exception: " + e.getMessage());
                    }

                } catch (final IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(token, "IO Exception: " + e.getMessage());
                    }

                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(final String response) {
            // As in POST, an empty body is still delivered as an empty string.
            if (listener != null && response != null) {
                listener.onResult(token, response);
            }
        }
    }

    private class DeleteTask extends AsyncTask<String, Integer, String> {
        private String authorizationToken;
        private int token;
        private Map<String, String> body;

        DeleteTask(final int token, final Map<String, String> body, final String authorizationToken) {
            this.token = token;
            this.body = body;
            this.authorizationToken = authorizationToken;
        }

        @Override
        protected String doInBackground(final String... params) {
            if (params.length == 1) {
                URL url;
                HttpURLConnection urlConnection = null;
                BufferedInputStream inputStream;

                try {
                    Log.d(TAG, "Performing DELETE: " + params[0]);
                    url = new URL(params[0]);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Waits up to 30 seconds between reads and sets no connect timeout, unlike the
                    // other tasks; without chunked mode the connection buffers the body to learn
                    // its length before sending.
                    urlConnection.setReadTimeout(30000);
                    urlConnection.setRequestMethod("DELETE");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    if (authorizationToken != null && !authorizationToken.isEmpty()) {
                        urlConnection.setRequestProperty("Authorization", "Bearer " + authorizationToken);
                    }

                    // The body goes through a UTF-8 writer directly on the output stream, with the
                    // same partial-object behaviour on JSONException as POST.
                    if (body != null) {
                        JSONObject json = new JSONObject();
                        try {
                            for (final Map.Entry<String, String> entry : body.entrySet()) {
                                json.put(entry.getKey(), entry.getValue());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                        writer.write(json.toString());
                        writer.flush();
                        writer.close();
                    }

                    // This getResponseCode call already sends the request and waits for the reply;
                    // the call on the next line returns the same stored code without a second
                    // request.
                    Log.d(TAG, "Before urlConnection.getResponseCode()" + urlConnection.getResponseCode());
                    final int responseCode = urlConnection.getResponseCode();
                    Log.d(TAG, "After urlConnection.getResponseCode(): " + responseCode);

                    if ((responseCode == 200)) {
                        inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        return readStream(inputStream);
                    } else if (listener != null) {
                        // The text is the code plus the server's reason phrase, for example "404
                        // Not Found", or "404 null" when the server sends none.
                        listener.onError(token, responseCode + " " + urlConnection.getResponseMessage());
                    }

                } catch (final IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(token, "IO Exception: " + e.getMessage());
                    }

                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(final String response) {
            // Empty bodies are delivered here too; only null, from the error and exception paths,
            // is skipped.
            if (listener != null && response != null) {
                listener.onResult(token, response);
            }
        }
    }

    /**
     * Reads the whole reply using the platform default charset. Every line gets a trailing '\n',
     * so "a\r\nb" becomes "a\nb\n". A non-empty body therefore never yields an empty string. A read
     * that fails partway throws, so the task reports it through onError and delivers no result.
     */
    private String readStream(final InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String inputLine;
        final StringBuilder stringBuilder = new StringBuilder();

        try {
            while ((inputLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(inputLine).append('\n');
            }
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        }

        return stringBuilder.toString();
    }

    /**
     * onError receives either status text or an exception message with a prefix such as "IO
     * Exception: ". onResult runs on the main thread from onPostExecute, while onError runs on the
     * task's background thread, so implementations see the two on different threads.
     */
    public interface Listener {
        /**
         * response is the reply as built by readStream, each line ending in '\n'.
         */
        void onResult(final int token, final String response);

        void onError(final int token, final String error);
    }
}
