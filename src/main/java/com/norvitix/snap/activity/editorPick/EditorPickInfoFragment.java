/*
 * Shows a close button and three labels describing one topic, taken from either a
 * TopicSummaryModel or a TopicModel that a factory method stored in the arguments. onCreate reads
 * both argument keys, so the model that was not supplied comes back as null. onViewCreated then
 * binds the views and fills the labels from whichever model is present. The close button reports
 * through the nested callback interface to the host activity, which onAttach requires to implement
 * it.
 */
package com.norvitix.snap.activity.editorPick;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.lib.network.models.TopicModel;

import unnamed.StringUtils;
import unnamed.TopicSummaryModel;

/**
 * Use the {@link EditorPickInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditorPickInfoFragment extends OpenSnapSuperFragment {
    public static final String TAG = "EditorPickInfoFragment";
    /**
     * Argument keys. Each factory writes exactly one of them, so in onCreate the other key reads
     * back as null.
     */
    private static final String ARG_PARAM1 = "EditorPick";
    private static final String ARG_PARAM2 = "TopicModel";

    /**
     * Set in onCreate from the arguments. Stays null when the fragment was built from a
     * TopicModel.
     */
    private TopicSummaryModel editorPick;
    private TopicModel topicModel;

    private ImageView closeBtn;
    private TextView nameLabel;
    private TextView titleLabel;
    private TextView descLabel;

    /**
     * The host activity, cast in onAttach and cleared in onDetach. The close button's click goes
     * through it.
     */
    private onFragmentInteraction mListener;

    /**
     * The framework recreates fragments through this constructor, so all state must come from the
     * arguments bundle.
     */
    public EditorPickInfoFragment() {
        // Required empty public constructor
    }

    public static EditorPickInfoFragment newInstance(TopicSummaryModel editorPick) {
        EditorPickInfoFragment fragment = new EditorPickInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, editorPick);
        fragment.setArguments(args);
        return fragment;
    }

    public static EditorPickInfoFragment newInstance(TopicModel topicModel) {
        EditorPickInfoFragment fragment = new EditorPickInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM2, topicModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the callback fails here at attach time, with a readable
        // message, instead of failing later on a click.
        try {
            mListener = (onFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            editorPick = (TopicSummaryModel) getArguments().getSerializable(ARG_PARAM1);
            topicModel = (TopicModel) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editor_pick_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeBtn = (ImageView) view.findViewById(R.id.closeBtn);
        nameLabel = (TextView) view.findViewById(R.id.nameLabel);
        titleLabel = (TextView) view.findViewById(R.id.titleLabel);
        descLabel = (TextView) view.findViewById(R.id.descLabel);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onFragmentEditorPickInfoInteraction();
            }
        });

        // A label is overwritten only when its value is non-empty, so the layout's own text
        // remains for missing fields.
        if (editorPick != null) {
            if (!StringUtils.isEmpty(editorPick.name)) {
                nameLabel.setText(editorPick.name);
            }
            if (!StringUtils.isEmpty(editorPick.title)) {
                titleLabel.setText(editorPick.title);
            }
            if (!StringUtils.isEmpty(editorPick.description)) {
                descLabel.setText(editorPick.description);
            }
        }
        // Runs after the editorPick block, so if both models were present, the TopicModel's
        // non-empty values would win. The description label uses metadescription here instead of
        // description.
        if (topicModel != null) {
            if (!StringUtils.isEmpty(topicModel.name)) {
                nameLabel.setText(topicModel.name);
            }
            if (!StringUtils.isEmpty(topicModel.title)) {
                titleLabel.setText(topicModel.title);
            }
            if (!StringUtils.isEmpty(topicModel.metadescription)) {
                descLabel.setText(topicModel.metadescription);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The host implements this. Its single method signals that the close button was pressed.
     */
    public interface onFragmentInteraction {
        void onFragmentEditorPickInfoInteraction();
    }
}
