/*
 * Holds the list of search results and binds each one to a row showing its title and video id.
 * replaceWith serves a new search and addAll serves a further page. Both end with
 * notifyDataSetChanged, so the RecyclerView rebinds every visible row.
 */
package valtevio.karaokemanager.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import valtevio.karaokemanager.R;
import valtevio.karaokemanager.models.YoutubeResponse;

/**
 * Rows of PesquisarYoutube's result list, each showing a video's title and id.
 */
public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> {

    private List<YoutubeResponse.Item> videos = new ArrayList<YoutubeResponse.Item>();

    public void replaceWith(List<YoutubeResponse.Item> list) {
        // Clearing first means replaceWith(list) leaves exactly the given items. The elements are
        // copied into the adapter's own list, so the caller's list is not kept.
        videos.clear();
        addAll(list);
    }

    public void addAll(List<YoutubeResponse.Item> list) {
        videos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position comes from the RecyclerView and lies in 0..getItemCount()-1.
        holder.videoid.setText(videos.get(position).getVideoId());
        holder.title.setText(videos.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView videoid;
        TextView title;

        ViewHolder(View view) {
            super(view);
            videoid = (TextView) view.findViewById(R.id.videoid);
            title = (TextView) view.findViewById(R.id.title);
        }
    }
}
