package valtevio.karaokemanager.models;

import java.util.List;

/**
 * One page of the YouTube Data API's search answer, as Gson reads it: the videos, each with its id
 * and its snippet's title, and the token of the next page.
 */
public class YoutubeResponse {

    private String nextPageToken;
    private List<Item> items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private Id id;
        private Snippet snippet;

        public String getVideoId() {
            return id.videoId;
        }

        public String getTitle() {
            return snippet.title;
        }
    }

    static class Id {
        String videoId;
    }

    static class Snippet {
        String title;
    }
}
