/*
 * Shows the same data flow as FirstFragment in a three-column card grid and tags itself with the
 * "NEWLIST" marker after the inherited initView builds the view. makeData reverses each fetched
 * batch before merging it: the first page goes in front of any cards already held, and later pages
 * are appended. Binding the second-to-last card posts message 11 on the inherited handler, and
 * tapping a card posts message 3 carrying the card's position.
 */
package mmr.mmq.com.frags.frags.list;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import making.mf.com.mmlib.R;

import plugin.im.entity.entity.data.entity.InfoEntity;

public class LocalFragment extends FirstFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = initView(inflater);
        MarkList = "NEWLIST";
        return view;
    }

    @Override
    protected void makeData(List<InfoEntity> temp) {
        // The batch is reversed in place before merging. Example: temp [a,b,c] becomes [c,b,a]; on
        // page 1 with an existing [x,y] the list turns into [c,b,a,x,y], and on a later page into
        // [x,y,c,b,a].
        Collections.reverse(temp);
        if (currentPage == 1) {
            if (mDataList == null || mDataList.size() == 0) {
                // When the list is empty, it takes the reversed batch object itself rather than a
                // copy.
                mDataList = temp;
            } else {
                mDataList.addAll(0, temp);
            }
            // addTempList runs only after a first-page merge, never after appending a later page.
            addTempList();
        } else {
            mDataList.addAll(temp);
        }
    }

    @Override
    protected void makeList() {
        mListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // With three columns, positions 0 to 2 form the first row and get no top gap.
                // Positions where position % 3 == 0 start a row and get a left gap, and every card
                // gets a right gap. Example: position 3 gets top, left and right 6 dp, while
                // position 1 gets only the right 6 dp, so gutters are 6 dp everywhere.
                if (parent.getChildAdapterPosition(view) > 2) {
                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
                }
                if (parent.getChildAdapterPosition(view) % 3 == 0) {
                    outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
                }
                outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            }
        });
        mAdapter = new HomeAdapter();
        mListView.setAdapter(mAdapter);
    }

    private class HomeAdapter extends RecyclerView.Adapter<CardHolder> {

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardHolder();
        }

        @Override
        public void onViewDetachedFromWindow(CardHolder holder) {
        }

        @Override
        public int getItemCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public void onBindViewHolder(CardHolder viewHolder, int position) {
            viewHolder.setData(position);
            // Fires when the second-to-last card binds. For 20 cards that is position 18; a
            // one-card list never matches because size - 2 is -1. The hasMessages check keeps
            // repeated binds from stacking messages.
            if (position == mDataList.size() - 2 && !mHandler.hasMessages(11)) {
                mHandler.sendEmptyMessageDelayed(11, 100);
            }
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public TextView mDes;
        public ImageView mCard;

        public CardHolder() {
            // Inflating against mListView with attachToRoot false gives the card RecyclerView
            // layout params without adding it; the RecyclerView attaches it itself.
            super(LayoutInflater.from(getActivity()).inflate(R.layout.layout_card_suggest, mListView, false));
            mName = (TextView) itemView.findViewById(R.id.tv_card_name);
            mDes = (TextView) itemView.findViewById(R.id.tv_card_des);
            mCard = (ImageView) itemView.findViewById(R.id.iv_card_bg);
        }

        public void setData(final int index) {
            InfoEntity data = mDataList.get(index);
            mName.setText(data.getName());
            mDes.setText(data.getAge() + "岁");
            loadImage(data.getPortrait(), R.drawable.bg_default_photo, 300, mCard);
            mCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card position goes in arg1 and is captured at bind time, so the handler
                    // receives the index the card had when it was last bound.
                    mHandler.obtainMessage(3, index, 0).sendToTarget();
                }
            });
        }
    }
}
