/*
 * Shows the details of the skin last pressed in the list, which it reads from the static
 * SkinListFragment.mPressedSkinListItem. The layout depends on the dual-pane flag passed through
 * the fragment arguments. Empty description, controls, games and author data hide their views. The
 * play and cancel buttons finish the host activity with a result intent whose ACTION_KEY extra
 * tells the caller what to do.
 */
package com.calriria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * @brief Fragment showing the details of the selected skin: name, description, controls, games and authors.
 */
public class SkinDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from the fragment arguments in onCreateView.
     */
    private boolean mDualPane = false;
    /**
     * Key of the extra in the result intent; its value is NO_ACTION, SELECT_SKIN or PURCHASE.
     */
    public final static String ACTION_KEY = "Action";

    public final static int NO_ACTION = 0;
    public final static int SELECT_SKIN = 1;
    public final static int PURCHASE = 2;

    public SkinDetailFragment() {
    }

    /**
     * Stores the arguments under the activity's INDEX and DUAL_PANE keys, so both classes share
     * the same names.
     */
    public static SkinDetailFragment newInstance(int index, boolean dualPane) {
        SkinDetailFragment result = new SkinDetailFragment();
        Bundle args = new Bundle();
        args.putInt(SkinDetailActivity.INDEX, index);
        args.putBoolean(SkinDetailActivity.DUAL_PANE,dualPane);
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.skin_detail, container, false);
        Bundle bundle = getArguments();
        // Relies on arguments set by newInstance; the no-argument constructor on its own sets
        // none.
        mDualPane = bundle.getBoolean(SkinDetailActivity.DUAL_PANE,false);
        // In dual pane the name header and cancel button are removed, and the spacers are made
        // INVISIBLE so they still take up space. In single pane the spacers are removed (GONE)
        // instead.
        if (mDualPane) {
            ((LinearLayout) rootView.findViewById(R.id.nameLayout)).setVisibility(View.GONE);
            ((ImageButton) rootView.findViewById(R.id.buttonCancel)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.space1)).setVisibility(View.INVISIBLE);
            ((TextView) rootView.findViewById(R.id.space2)).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) rootView.findViewById(R.id.space1)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.space2)).setVisibility(View.GONE);
            // The pressed item is null when the list was not shown in this process.
            if (SkinListFragment.mPressedSkinListItem != null && SkinListFragment.mPressedSkinListItem.mName != null) {
                ((TextView) rootView.findViewById(R.id.skinName)).setText(SkinListFragment.mPressedSkinListItem.mName);
                ((TextView) rootView.findViewById(R.id.versionName)).setText(SkinListFragment.mPressedSkinListItem.mVersionName);
            }
        }

        // Every detail section below is filled only when a list item has been pressed; otherwise
        // the layout keeps its default contents.
        if (SkinListFragment.mPressedSkinListItem != null) {
            // The description, controls and game and author lists are read without null checks;
            // SkinHeader initialises them to empty values.
            if (SkinListFragment.mPressedSkinListItem.mDescription.isEmpty()) {
                ((TextView) rootView.findViewById(R.id.description)).setVisibility(View.GONE);
            } else {
                ((TextView) rootView.findViewById(R.id.description)).setText(SkinListFragment.mPressedSkinListItem.mDescription);
            }

            if (SkinListFragment.mPressedSkinListItem.mControlling.isEmpty()) {
                ((TextView) rootView.findViewById(R.id.controlling)).setVisibility(View.GONE);
            } else {
                ((TextView) rootView.findViewById(R.id.controlling)).setText(SkinListFragment.mPressedSkinListItem.mControlling);
            }

            //TODO check if device has proper resolution to run game?
            int numGames = SkinListFragment.mPressedSkinListItem.mGames.size();
            // The game names are joined with ", ". Example: games "A" and "B" give "A, B".
            if (numGames <= 0){
                ((TextView) rootView.findViewById(R.id.designedForLabel)).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.designedFor)).setVisibility(View.GONE);
            } else {
                String text = "";
                for (int i = 0; i < numGames; i++) {
                    text += SkinListFragment.mPressedSkinListItem.mGames.get(i).mName;
                    if (i < numGames - 1) {
                        text += ", ";
                    }
                }
                ((TextView) rootView.findViewById(R.id.designedFor)).setText(text);
            }

            int numAuthors = SkinListFragment.mPressedSkinListItem.mAuthors.size();
            // The author label is hidden only when there are no authors.
            if (numAuthors == 0){
                ((TextView) rootView.findViewById(R.id.authorLabel)).setVisibility(View.GONE);
            }
            // The cases fall through on purpose, hiding every row from index numAuthors up to 2.
            // Example: one author hides rows 1 and 2. Counts above two match no case, so all three
            // rows stay visible.
            switch(numAuthors) {
                case 0:
                    ((TableRow) rootView.findViewById(R.id.author0Row)).setVisibility(View.GONE);
                case 1:
                    ((TableRow) rootView.findViewById(R.id.author1Row)).setVisibility(View.GONE);
                case 2:
                    ((TableRow) rootView.findViewById(R.id.author2Row)).setVisibility(View.GONE);
            }
            // Also falls through, filling rows from the highest present author down to row 0. A
            // count above three matches no case, so no author text is set.
            switch(numAuthors) {
                case 3:
                    SkinHeader.Author author2 = SkinListFragment.mPressedSkinListItem.mAuthors.get(2);
                    ((TextView) rootView.findViewById(R.id.Author2Name)).setText(author2.mName);
                    ((TextView) rootView.findViewById(R.id.Author2www)).setText(author2.mWWW);
                case 2:
                    SkinHeader.Author author1 = SkinListFragment.mPressedSkinListItem.mAuthors.get(1);
                    ((TextView) rootView.findViewById(R.id.Author1Name)).setText(author1.mName);
                    ((TextView) rootView.findViewById(R.id.Author1www)).setText(author1.mWWW);
                case 1:
                    SkinHeader.Author author0 = SkinListFragment.mPressedSkinListItem.mAuthors.get(0);
                    ((TextView) rootView.findViewById(R.id.Author0Name)).setText(author0.mName);
                    ((TextView) rootView.findViewById(R.id.Author0www)).setText(author0.mWWW);
                case 0:
            }
        }

        // Make buttons clickable
        setListeners(rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only play and cancel are wired in setListeners; any other id is ignored.
        switch(v.getId()){
            case R.id.buttonPlay:
                onPlay();
                break;
            case R.id.buttonCancel:
                onCancel();
                break;
            default:
                break;
        }
    }

    private void setListeners(View view) {
        ((ImageButton) view.findViewById(R.id.buttonPlay)).setOnClickListener(this);
        ((ImageButton) view.findViewById(R.id.buttonCancel)).setOnClickListener(this);
    }

    /**
     * Reports RESULT_OK with SELECT_SKIN to whoever started the host activity.
     */
    private void onPlay() {
        finishActivity(Activity.RESULT_OK,SELECT_SKIN);
    }

    private void onPurchase() {
        finishActivity(Activity.RESULT_OK,PURCHASE);
    }

    /**
     * Reports RESULT_CANCELED with NO_ACTION.
     */
    private void onCancel() {
        finishActivity(Activity.RESULT_CANCELED,NO_ACTION);
    }

    /**
     * The fragment must be attached, because both the result and finish go to getActivity().
     */
    private void finishActivity(int result, int action){
        Intent intent = new Intent();
        intent.putExtra(ACTION_KEY, action);
        getActivity().setResult(result, intent);
        getActivity().finish();
    }
}
