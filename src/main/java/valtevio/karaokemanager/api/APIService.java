package valtevio.karaokemanager.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import valtevio.karaokemanager.models.YoutubeResponse;

/**
 * Clients of the YouTube Data API v3 search call. The base address is the system property
 * "youtube.api.url", by default the real API's; runs and tests point it at a stand-in. Answers are
 * handed to the callbacks on the main thread.
 */
public class APIService {

    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("youtube.api.url", "https://www.googleapis.com/youtube/v3/"))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
            .build();

    public static final YoutubeApi youtubeApi = retrofit.create(YoutubeApi.class);
    public static final YoutubeApiChannel youtubeapichannel = retrofit.create(YoutubeApiChannel.class);

    public interface YoutubeApi {
        @GET("search")
        Call<YoutubeResponse> searchVideo(@Query("q") String query, @Query("type") String type,
                @Query("key") String key, @Query("part") String part, @Query("maxResults") String maxResults,
                @Query("order") String order, @Query("relevanceLanguage") String language,
                @Query("pageToken") String pageToken);
    }

    public interface YoutubeApiChannel {
        @GET("search")
        Call<YoutubeResponse> searchVideo(@Query("q") String query, @Query("type") String type,
                @Query("key") String key, @Query("part") String part, @Query("maxResults") String maxResults,
                @Query("order") String order, @Query("relevanceLanguage") String language,
                @Query("channelId") String channelId, @Query("pageToken") String pageToken);
    }
}
