/*
 * Runs the app under Robolectric with fake media players, opens the listening practice from the
 * first screen and plays one round: a wrong pick, a right pick, then back. A create listener keeps
 * the latest player, and choice() matches that player's resource name against the choice labels to
 * find a right or a wrong answer.
 */
package com.garsaren.espanholparaviajar.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsaren.espanholparaviajar.MainActivity;
import com.garsaren.espanholparaviajar.R;
import com.garsaren.espanholparaviajar.study.StudyListsAlphaFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PracticeChoiceOnlyListeningFragmentTest {
    private MainActivity activity;
    /**
     * Shadow of the most recently created player, updated by the create listener.
     */
    private ShadowMediaPlayer lastPlayer;

    /** The first choice that names the letter whose audio plays, or the first that doesn't. */
    private TextView choice(LinearLayout choices, boolean right) {
        // A name such as es_alpha_d, with the default language since the test sets none.
        String playing = activity.getResources().getResourceEntryName(lastPlayer.getSourceResId());
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView choice = (TextView) choices.getChildAt(i);
            // es_alpha_b plays for "B (be)", es_alpha_nn for "Ñ (eñe)".
            String l = choice.getText().toString().substring(0, 1).toLowerCase();
            // Comparing the match with right returns the first match when right is true and the
            // first non-match otherwise.
            if (playing.equals("es_alpha_" + (l.equals("ñ") ? "nn" : l)) == right) {
                return choice;
            }
        }
        throw new AssertionError("no " + right + " choice for " + playing);
    }

    @Test
    public void answersWronglyThenRightlyAndGoesBack() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every source gets a 300 ms length and no preparation delay, so each letter
                // resource can be created and played.
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                lastPlayer = shadow;
            }
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.practice).performClick();
        // Runs the posted fragment transaction so the practice screen is in place.
        ShadowLooper.idleMainLooper();

        View practice = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main).getView();
        assertEquals("Alfabeto", ((TextView) practice.findViewById(R.id.title)).getText().toString());
        assertTrue(practice.isClickable());
        LinearLayout choices = practice.findViewById(R.id.choices);
        TextView feedback = practice.findViewById(R.id.feedback);
        ShadowMediaPlayer asked = lastPlayer;
        assertTrue(asked.isReallyPlaying());

        choice(choices, false).performClick();
        assertEquals("Errado, tente de novo", feedback.getText().toString());
        // A wrong pick creates no new player: the same letter is still asked.
        assertEquals(asked, lastPlayer);

        choice(choices, true).performClick();
        assertEquals("Certo!", feedback.getText().toString());
        // A right pick plays another letter, not the one just asked.
        assertNotEquals(asked.getSourceResId(), lastPlayer.getSourceResId());
        assertTrue(lastPlayer.isReallyPlaying());
        // The next letter is among the new choices.
        choice(choices, true);

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back returns to the study screen instead of closing the activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main) instanceof StudyListsAlphaFragment);
        assertFalse(activity.isFinishing());
    }
}
