/*
 * Shows the alphabet as a scrolling list with two letters per row, and plays each letter's
 * recorded sound either one at a time or as a play-all sequence. Rows built in onActivityCreated
 * feed both the adapter and a parallel table of raw audio ids, which are indexed by the same row
 * and column pair (audioId, index). Playback state is held in mMediaPlayer, playAll and
 * stoppedNotKeepExtended. The completion listener, stopAudio and the adapter callbacks update that
 * state and then refresh per-item flags through configListAudio or configListMore before notifying
 * the adapter. Play-all keeps the screen on until playback stops.
 */
package com.garsaren.espanholparaviajar.study;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garsaren.espanholparaviajar.R;
import com.garsaren.espanholparaviajar.bd.FeedReaderStarsContract;
import com.garsaren.espanholparaviajar.controller.PreferencesController;
import com.garsaren.espanholparaviajar.help.IOnBackPressed;
import com.garsaren.espanholparaviajar.help.RecyclerViewListAlphaAdapter;
import com.garsaren.espanholparaviajar.model.Lists;
import com.garsaren.espanholparaviajar.model.SubCategory;
import com.garsaren.espanholparaviajar.model.SubCategoryItem;
import com.garsaren.espanholparaviajar.practice.PracticeChoiceOnlyListeningFragment;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter callbacks (onPlay, onCopy, onReport, updateMore) arrive with a row id and a column ind
 * of 0 or 1, which match the positions in originalItems and audios.
 */
public class StudyListsAlphaFragment extends Fragment implements IOnBackPressed, RecyclerViewListAlphaAdapter.ItemClickListener {
    private Context context;
    private View view;
    private RecyclerView recyclerView;
    /**
     * Each entry is one list row of two letters, and the second slot is null when the alphabet has
     * an odd count.
     */
    private List<SubCategoryItem[]> originalItems;
    private RecyclerViewListAlphaAdapter adapter;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    /**
     * Runs parallel to originalItems: audios.get(row)[col] is the raw resource id for that letter,
     * or null when the row has no second letter.
     */
    private ArrayList<Integer[]> audios;
    /**
     * Row and column of the next letter to play in play-all mode.
     */
    private int audioId;
    private int index;
    /**
     * When true, finishing a sound advances to the next letter; single-letter playback from onPlay
     * sets it false so it stops after one.
     */
    private boolean playAll;
    private ImageView play;
    private ImageView stop;
    /**
     * While true, configListAudio keeps each item's expanded "more" state instead of collapsing
     * it.
     */
    private boolean stoppedNotKeepExtended;
    private Activity activity; //For the keep on screen

    /**
     * Read from the arguments and passed on unchanged to the practice fragment.
     */
    private int titleId;
    private int imageId;

    /**
     * Runs after every sound finishes, whether it was started by play-all or by a single tap.
     */
    private MediaPlayer.OnCompletionListener mCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                    }
                    // Walks letters in reading order: column 0 goes to column 1 of the same row,
                    // and column 1 goes to column 0 of the next row. For example, finishing (2,0)
                    // moves to (2,1), and finishing (2,1) moves to (3,0).
                    if (playAll) {
                        if (audioId < audios.size()) {
                            if (index > 0) {
                                audioId++;
                                index = 0;
                            } else {
                                index = 1;
                            }
                            // A null second slot or a row past the end ends the sequence. So on a
                            // last row of the form [letter, null], play-all stops after its first
                            // letter.
                            if (audioId < audios.size() && audios.get(audioId)[index] != null) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // playAll and the player are checked again after the
                                        // 500 ms gap, so a stop, pause or single tap during the
                                        // gap, even with play pressed again, cancels this letter.
                                        if (playAll && mMediaPlayer == mp) {
                                            setupPlay(audioId, index);
                                        }
                                    }
                                }, 500);

                            } else {
                                stopAudio();
                                audioId = 0;
                                index = 0;
                            }
                        } else {
                            stopAudio();
                            audioId = 0;
                            index = 0;
                        }
                    } else {
                        // Single-letter playback ended. Setting stoppedNotKeepExtended first lets
                        // configListAudio clear the playing marks without collapsing an expanded
                        // item.
                        releaseMediaPlayer();
                        stop.setVisibility(View.GONE);
                        play.setVisibility(View.VISIBLE);
                        stoppedNotKeepExtended = true;
                        // A position of size()+1 matches no row, so every item's playing flag is
                        // cleared.
                        configListAudio(originalItems, originalItems.size() + 1, 0);
                        adapter.notifyDataSetChanged();

                        playAll = false;
                        disableKeepScreenOn(activity);
                        audioId = 0;
                        index = 0;
                    }
                }
            };

    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Only a permanent loss releases the player; other focus changes leave
                    // playback running.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        releaseMediaPlayer();
                    }
                }
            };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_study_list_alpha, container, false);
    }

    /**
     * Setup order matters: originalItems must exist before setupAudios builds the audio table from
     * it, and the listeners below capture the play and stop views and mAudioManager.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        activity = getActivity();
        context = getContext();
        view = getView();
        if (bundle != null) {
            titleId = bundle.getInt("titleId");
            imageId = bundle.getInt("imageId");
        }

        ((TextView) getView().findViewById(R.id.title)).setText(getString(titleId));
        recyclerView = getView().findViewById(R.id.list);

        List<SubCategoryItem> alphaItems = ((SubCategory) Lists.getAlpha().get(0)).getItems();
        originalItems = new ArrayList<>();
        // Pairs consecutive letters into rows. For example, five items become [0,1], [2,3] and
        // [4,null].
        for (int i = 0; i < alphaItems.size(); i = i + 2) {
            SubCategoryItem[] e;
            if (i + 1 < alphaItems.size()) {
                e = new SubCategoryItem[]{alphaItems.get(i), alphaItems.get(i + 1)};
            } else {
                e = new SubCategoryItem[]{alphaItems.get(i), null};
            }
            originalItems.add(e);
        }
        recyclerView = getView().findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecyclerViewListAlphaAdapter(context, originalItems);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        MaterialCardView practice = getView().findViewById(R.id.practice);
        practice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before the practice screen is added on top.
                stopAudio();
                setupPracticeIntent();
            }
        });

        setupBack();

        setupAudios();


        play = getView().findViewById(R.id.image_play);
        stop = getView().findViewById(R.id.image_stop);

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts play-all from the stored audioId and index. stopAudio, updateMore and the
                // end of single-letter playback reset these to zero.
                releaseMediaPlayer();

                stoppedNotKeepExtended = false;
                enableKeepScreenOn(activity);
                setupPlay(audioId, index);

            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAudio();
            }
        });

    }


    /**
     * Resolves each letter's sound by resource name: the saved language prefix, then "_alpha_",
     * then the lowercased first character of the item text.
     */
    private void setupAudios() {
        SharedPreferences sharedPref = context.getSharedPreferences(PreferencesController.lang_selected, Context.MODE_PRIVATE);
        String language = sharedPref.getString(PreferencesController.lang_selected, PreferencesController.lang);
        int e;
        audios = new ArrayList<>();
        for (int i = 0; i < originalItems.size(); i++) {
            String l1 = originalItems.get(i)[0].getText().substring(0, 1).toLowerCase();
            String l2;

            // "ñ" is mapped to "nn" in the resource name, so the letter ñ resolves to language +
            // "_alpha_nn".
            e = context.getResources().getIdentifier(language + "_alpha_" + (l1.equals("ñ")?"nn":l1), "raw", context.getPackageName());
            // A second id is looked up only when the second item exists and its text is non-empty;
            // otherwise the slot stays null, which play-all treats as the end.
            if (originalItems.get(i)[1] != null && !originalItems.get(i)[1].getText().isEmpty()) {
                l2 = originalItems.get(i)[1].getText().substring(0, 1).toLowerCase();
                int e2 = context.getResources().getIdentifier(language + "_alpha_" + (l2.equals("ñ")?"nn":l2), "raw", context.getPackageName());

                audios.add(new Integer[]{e, e2});

            } else {

                audios.add(new Integer[]{e, null});
            }
        }
        audioId = 0;
        index = 0;

    }

    /**
     * Swaps play for stop at once, but marks an item, scrolls and plays only if transient audio
     * focus is granted.
     */
    private void setupPlay(int id, int ind) {
        play.setVisibility(View.GONE);
        stop.setVisibility(View.VISIBLE);

        // Request audio focus for playback
        int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            configListAudio(originalItems, id, ind);
            adapter.notifyDataSetChanged();

            // Scrolls so the row currently being played stays visible during play-all.
            recyclerView.scrollToPosition(id);
            mMediaPlayer = MediaPlayer.create(context, audios.get(id)[ind]);
            // Set on each step so that the completion listener and the delayed runnable keep
            // advancing.
            playAll = true;
            mMediaPlayer.start(); // no need to call prepare(); create() does that for you

            // Setup a listener on the media player, so that we can stop and release the
            // media player once the sound has finished playing.
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
        }
    }

    /**
     * Mutates the shared item objects in place. Only the item at (position, ind) is marked
     * playing, and every other item is cleared. Expanded panels on other items collapse unless
     * stoppedNotKeepExtended is true. The returned list is the same object that was passed in.
     */
    private List<SubCategoryItem[]> configListAudio(List<SubCategoryItem[]> items, int position, int ind) {
        for (int i = 0; i < items.size(); i++) {
            if (i == position && ind == 0) {
                items.get(i)[0].setPlayingNormal(true);
            } else {
                items.get(i)[0].setPlayingNormal(false);
                if (!stoppedNotKeepExtended) {
                    items.get(i)[0].setMoreOpened(false);
                }
            }
            if (i == position && ind == 1 && items.get(i)[1] != null) {
                items.get(i)[1].setPlayingNormal(true);
            } else {
                if (items.get(i)[1] != null) {
                    items.get(i)[1].setPlayingNormal(false);
                    if (!stoppedNotKeepExtended) {
                        items.get(i)[1].setMoreOpened(false);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Opens the "more" panel on exactly one item and closes every other one, clearing all playing
     * marks as well.
     */
    private List<SubCategoryItem[]> configListMore(List<SubCategoryItem[]> items, int position, int ind) {
        for (int i = 0; i < items.size(); i++) {
            if (i == position && ind == 0) {
                items.get(i)[0].setMoreOpened(true);
                items.get(i)[0].setPlayingNormal(false);
            } else {
                items.get(i)[0].setMoreOpened(false);
                items.get(i)[0].setPlayingNormal(false);
            }
            if (i == position && ind == 1) {
                items.get(i)[1].setMoreOpened(true);
                items.get(i)[1].setPlayingNormal(false);
            } else {
                if (items.get(i)[1] != null) {
                    items.get(i)[1].setMoreOpened(false);
                    items.get(i)[1].setPlayingNormal(false);
                }
            }
        }
        return items;
    }

    @Override
    public void onStart() {
        super.onStart();


    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    private void setupBack() {
        LinearLayout back = getView().findViewById(R.id.close);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }



    /**
     * Full reset used by the stop button, the practice button, onPause and onStop. Calling it
     * twice is harmless because releaseMediaPlayer skips a null player.
     */
    private void stopAudio() {
        play.setVisibility(View.VISIBLE);
        stop.setVisibility(View.GONE);
        releaseMediaPlayer();

        playAll = false;
        audioId = 0;
        index = 0;
        // Set before configListAudio so that stopping does not collapse an item the user has
        // expanded.
        stoppedNotKeepExtended = true;
        disableKeepScreenOn(activity);

        configListAudio(originalItems, originalItems.size() +1, 0);
        adapter.notifyDataSetChanged();
    }



    @Override
    public void onResume() {
        super.onResume();
        optionsMenu();



    }




    /**
     * Adds the practice fragment over this one inside R.id.fragment_main with the same title and
     * image ids. The "practice" back-stack entry lets back return to this list.
     */
    private void setupPracticeIntent() {
        Fragment f;
        f = new PracticeChoiceOnlyListeningFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putInt("imageId", imageId);
        bundle.putInt("titleId", titleId);

        f.setArguments(bundle);
        fragmentTransaction.add(R.id.fragment_main, f);

        fragmentTransaction.addToBackStack("practice");
        fragmentTransaction.commit();

    }

    /**
     * Audio must not keep playing or keep the screen on once the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        stopAudio();
        super.onPause();
    }

    @Override
    public void onStop() {
        stopAudio();
        super.onStop();
    }

    /**
     * Releases the player and gives up audio focus together, then clears the adapter's playing
     * state even when no player existed.
     */
    public void releaseMediaPlayer() {
        // If the media player is not null, then it may be currently playing a sound.
        if (mMediaPlayer != null) {
            // Regardless of the current state of the media player, release its resources
            // because we no longer need it.
            mMediaPlayer.release();

            // Set the media player back to null. For our code, we've decided that
            // setting the media player to null is an easy way to tell that the media player
            // is not configured to play an audio file at the moment.
            mMediaPlayer = null;

            // Regardless of whether or not we were granted audio focus, abandon it. This also
            // unregisters the AudioFocusChangeListener so we don't get anymore callbacks.
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        }
        if (adapter != null) {
            adapter.setPlayingNormal(false);
        }
    }



    /**
     * Shows the star total in the menu badge, clamping negative counts to zero. onResume calls it,
     * so the count is refreshed each time the fragment resumes.
     */
    public void optionsMenu() {
        FeedReaderStarsContract feedReaderStarsContract = new FeedReaderStarsContract(context);
        int s = feedReaderStarsContract.getAllStarts();
        if (s <= 0) {
            s = 0;
        }
        ((TextView) getView().findViewById(R.id.startMenu)).setText(s + "");
    }

    /**
     * Row clicks do nothing; all actions arrive through the other callbacks.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Plays one letter. Play stays visible and the screen is allowed to sleep because this is not
     * play-all.
     */
    @Override
    public void onPlay(int id, int ind) {
        releaseMediaPlayer();
        stop.setVisibility(View.GONE);
        play.setVisibility(View.VISIBLE);
        disableKeepScreenOn(activity);
        stoppedNotKeepExtended =false;
        mMediaPlayer = MediaPlayer.create(context, audios.get(id)[ind]);
        mMediaPlayer.start();
        // With playAll false, the completion listener takes its single-letter branch and resets
        // the list once this sound ends.
        playAll = false;
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        // Marks only the tapped letter as playing. Because stoppedNotKeepExtended is false here,
        // any expanded item collapses.
        configListAudio(originalItems, id, ind);
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the text as a plain-text clip and confirms with a Snackbar shown for 1000 ms.
     */
    @Override
    public void onCopy(String spanish) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", spanish);
        clipboard.setPrimaryClip(clip);
        Snackbar.make(view.findViewById(R.id.coordinatorLayout), context.getResources().getString(R.string.copied), 1000)
                .show();
    }

    /**
     * Opens a report dialog and sends the selected problem types by email. The translation
     * checkbox is hidden here.
     */
    @Override
    public void onReport(final String spanish) {

        // Create an AlertDialog.Builder and set the message, and click listeners
        // for the positive and negative buttons on the dialog.
        LayoutInflater inflater = getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.dialog_report, null);
        CheckBox ct = dialoglayout.findViewById(R.id.translation);
        ct.setVisibility(View.GONE);

        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(getContext(), R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog);
        materialAlertDialogBuilder.setView(dialoglayout)
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked the "Cancel" button, so dismiss the dialog.
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText details = dialoglayout.findViewById(R.id.details);
                        CheckBox another_error = dialoglayout.findViewById(R.id.another_error);
                        CheckBox orthographic = dialoglayout.findViewById(R.id.orthographic);
                        CheckBox audio = dialoglayout.findViewById(R.id.audio);

                        // The body starts with "Error: " plus the text and a blank line. Next
                        // comes one " + " line for each checked box, with the other-error line
                        // ending in a colon, then a blank line, then the details if any were
                        // typed.
                        String sp = "Error: " + spanish + "\n" +
                                "\n" +
                                (orthographic.isChecked() ? " + " + orthographic.getText() : "") +
                                (orthographic.isChecked() ? "\n" : "") +
                                (audio.isChecked() ?" + "+ audio.getText() : "") +
                                (audio.isChecked() ?"\n":"") +
                                (another_error.isChecked() ?" + "+another_error.getText()+":" : "") +
                                (another_error.isChecked() ? "\n" : "") +
                                "\n" +
                                (!details.getText().toString().isEmpty() ?" + "+ details.getText() : "");

                        // The mailto: selector limits the chooser to email apps, while the
                        // ACTION_SEND intent carries the recipient, subject and body extras.
                        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                        selectorIntent.setData(Uri.parse("mailto:"));

                        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@contact.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.contact_error));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, sp);
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        emailIntent.setSelector(selectorIntent);

                        // If no app can handle the intent, nothing is shown, and the dialog is
                        // dismissed either way.
                        try {
                            startActivity(emailIntent);
                        } catch (ActivityNotFoundException ex) {
                        }
                        dialog.dismiss();
                    }
                });

        materialAlertDialogBuilder.show();
    }


    /**
     * Expanding an item stops any playback exactly as stopAudio does, except that configListMore
     * sets the item flags so that the chosen panel stays open.
     */
    @Override
    public void updateMore(int id, int ind) {
        configListMore(originalItems, id, ind);
        play.setVisibility(View.VISIBLE);
        stop.setVisibility(View.GONE);
        releaseMediaPlayer();

        playAll = false;
        audioId = 0;
        index = 0;
        stoppedNotKeepExtended = true;
        disableKeepScreenOn(activity);

        adapter.notifyDataSetChanged();
    }

    /**
     * BEGIN: Keep on screen
     */

    private void enableKeepScreenOn(Activity activity) {
        // A null activity is skipped, and any exception from the window is ignored.
        if (activity != null) {
            try {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
            }
        }
    }


    private void disableKeepScreenOn(Activity activity) {
        // Mirrors enableKeepScreenOn: it clears the flag, does nothing for a null activity and
        // ignores exceptions.
        if (activity != null) {
            try {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
            }
        }
    }

    /**
     * END: Keep on screen
     */


    @Override
    public boolean onBackPressed() {
        // Always returns false and does no back handling of its own.
        return false;
    }
}
