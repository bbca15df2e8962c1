/*
 * Adapter that shows flowers as square covers and frames the selected one. A pick selects the
 * flower and then either reports it at once or fetches its config.json into a folder named from a
 * hash of its resource id. When that download finishes it stores the folder as the flower's local
 * path and reports the pick. The listener, selectedPosition and setSelectedPosition come from
 * BaseRVAdapter and are shared with it.
 */
package com.lannovo.uisdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.bumptech.glide.RequestManager;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.flower.Flower;
import com.lannovo.uisdk.callback.IndexedConsumer;
import com.lannovo.uisdk.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The flowers as square covers, the selected one framed. A pick of a flower not yet on the device
 * fetches its config (into its folder) first; the listener hears of the pick once it is there.
 */
public class FlowerAdapter extends BaseRVAdapter<FlowerAdapter.Holder> {
    private final Context context;
    private final RequestManager glide;
    private final List<Flower> items = new ArrayList<>();

    public FlowerAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.glide = glide;
    }

    public void setOnPickListener(IndexedConsumer<Flower> listener) {
        this.listener = listener;
    }

    /**
     * Replaces all flowers and sets the selection in one rebind.
     */
    public void setData(List<Flower> list, int selectedPosition) {
        items.clear();
        items.addAll(list);
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void selectPosition(int position) {
        setSelectedPosition(position);
    }

    /**
     * The first flower whose id equals id (null-safe) is selected; when no flower matches, the
     * selection is left unchanged.
     */
    public void selectById(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(items.get(i).getId(), id)) {
                setSelectedPosition(i);
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void pick(int position) {
        Flower flower = items.get(position);
        // Selection is set before any download, so the frame moves at once.
        setSelectedPosition(position);
        // A flower with no resource id, or one already downloaded, is reported straight away.
        if (flower.getResourceId() == null || flower.getLocalPath() != null) {
            listener.accept(position, flower);
            return;
        }
        // The folder path comes from the resource id, so repeated picks of one flower write into
        // the same folder.
        File folder = new File(PathUtils.getHashCacheDirPath(flower.getResourceId()));
        folder.mkdirs();
        // The position is passed as the second argument and the target file is config.json in that
        // folder.
        new DownLoadUtils(context, position, flower.getResourceId(), new File(folder, "config.json").getAbsolutePath())
                .DownFile(new IDownFileListener() {
                    @Override
                    public void onProgress(long id, int progress) {
                    }

                    @Override
                    public void Finished(long id, String path) {
                        // The folder, not the json file, becomes the local path, so a later pick
                        // takes the early branch above.
                        flower.setLocalPath(folder.getAbsolutePath());
                        // The pick is reported only when selectedPosition equals the id Finished
                        // receives; the local path is stored either way.
                        if (selectedPosition == id) {
                            listener.accept(position, flower);
                        }
                    }

                    @Override
                    public void Canceled(long id) {
                    }
                });
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every cell has the same size, taken from the dp_45 resource.
        int size = context.getResources().getDimensionPixelSize(R.dimen.dp_45);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(4, 4, 4, 4);
        view.setLayoutParams(lp);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Flower flower = items.get(position);
        ImageView view = (ImageView) holder.itemView;
        // The selected cell gets 3px of padding, so the blue background shows as a thin frame
        // around the picture.
        int frame = position == selectedPosition ? 3 : 0;
        view.setPadding(frame, frame, frame, frame);
        view.setBackgroundColor(position == selectedPosition ? 0xFF2F80ED : 0x00000000);
        // A non-zero built-in drawable is used in preference to loading the cover URL.
        if (flower.getDrawable() != 0) {
            view.setImageResource(flower.getDrawable());
        } else {
            glide.load(flower.getCover()).into(view);
        }
        // The position is read at click time so it matches the current list.
        view.setOnClickListener(v -> pick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
