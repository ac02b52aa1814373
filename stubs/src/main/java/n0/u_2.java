// Stand-in for OkHttp's client under the obfuscated name the SDK calls (outside code): hands on to the served okhttp3.
package n0;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class u_2 {

    private final OkHttpClient client = new OkHttpClient();

    /** A call of the request, run by {@link Call#execute()}. */
    public Call p(x_2 request) {
        return new Call(client.newCall(request.request));
    }

    public static class Call {

        private final okhttp3.Call call;

        Call(okhttp3.Call call) {
            this.call = call;
        }

        public z_2 execute() throws IOException {
            return new z_2(call.execute());
        }
    }
}
