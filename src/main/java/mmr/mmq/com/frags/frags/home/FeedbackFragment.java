/*
 * Shows a feedback text box with a submit button. Pressing submit shows a confirmation toast and
 * pops this page off the fragment back stack.
 */
package mmr.mmq.com.frags.frags.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

public class FeedbackFragment extends EventFragment {
    private EditText eFeed;
    private TextView tSubmit;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, and the base class sets the title from the given
        // text.
        View view = inflater.inflate(R.layout.activity_user_feedback, null);
        initView(view, "吐槽");
        return view;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);
        eFeed = view.findViewById(R.id.et_feedback);
        view.findViewById(R.id.tv_feedback_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Submit is the only click handled here. It does not read the text in eFeed; it only shows
        // the toast and returns to the previous back-stack entry.
        if (view.getId() == R.id.tv_feedback_submit) {
            Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
        }
    }
}
