// Stand-in for OkHttp's request under the obfuscated name the SDK calls (outside code): hands on to the served okhttp3.
package n0;

import okhttp3.Request;

public class x_2 {

    final Request request;

    x_2(Request request) {
        this.request = request;
    }

    /** The request builder. */
    public static class a_2 {

        private final Request.Builder builder = new Request.Builder();

        /** Adds a header. */
        public a_2 a(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** Sets the URL. */
        public a_2 g(String url) {
            builder.url(url);
            return this;
        }

        /** Builds the request. */
        public x_2 b() {
            return new x_2(builder.build());
        }
    }
}
