package com.norvitix.snap.activity.enlarge.spam;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;

/**
 * Free-text reason for a spam report, opened over the report list by MoreSpamListItem. Confirm
 * hands the text to the host (which passes it to ReportSpamFragment.setReason) and goes back.
 */
public class MoreReasonFragment extends OpenSnapSuperFragment {

    private static final String ARG_REASON = "reason";

    private EditText mEditTextReason;
    private onFragmentInteraction mListener;

    /** Implemented by the activities that host the report screen. */
    public interface onFragmentInteraction {
        void onFragmentMoreReasonInteraction(String reason);
    }

    public static MoreReasonFragment newInstance(String reason) {
        MoreReasonFragment fragment = new MoreReasonFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REASON, reason);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof onFragmentInteraction) {
            mListener = (onFragmentInteraction) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_reason, container, false);
        mEditTextReason = (EditText) view.findViewById(R.id.editTextReason);
        if (savedInstanceState == null && getArguments() != null) {
            String reason = getArguments().getString(ARG_REASON, "");
            mEditTextReason.setText(reason);
            mEditTextReason.setSelection(mEditTextReason.getText().length());
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the confirm action is shown while the reason is typed.
        menu.clear();
        inflater.inflate(R.menu.confirm_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            if (mListener != null) {
                mListener.onFragmentMoreReasonInteraction(mEditTextReason.getText().toString().trim());
            }
            hideKeyboard();
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditTextReason.getWindowToken(), 0);
        }
    }
}
