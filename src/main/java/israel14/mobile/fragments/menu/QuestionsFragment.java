/*
 * Shows a fixed list of questions. Every entry that QuestionObject.values() returns goes to a
 * QuestionListAdapter laid out by a vertical LinearLayoutManager, with no loading or network step,
 * and the back button runs the activity's back handling.
 */
package israel14.mobile.fragments.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import israel14.mobile.R;
import israel14.mobile.adapters.QuestionListAdapter;
import israel14.mobile.models.QuestionObject;

/**
 * Questions and answers list. The adapter gets the activity as its context, because some answers
 * tap drawer items of ModifiedMainMenuActivity.
 */
public class QuestionsFragment extends Fragment {

    LinearLayout backButtonQuestions;
    /**
     * Each view creation builds a new adapter over the entries in the order values() returns them.
     */
    RecyclerView questionsRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questions, container, false);

        backButtonQuestions = view.findViewById(R.id.back_button_questions);
        questionsRecyclerView = view.findViewById(R.id.questions_recycler_view);

        questionsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        questionsRecyclerView.setAdapter(new QuestionListAdapter(getActivity(), QuestionObject.values()));

        // Back runs the activity's back handling, as the device back key does.
        backButtonQuestions.setOnClickListener(view1 -> getActivity().onBackPressed());

        return view;
    }
}
