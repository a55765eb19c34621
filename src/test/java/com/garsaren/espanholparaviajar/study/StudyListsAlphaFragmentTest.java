/*
 * Drives the alphabet study screen under Robolectric, checking its rows, star total, close button,
 * play-all and single playback, panels, copy and the report dialog. Each fake audio lasts
 * LETTER_MS, and the tests move the main looper's clock with idle() to step through playback. A
 * cell is read after forcing a layout so that its row is bound. highlighted() tells a playing cell
 * by its background colour.
 */
package com.garsaren.espanholparaviajar.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garsaren.espanholparaviajar.MainActivity;
import com.garsaren.espanholparaviajar.R;
import com.garsaren.espanholparaviajar.bd.FeedReaderStarsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StudyListsAlphaFragmentTest {
    // Every letter plays for this long; play-all waits 500 ms between letters.
    private static final int LETTER_MS = 300;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Registered before each test so any letter resource can be created, each lasting
        // LETTER_MS with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(LETTER_MS, 0);
            }
        });
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during creation so the list is shown and bound.
        ShadowLooper.idleMainLooper();
    }

    private void idle(int ms) {
        // Advances the fake clock by ms, running whatever comes due on the way.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The cell of a letter: slot 0 or 1 of a row. */
    private View cell(int row, int slot) {
        RecyclerView list = activity.findViewById(R.id.list);
        list.scrollToPosition(row);
        // Lays the list out now, so that the row is bound without waiting for the next frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Throws a NullPointerException if the row is still not bound after the layout.
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        return item.findViewById(slot == 0 ? R.id.first : R.id.second);
    }

    private String text(View cell) {
        return ((TextView) cell.findViewById(R.id.text)).getText().toString();
    }

    private boolean highlighted(View cell) {
        // setBackgroundColor gives a ColorDrawable, so the cast holds for every bound cell.
        return ((ColorDrawable) cell.getBackground()).getColor() == activity.getColor(R.color.cell_playing);
    }

    private boolean keptOn() {
        // True while the window keeps the screen on, as play-all does.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void opensWithTitleRowsAndNoStars() {
        start();
        assertEquals("Alfabeto", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // 27 letters at two a row make 14 rows, the last holding only Z.
        assertEquals(14, ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals("A (a)", text(cell(0, 0)));
        // Row 7 slot 0 is letter index 14, Ñ, since row r holds letters 2r and 2r+1.
        assertEquals("Ñ (eñe)", text(cell(7, 0)));
        assertEquals("Z (zeta)", text(cell(13, 0)));
        // The empty second slot is hidden but keeps its space.
        assertEquals(View.INVISIBLE, cell(13, 1).getVisibility());
        // startMenu shows the star total from the database, 0 when no list has stars.
        assertEquals("0", ((TextView) activity.findViewById(R.id.startMenu)).getText().toString());
    }

    @Test
    public void showsTheSumOfTheStars() {
        FeedReaderStarsContract stars = new FeedReaderStarsContract(RuntimeEnvironment.getApplication());
        // Rows for list2 with 2 stars and list3 with 3 are written before the activity opens, so
        // its total reads 2 + 3 = 5.
        for (int i = 2; i <= 3; i++) {
            ContentValues values = new ContentValues();
            values.put(FeedReaderStarsContract.COLUMN_LIST, "list" + i);
            values.put(FeedReaderStarsContract.COLUMN_STARS, i);
            stars.getWritableDatabase().insert(FeedReaderStarsContract.TABLE_NAME, null, values);
        }
        start();
        assertEquals("5", ((TextView) activity.findViewById(R.id.startMenu)).getText().toString());
    }

    @Test
    public void closeFinishesTheActivity() {
        start();
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Idles, in short steps, until the letter at (row, slot) is highlighted, for at most ms. */
    private boolean playsWithin(int row, int slot, int ms) {
        // Checks every 50 ms; with ms 800 it checks 17 times, at 0, 50, up to 800, and returns at
        // the first highlight.
        for (int t = 0; t <= ms; t += 50) {
            if (highlighted(cell(row, slot))) {
                return true;
            }
            idle(50);
        }
        return false;
    }

    @Test
    public void playAllGoesInOrderAndEndsAfterZ() {
        start();
        activity.findViewById(R.id.image_play).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_stop).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image_play).getVisibility());
        assertTrue(keptOn());
        // Letter i sits at row i / 2, slot i % 2; i 14 is Ñ at (7, 0) and i 26 is Z at (13, 0).
        // Each letter must light within one letter's length plus the gap, and the letter before it
        // must be dark by then.
        for (int i = 0; i < 27; i++) {
            assertTrue(playsWithin(i / 2, i % 2, LETTER_MS + 500));
            if (i > 0) {
                assertFalse(highlighted(cell((i - 1) / 2, (i - 1) % 2)));
            }
        }
        // Longer than Z's 300 ms, so play-all has finished and the buttons and the screen flag are
        // back.
        idle(LETTER_MS + 100);
        assertFalse(highlighted(cell(13, 0)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image_stop).getVisibility());
        assertFalse(keptOn());
        // Two more seconds without A lighting show that play-all does not wrap around.
        idle(2000);
        assertFalse(highlighted(cell(0, 0)));
    }

    @Test
    public void stopEndsPlayAllAndTheNextStartsFromA() {
        start();
        activity.findViewById(R.id.image_play).performClick();
        // Row 1 slot 0 is C, the third letter, reached within two letters and two gaps.
        assertTrue(playsWithin(1, 0, 2 * (LETTER_MS + 500)));

        activity.findViewById(R.id.image_stop).performClick();
        // Stop clears the highlight at once, without idling.
        assertFalse(highlighted(cell(1, 0)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_play).getVisibility());
        assertFalse(keptOn());
        idle(2000);
        // D, the letter after C, never starts after stop.
        assertFalse(highlighted(cell(1, 1)));

        activity.findViewById(R.id.image_play).performClick();
        // No idling here: a new play-all lights A right away, not D.
        assertTrue(highlighted(cell(0, 0)));
    }

    @Test
    public void stopAndPlayBetweenLettersLeavesNoPlayerBehind() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        start();
        activity.findViewById(R.id.image_play).performClick();
        // A has ended and B is due in about 100 ms.
        idle(LETTER_MS + 400);
        // Stop and play again inside the gap; after two more letters and a final stop, every
        // player ever created must be released.
        activity.findViewById(R.id.image_stop).performClick();
        activity.findViewById(R.id.image_play).performClick();
        idle(2 * (LETTER_MS + 500));
        activity.findViewById(R.id.image_stop).performClick();
        for (ShadowMediaPlayer player : players) {
            // END is the state a player reaches after release.
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void aTappedLetterPlaysAlone() {
        start();
        cell(0, 1).findViewById(R.id.play).performClick();
        // Only the tapped B lights; play-all stays off and the screen is not kept on.
        assertTrue(highlighted(cell(0, 1)));
        assertFalse(highlighted(cell(0, 0)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_play).getVisibility());
        assertFalse(keptOn());

        idle(LETTER_MS);
        // After one letter's length the highlight goes.
        assertFalse(highlighted(cell(0, 1)));
        idle(2000);
        // A tap plays one letter and does not go on to C.
        assertFalse(highlighted(cell(1, 0)));
    }

    @Test
    public void moreOpensOnePanelAndClosesAnother() {
        start();
        cell(0, 0).findViewById(R.id.more).performClick();
        assertEquals(View.VISIBLE, cell(0, 0).findViewById(R.id.panel).getVisibility());
        // Opening the panel on A leaves B's panel closed.
        assertEquals(View.GONE, cell(0, 1).findViewById(R.id.panel).getVisibility());

        cell(0, 1).findViewById(R.id.more).performClick();
        // Opening B's panel closes A's, so at most one panel is open.
        assertEquals(View.GONE, cell(0, 0).findViewById(R.id.panel).getVisibility());
        assertEquals(View.VISIBLE, cell(0, 1).findViewById(R.id.panel).getVisibility());
    }

    @Test
    public void copyPutsTheLetterOnTheClipboard() {
        start();
        // Row 1 slot 0 is C; the panel is opened first, as a user reaches copy.
        cell(1, 0).findViewById(R.id.more).performClick();
        cell(1, 0).findViewById(R.id.copy).performClick();
        // Lets the snackbar show before its text is read.
        ShadowLooper.idleMainLooper();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("C (ce)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Copiado", snackbar.getText().toString());
    }

    private AlertDialog openReport() {
        start();
        cell(0, 0).findViewById(R.id.more).performClick();
        cell(0, 0).findViewById(R.id.report).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A report on a letter shows no translation field.
        assertEquals(View.GONE, dialog.findViewById(R.id.translation).getVisibility());
        return dialog;
    }

    /**
     * The positive button closes the dialog and starts an ACTION_SEND share with a fixed subject.
     */
    private Intent send(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("Erro no conteúdo", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        return intent;
    }

    @Test
    public void reportSendsTheCheckedOptionsAndDetails() {
        AlertDialog dialog = openReport();
        ((CheckBox) dialog.findViewById(R.id.orthographic)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.another_error)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.details)).setText("sem acento");
        // The body holds the letter after Error:, a blank line, then each checked option on a +
        // line, then the typed details.
        assertEquals("Error: A (a)\n\n + Ortografia\n + Outro erro:\n\n + sem acento",
                send(dialog).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportWithNothingCheckedSendsTheLetterAlone() {
        AlertDialog dialog = openReport();
        // With no option checked and no details, the body is only the letter line and the empty
        // sections.
        assertEquals("Error: A (a)\n\n\n", send(dialog).getStringExtra(Intent.EXTRA_TEXT));
    }
}
