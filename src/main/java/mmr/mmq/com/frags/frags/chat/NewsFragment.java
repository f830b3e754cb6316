/*
 * Lists the IM conversations held by a ConManager and keeps the tab's unread total in step. The
 * manager is created in onCreate with this page's Handler and is registered with MessageModel
 * there, on each resume and in refreshNews. Any message it posts makes showNews copy the
 * conversation list and redraw the rows. When the unread total changed, showNews also posts
 * Action_News to the host. Tapping a row opens ChatActivity for that conversation.
 */
package mmr.mmq.com.frags.frags.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import libs.im.com.build.model.ConManager;
import libs.im.com.build.model.MessageModel;
import libs.im.com.build.utils.AbSharedUtil;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

import plugin.im.entity.entity.data.FragEvents;

import quasator.android.acts.Acts.ChatActivity;
import quasator.android.sers.sers.NotiService;

/**
 * The messages tab: the IM conversations with their unread counts; a tap opens the chat. It
 * registers its ConManager with MessageModel and posts Action_News to the host when the unread
 * total changes.
 */
public class NewsFragment extends EventFragment implements AdapterView.OnItemClickListener {

    private ConManager mManager;
    private List<ConManager.Con> mCons = new ArrayList<>();
    private NewsAdapter mAdapter;
    private int mNews;

    /**
     * Every message, whatever its what, triggers a refresh, run on the looper of the thread that
     * created the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showNews();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists; showNews returns early while the manager is null.
        mManager = new ConManager(mHandler);
        MessageModel.getInstance().setNotiManager(mManager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_chat_news, container, false);
        ListView list = (ListView) view.findViewById(R.id.lv_news_list);
        list.setEmptyView(view.findViewById(R.id.tv_news_empty));
        mAdapter = new NewsAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        showNews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again and refreshed on each resume, so changes made while the page was hidden
        // show up.
        MessageModel.getInstance().setNotiManager(mManager);
        showNews();
    }

    /** The unread total of all conversations. */
    public int getNews() {
        return mNews;
    }

    /** IM is connected: the list is shown again, and a new login gets the announce notices. */
    public void refreshNews() {
        MessageModel.getInstance().setNotiManager(mManager);
        // The announce notice goes out unless the AnnounceMsg preference is false; an absent key
        // counts as true.
        if (getActivity() != null && AbSharedUtil.getBoolean(getActivity(), "AnnounceMsg", true)) {
            NotiService.notiMsg(getActivity(), "Action_Announce");
        }
        showNews();
    }

    /**
     * mNews starts at 0, so a first refresh with 3 unread sends Action_News, while one with 0
     * sends nothing.
     */
    private void showNews() {
        if (mManager == null) return;
        mCons = mManager.getCons();
        // The Handler may fire before onCreateView builds the adapter; the list is still copied
        // for later.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        int news = mManager.getUnread();
        if (news != mNews) {
            mNews = news;
            // The event carries no count; getNews returns the new total, and sendEvent does
            // nothing without a listener.
            sendEvent(FragEvents.Action_News);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match mCons because the adapter reads the same list.
        ConManager.Con con = mCons.get(position);
        ChatActivity.open(getActivity(), con.id, con.name, con.portrait, false);
    }

    private class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCons.size();
        }

        @Override
        public Object getItem(int position) {
            return mCons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled, so every field below, including the badge visibility, is set
            // again each time.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_news_item, parent, false);
            }
            ConManager.Con con = mCons.get(position);
            loadImage(con.portrait, R.drawable.chat_head_img_default, 100, (ImageView) view.findViewById(R.id.iv_news_avatar));
            ((TextView) view.findViewById(R.id.tv_news_name)).setText(con.name);
            ((TextView) view.findViewById(R.id.tv_news_text)).setText(con.text);
            ((TextView) view.findViewById(R.id.tv_news_time)).setText(getDateWithDayAndTime(con.time));
            TextView count = (TextView) view.findViewById(R.id.tv_news_count);
            // A count of 150 shows as "99+"; zero hides the badge but keeps its space.
            count.setText(con.unread > 99 ? "99+" : String.valueOf(con.unread));
            count.setVisibility(con.unread > 0 ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
    }
}
