// Stand-in for OkHttp's response under the obfuscated name the SDK calls (outside code): hands on to the served okhttp3.
package n0;

import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class z_2 {

    private final Response response;

    private final Body body;

    z_2(Response response) {
        this.response = response;
        this.body = new Body(response.body());
    }

    /** Whether the status is 2xx. */
    public boolean o() {
        return response.isSuccessful();
    }

    /** The status code. */
    public int code() {
        return response.code();
    }

    /** The response body. */
    public Body c() {
        return body;
    }

    public static class Body {

        private final ResponseBody body;

        Body(ResponseBody body) {
            this.body = body;
        }

        /** The body as a stream. */
        public InputStream c() {
            return body.byteStream();
        }

        /** The content length, -1 when unknown. */
        public long d() {
            return body.contentLength();
        }

        public void close() {
            body.close();
        }
    }
}
