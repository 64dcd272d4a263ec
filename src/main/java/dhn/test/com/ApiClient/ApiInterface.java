/*
 * Declares the Retrofit calls the app makes, each a form-encoded POST whose fields come from a map
 * or from named parameters. getUrlAwstart and getIdeas post to the same /awstart path, and
 * getIdeas spells out its fields.
 */
package dhn.test.com.ApiClient;

import dhn.test.android.Objetcs.Category;
import dhn.test.android.Objetcs.ResponceData;
import dhn.test.android.helper.Algorithm;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * Interface fields are implicitly public static final, so this is one shared instance created
     * when the interface is initialised.
     */
    Algorithm algorithm = new Algorithm();


    /**
     * Each map entry becomes one form field. The leading slash makes Retrofit resolve the path
     * against the host of the base URL and drop any base path.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/awimages")
    Call<Category> getImages(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/awstart")
    Call<ResponceData> getUrlAwstart(@FieldMap HashMap<String, String> map);


    /**
     * The response body is ignored, and the User-Agent header is supplied per call.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/crashreport/errorcrashreport.php")
    Call<Void> getUrlCresh(@Header("User-Agent") String useragent, @FieldMap HashMap<String, String> map);


    /**
     * The int fields are sent as their decimal text, like the string fields.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/awstart")
    Call<ResponceData> getIdeas(
            @Field("id") String id,
            @Field("device_id") String device_id,
            @Field("app_version") String app_version,
            @Field("os_version") String os_version,
            @Field("app_store") String app_store,
            @Field("notify_count") int notify_count,
            @Field("notify_open") int notify_open,
            @Field("phone_brand") String phone_brand,
            @Field("phone_model") String phone_model,
            @Field("language") String language,
            @Field("lang_region") String lang_region
    );

}
