/*
 * Sends one HTTP call to the URL given at construction, resolved through the client's override
 * rules, and turns the reply into a CommonResponse subtype using ResponseParser. request and
 * requestWithParams only build a Request.Builder; the shared call method sends it, parses the body
 * and folds HTTP errors into _success and message. requestForString and execute instead append a
 * path to the URL, send a plain GET, and give raw text or write a file.
 */
package com.solmelio.gansu.common.network.http;

import android.content.Context;

import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.network.http.request.RequestMethod;
import com.solmelio.gansu.common.network.http.request.RequestParam;
import com.solmelio.gansu.common.network.progress.ProgressManager.ProgressTask.ProgressCallback;
import com.solmelio.gansu.dao.parser.ResponseParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// Calls one URL through the client that the context hands on. A request's result is never null.
public class NetworkUtils {
    private final String url;
    private final NetworkClient client;

    public NetworkUtils(String url, Context context) {
        this.url = url;
        // Looks the client up under NetworkClient's class name, the key that BaseDao's wrapped
        // context answers.
        this.client = (NetworkClient) context.getSystemService(NetworkClient.class.getName());
    }

    /**
     * Pairs a name with any value; execute reads the names "file" and "callback".
     */
    public RequestParam createParam(String name, Object value) {
        return new RequestParam(name, value);
    }

    /**
     * With GET, each entry becomes a query parameter; with any other method the entries go into a
     * urlencoded form sent as POST. A null map sends no parameters. For example, GET with siteId=1
     * gives "...?siteId=1".
     */
    public <T extends CommonResponse> T request(Class<T> clazz, RequestMethod method, Map<String, String> params) {
        return call(clazz, () -> {
            HttpUrl.Builder query = client.resolve(url).newBuilder();
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                // The method reference is chosen once per call, so all entries go to the same
                // place.
                params.forEach(method == RequestMethod.GET ? query::addQueryParameter : form::add);
            }
            Request.Builder request = new Request.Builder().url(query.build());
            // Every method other than GET, including POSTFILE and DOWNLOAD, posts the form, which
            // may be empty.
            return method == RequestMethod.GET ? request : request.post(form.build());
        });
    }

    /**
     * Sends a multipart POST: each map entry becomes a text part, then each file becomes a part
     * named after its RequestParam, with the file's own name as filename. A null map or a non-File
     * value throws inside the callable, and call turns that into a failure result.
     */
    public <T extends CommonResponse> T requestWithParams(Class<T> clazz, RequestMethod method, Map<String, String> params, RequestParam... files) {
        return call(clazz, () -> {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            params.forEach(body::addFormDataPart);
            for (RequestParam param : files) {
                File file = (File) param.value;
                // A null media type sends the part without a Content-Type header; its
                // Content-Length is the file size.
                body.addFormDataPart(param.name, file.getName(), RequestBody.create(file, null));
            }
            return new Request.Builder().url(client.resolve(url)).post(body.build());
        });
    }

    /**
     * The builder runs inside the try, so errors while building, sending or reading all reach the
     * same catch. The response is closed in every case.
     */
    private <T extends CommonResponse> T call(Class<T> clazz, Callable<Request.Builder> request) {
        try (Response response = client.okHttpClient.newCall(request.call().build()).execute()) {
            // The body is parsed whatever the status, so a 4xx reply with JSON still fills the
            // result's fields.
            T result = ResponseParser.parse(response.body().string(), clazz);
            if (!response.isSuccessful()) {
                // On a non-2xx status, the server's message is kept only if the body parsed (parse
                // set _success) and carried a message; otherwise it becomes, for example, "HTTP
                // 404". In both cases _success ends false, so a 400 reply with message "title is
                // required" keeps that text.
                result.message = result._success && result.message != null ? result.message : "HTTP " + response.code();
                result._success = false;
            }
            return result;
        } catch (Exception e) {
            // toString keeps the exception class name in front of its message.
            return ResponseParser.failure(clazz, e.toString());
        }
    }

    /**
     * The path is appended as plain text before resolving, so it must bring its own separator; an
     * empty path requests the URL itself.
     */
    private Response get(String path) throws IOException {
        return client.okHttpClient.newCall(new Request.Builder().url(client.resolve(url + path)).build()).execute();
    }

    /**
     * Null stands for both a non-2xx status and an exception.
     */
    public String requestForString(String path, RequestMethod method) {
        try (Response response = get(path)) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            return null;
        }
    }

    // Gives 0 on success; a failure leaves no partial file.
    public int execute(String path, RequestMethod method, RequestParam... params) {
        // Params are scanned by name, and the last "file" wins. A "callback" with a null value
        // keeps the no-op default, so the progress calls never need a null check.
        File file = null;
        ProgressCallback callback = (current, total, done) -> { };
        for (RequestParam param : params) {
            if ("file".equals(param.name)) {
                file = (File) param.value;
            } else if ("callback".equals(param.name) && param.value != null) {
                callback = (ProgressCallback) param.value;
            }
        }
        try (Response response = get(path)) {
            if (!response.isSuccessful()) {
                // The status code, such as 404, is returned before the file is opened, so nothing
                // is created.
                return response.code();
            }
            // OkHttp gives -1 when the length is unknown, and that value is passed on as total
            // unchanged.
            long total = response.body().contentLength();
            long current = 0;
            try (var in = response.body().byteStream(); var out = new FileOutputStream(file)) {
                // Progress fires after each chunk of up to 8192 bytes with done false, then once
                // with done true after both streams close. A 3-byte body gives (3, false), then
                // (3, true).
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    callback.onProgress(current, total, false);
                }
            }
            callback.onProgress(current, total, true);
            return 0;
        } catch (Exception e) {
            file.delete();
            // -1 covers every exception and stays apart from HTTP status codes.
            return -1;
        }
    }
}
