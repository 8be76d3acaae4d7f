/*
 * Shows an array of QuestionObject entries as collapsible question rows in a RecyclerView, each
 * optionally headed by a section title. Binding fills in the title, question and answer and resets
 * the row to closed. A tap on the question container flips the holder's opened flag, the arrow
 * icon and the answer's visibility together. Three entries append highlighted link text to their
 * answer and make it tappable. Two of these click menu items of ModifiedMainMenuActivity, so the
 * context must be that activity.
 */
package israel14.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.models.QuestionObject;
import israel14.mobile.tools.Tools;

public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.ViewHolder> {

    private final Context context;
    /**
     * Held by reference; its length is the item count, and each adapter position indexes it
     * directly.
     */
    private final QuestionObject[] values;

    public QuestionListAdapter(Context context,QuestionObject[] values) {
        this.context = context;
        this.values = values;
    }

    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView bitTitleText;
        public TextView questionText;
        public TextView answerText;
        public ImageView questionArrow;
        public View questionContainer;
        public View bitTitleContainer;
        /**
         * Open state of the item currently bound to this holder; it is reset to false on every
         * bind.
         */
        boolean opened = false;

        public ViewHolder(View v) {
            super(v);
            bitTitleText = v.findViewById(R.id.bit_title_text);
            questionText = v.findViewById(R.id.question_text);
            answerText = v.findViewById(R.id.answer_text);
            questionArrow = v.findViewById(R.id.question_arrow);
            questionContainer = v.findViewById(R.id.question_container);
            bitTitleContainer = v.findViewById(R.id.bit_title_container);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.question_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        QuestionObject currObject = values[position];
        // A recycled holder may have shown a title for another item, so the container is
        // explicitly hidden when there is none.
        if (currObject.hasBigTitle){
            holder.bitTitleContainer.setVisibility(View.VISIBLE);
            holder.bitTitleText.setText(currObject.bigTitle);
        }
        else{
            holder.bitTitleContainer.setVisibility(View.GONE);
        }
        // Three answers get a highlighted link text added after them and a tap action. All others
        // show only the answer resource, with no tap action left from a reused holder.
        switch (currObject){
            case TECHNICAL_SUPPORT_CAN_I_DO:{
                String url = "http://mobile.tvservice.example/he/speedtest";
                // The link text follows the answer after one space. highlightQAUrls receives both
                // the link and the full text, so it can mark the link within it.
                String tempString = context.getString(currObject.answer) + " " + url;
                SpannableString str = Tools.highlightQAUrls(context,url,tempString);
                holder.answerText.setText(str);
                // The cast throws ClassCastException unless the context is
                // ModifiedMainMenuActivity; the tap reuses the click action of that activity's
                // speed test menu item.
                holder.answerText.setOnClickListener(view ->
                        ((ModifiedMainMenuActivity)context).layoutSpeedTestModifiedMainMenu.callOnClick());
                break;
            }
            case SUBSCRIPTION_MUCH_COST:{
                String url = "http://mobile.tvservice.example/he/packages";
                String tempString = context.getString(currObject.answer) + " " + url;
                SpannableString str = Tools.highlightQAUrls(context,url,tempString);
                holder.answerText.setText(str);
                holder.answerText.setOnClickListener(view ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url))));
                break;
            }
            case SUGGESTION:{
                // Here the appended text is a string resource instead of an address, and the tap
                // triggers the activity's contact-us menu item.
                String url = context.getString(R.string.contact_us);
                String tempString = context.getString(currObject.answer) + " " + url;
                SpannableString str = Tools.highlightQAUrls(context,url,tempString);
                holder.answerText.setText(str);
                holder.answerText.setOnClickListener(view ->
                        ((ModifiedMainMenuActivity)context).layoutContactUsModifiedMainMenu.callOnClick());
                break;
            }
            default :{
                // The answer is set from its resource id, and clearing the listener stops a tap
                // action from a reused holder firing for this item.
                holder.answerText.setText(currObject.answer);
                holder.answerText.setOnClickListener(null);
            }
        }
        holder.questionText.setText(currObject.question);
        // Each item starts closed, as a reused holder may have been opened for another item.
        holder.opened = false;
        holder.questionArrow.setImageResource(R.drawable.qa_collapse);
        holder.answerText.setVisibility(View.GONE);
        // The listener is set again on each bind and captures this holder, so it always toggles
        // the item currently bound to it.
        holder.questionContainer.setOnClickListener(v -> {
            if (holder.opened){
                holder.opened = false;
                holder.questionArrow.setImageResource(R.drawable.qa_collapse);
                holder.answerText.setVisibility(View.GONE);
            }
            else{
                holder.opened = true;
                holder.questionArrow.setImageResource(R.drawable.qa_expand);
                holder.answerText.setVisibility(View.VISIBLE);
            }
        });

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return values.length;
    }
}
