package dhn.test.com.ApiClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * The app's server: the one setting that points the app (and ChangeConstants' pack URLs) at
     * it. The stand-in of stubs/server listens here by default.
     */
    public static String BASE_URL = "http://127.0.0.1:8765/";
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
