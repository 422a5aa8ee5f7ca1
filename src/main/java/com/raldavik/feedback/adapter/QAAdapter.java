/*
 * Adapts a list of CommonQA to an ExpandableListView: each CommonQA is a group titled by its
 * question type, and its entries from getQas() are children showing question and answer. Group and
 * child ids are plain positions. The arrows list maps each group position to the arrow ImageView
 * last bound for it, so changeArrows can swap the icon when HelpActivity reports a group click.
 * Group dividers frame the whole list: the top one is hidden on the first group and the bottom one
 * is shown only on the last group.
 */
package com.raldavik.feedback.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.feedback.R;
import com.raldavik.feedback.bean.CommonQA;
import com.raldavik.utils.PxDpTransformer;

import java.util.ArrayList;
import java.util.List;

public class QAAdapter extends BaseExpandableListAdapter {

    Context mContext;
    List<CommonQA> cqas;
    /**
     * Indexed by group position; slots hold null where no bound arrow currently belongs to that
     * group.
     */
    List<ImageView> arrows;

    public QAAdapter(Context conext, List<CommonQA> cqas){
        this.mContext = conext;
        this.cqas = cqas;
        arrows = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return cqas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return cqas.get(groupPosition).getQas().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the position itself rather than the CommonQA at it.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return cqas.get(groupPosition).getQas().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every field is reset below, so old content does not leak
        // through.
        if(convertView == null)
            convertView = View.inflate(mContext, R.layout.activity_help_adapter_question_category, null);
        TextView name = (TextView) convertView.findViewById(R.id.questionCategory_name);
        name.setText(cqas.get(groupPosition).getQuestionTpye());
        ImageView arrow = (ImageView) convertView.findViewById(R.id.questionCategory_icon);
        // Each arrow is kept at its group's position, and a recycled arrow leaves its old slot, so
        // changeArrows reaches an arrow through its group position in this list.
        int oldPos = arrows.indexOf(arrow);
        if(oldPos >= 0)
            arrows.set(oldPos, null);
        // Example: binding group 5 while the list has 3 slots pads it with nulls to 6 slots before
        // index 5 is set.
        while(arrows.size() <= groupPosition)
            arrows.add(null);
        arrows.set(groupPosition, arrow);
        View topDivision = convertView.findViewById(R.id.questionCategory_topDivision);
        View bottomDivision = convertView.findViewById(R.id.questionCategory_bottomDivision);
        if(groupPosition == 0)
            topDivision.setVisibility(View.GONE);
        else
            topDivision.setVisibility(View.VISIBLE);
        // With four categories, only groupPosition 3 satisfies 3 + 1 == 4 and shows its bottom
        // divider.
        if(groupPosition + 1 == cqas.size()){
            bottomDivision.setVisibility(View.VISIBLE);
        }else
            bottomDivision.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null)
            convertView = View.inflate(mContext, R.layout.activity_help_adapter_question_content, null);
        TextView title = (TextView)convertView.findViewById(R.id.questionContent_title);
        TextView content = (TextView)convertView.findViewById(R.id.questionContent_c);
        title.setText(cqas.get(groupPosition).getQas().get(childPosition).getQuestion());
        content.setText(cqas.get(groupPosition).getQas().get(childPosition).getAnswer());
        // The last child of a group gets a 9dp top and 14dp bottom margin, converted to pixels
        // with dip2px, to space it from the next group.
        if(childPosition + 1 == cqas.get(groupPosition).getQas().size()){
            LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, PxDpTransformer.dip2px(mContext, 9), 0, PxDpTransformer.dip2px(mContext, 14));
            content.setLayoutParams(layoutParams);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * isExpandabled is the state before the click: true, a group now collapsing, sets the down
     * arrow; false sets the up arrow.
     */
    public void changeArrows(int pos, boolean isExpandabled){
        if(isExpandabled)
            arrows.get(pos).setImageResource(R.drawable.ic_arrow_down_gray);
        else
            arrows.get(pos).setImageResource(R.drawable.ic_arrow_up_gray);
    }
}
