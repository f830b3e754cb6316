/*
 * Shows an array of picture URLs in a three-column grid, with no upload, paywall or tap handling.
 * setData may run before or after the view exists; onCreateView replays it once the adapter and
 * empty view are in place. The cell at position 0 loads blurred and every later cell loads
 * plainly.
 */
package mmr.mmq.com.frags.frags.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

import quasator.android.widget.widget.RoundImageView;

public class MediaFragment extends EventFragment {
    private String uid;
    /**
     * Holds the caller's array itself, so later changes to it show after the next notify.
     */
    private String[] albumData;
    private AlbumAdapter mAdapter;
    private View tEmpty;

    /**
     * Before the view exists only the fields are stored; afterwards the placeholder is shown for
     * zero items and hidden otherwise.
     */
    public void setData(String[] datas, String uid) {
        this.albumData = datas;
        this.uid = uid;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            tEmpty.setVisibility(mAdapter.getItemCount() > 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_media, null);
        // The title is fixed and does not depend on uid.
        initView(view, "我的动态");
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_album_list);
        list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        list.setAdapter(mAdapter = new AlbumAdapter());
        tEmpty = view.findViewById(R.id.tv_media_empty);
        // Replays the stored data so that a setData call made before the view existed still sets
        // the empty view correctly.
        setData(albumData, uid);
        return view;
    }

    @Override
    public void onClick(View view) {

    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {

        @Override
        public int getItemCount() {
            // A null array counts as zero items.
            return albumData != null ? albumData.length : 0;
        }

        @Override
        public void onBindViewHolder(AlbumHolder holder, int position) {
            holder.setUrl(albumData[position], position);
        }

        @Override
        public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumHolder();
        }

        class AlbumHolder extends RecyclerView.ViewHolder {
            private String picUrl;

            public AlbumHolder() {
                super(new RoundImageView(getActivity()));
                ((ImageView) itemView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.height_album_grid)));
            }

            public void setUrl(String url, final int position) {
                // A rebind with the same URL is skipped, so scrolling does not reload the picture.
                if(!TextUtils.equals(url, picUrl)) {
                    this.picUrl = url;
                    // Position 0 gets the blurred load and all later positions the plain one.
                    if (position > 0) {
                        loadImage(url, R.drawable.bg_default_photo, 300, (ImageView) itemView);
                    } else {
                        loadBlurImage(url, R.drawable.bg_default_photo, 300, (ImageView) itemView);
                    }
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
            }
        }
    }
}
