/*
 * Shows a fixed result screen after a question is added: it inflates fragment_add_question_result
 * and wires both the back button and the "i know" button to finish(), so either tap closes the
 * screen. newInstance attaches an empty argument Bundle, so the fragment takes no input data.
 */
package com.dw.btime.goodidea.action;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.dw.btime.fragment.BaseFragment;

public class AddQuestionResultFragment extends BaseFragment {

    /**
     * An empty Bundle is still attached, so getArguments() returns a Bundle rather than null,
     * though nothing here reads from it.
     */
    public static AddQuestionResultFragment newInstance() {
        Bundle args = new Bundle();

        AddQuestionResultFragment fragment = new AddQuestionResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_question_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view.findViewById(R.id.btn_idea_ask_question_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
