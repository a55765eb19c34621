/*
 * Runs a listening quiz on the alphabet: it plays one random letter and labels the choice views
 * with that letter and other distinct letters, in random order. Each choice view's tag holds its
 * letter index, and a tap compares it with answer. A right pick moves to a new letter and plays
 * it, while a wrong one only shows feedback. One MediaPlayer is kept at a time, released before
 * each new sound and on pause, and the audio language comes from shared preferences.
 */
package com.garsaren.espanholparaviajar.practice;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garsaren.espanholparaviajar.R;
import com.garsaren.espanholparaviajar.controller.PreferencesController;
import com.garsaren.espanholparaviajar.model.Lists;
import com.garsaren.espanholparaviajar.model.SubCategory;
import com.garsaren.espanholparaviajar.model.SubCategoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Listening with choices: one letter of the alphabet plays, and the user picks it among a few.
 */
public class PracticeChoiceOnlyListeningFragment extends Fragment {
    private Context context;
    private List<SubCategoryItem> letters;
    private LinearLayout choices;
    private TextView feedback;
    private MediaPlayer mMediaPlayer;
    private Random random = new Random();
    /**
     * Index of the letter playing, or -1 before the first is asked; -1 also lets the first draw
     * take any letter.
     */
    private int answer = -1;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_practice_choice_only_listening, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        context = getContext();
        ((TextView) getView().findViewById(R.id.title)).setText(getString(bundle.getInt("titleId")));
        ((ImageView) getView().findViewById(R.id.image)).setImageResource(bundle.getInt("imageId"));
        feedback = getView().findViewById(R.id.feedback);
        // The alphabet's only group, with its 27 letters.
        letters = ((SubCategory) Lists.getAlpha().get(0)).getItems();

        choices = getView().findViewById(R.id.choices);
        for (int i = 0; i < choices.getChildCount(); i++) {
            choices.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag, set in nextLetter, is unboxed and compared with answer as an int.
                    if ((Integer) v.getTag() == answer) {
                        feedback.setText(R.string.right_answer);
                        nextLetter();
                    } else {
                        feedback.setText(R.string.wrong_answer);
                    }
                }
            });
        }

        getView().findViewById(R.id.play_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });

        nextLetter();
    }

    /**
     * Asks another letter than the last one, among choices of distinct letters in random order.
     */
    private void nextLetter() {
        int previous = answer;
        // Redraws until the index differs from the last one, so the same letter is never asked
        // twice in a row; this needs at least two letters.
        while (answer == previous) {
            answer = random.nextInt(letters.size());
        }
        List<Integer> options = new ArrayList<>();
        options.add(answer);
        // One option per choice view, with duplicates skipped, so there must be no more views than
        // letters. With four views, answer 5 and draws 12, 5, 20, 0, the options are 5, 12, 20, 0.
        while (options.size() < choices.getChildCount()) {
            int option = random.nextInt(letters.size());
            if (!options.contains(option)) {
                options.add(option);
            }
        }
        Collections.shuffle(options, random);
        // Each child of choices must be a TextView.
        for (int i = 0; i < options.size(); i++) {
            TextView choice = (TextView) choices.getChildAt(i);
            choice.setText(letters.get(options.get(i)).getText());
            choice.setTag(options.get(i));
        }
        playAudio();
    }

    private void playAudio() {
        // Releasing first keeps a single player and makes the play-again button restart the
        // letter.
        releaseMediaPlayer();
        SharedPreferences sharedPref = context.getSharedPreferences(PreferencesController.lang_selected, Context.MODE_PRIVATE);
        String language = sharedPref.getString(PreferencesController.lang_selected, PreferencesController.lang);
        // Named as the study screen names the audios: "ñ" becomes "nn".
        String l = letters.get(answer).getText().substring(0, 1).toLowerCase();
        int e = context.getResources().getIdentifier(language + "_alpha_" + (l.equals("ñ") ? "nn" : l), "raw", context.getPackageName());
        mMediaPlayer = MediaPlayer.create(context, e);
        mMediaPlayer.start();
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        // Stops and frees the player so no letter keeps sounding once the screen is paused.
        releaseMediaPlayer();
        super.onPause();
    }
}
