/*
 * Shows the help page: question categories from CommonQA.nowDatas() in an ExpandableListView
 * through QAAdapter, each category expanding to its questions and answers. It also has a back
 * control and a button that opens FeedbackActivity. Group clicks tell the adapter to swap that
 * category's arrow icon before the list expands or collapses it.
 */
package com.raldavik.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raldavik.feedback.adapter.QAAdapter;
import com.raldavik.feedback.bean.CommonQA;

public class HelpActivity extends Activity {

    ViewGroup back;
    TextView title;
    ExpandableListView vessel;
    Button feedbackBtn;
    QAAdapter qaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
    }

    private void initView(){
        back = (ViewGroup)findViewById(R.id.help_back);
        title = (TextView)findViewById(R.id.centerText);
        vessel = (ExpandableListView)findViewById(R.id.content_vessel);
        feedbackBtn = (Button)findViewById(R.id.functionFeedback);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.this.finish();
            }
        });

        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.this.startActivity(new Intent(HelpActivity.this, FeedbackActivity.class));
            }
        });

        qaAdapter = new QAAdapter(this, CommonQA.nowDatas());
        vessel = (ExpandableListView)findViewById(R.id.content_vessel);
        vessel.setAdapter(qaAdapter);
        // Both are cleared because QAAdapter draws its own divider views and its own arrow icon.
        vessel.setDivider(null);
        vessel.setGroupIndicator(null);
        vessel.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The listener runs before the toggle, so isGroupExpanded gives the state before
                // the click; a group that was expanded, and is now collapsing, gets the down
                // arrow.
                qaAdapter.changeArrows(groupPosition, parent.isGroupExpanded(groupPosition));
                // Returning false lets the list go on with its default expand or collapse.
                return false;
            }
        });
    }

}
