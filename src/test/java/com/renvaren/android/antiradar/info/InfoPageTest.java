/*
 * Drives MapsActivity under Robolectric to its info tab and checks the info list and what its rows
 * do. Setup launches the activity, advances the main looper and taps the bottom-bar item. The
 * helpers scroll a row into view to read or tap it, capture the Intent a tap starts, and find the
 * destination shown in the info tab's NavHostFragment. The tests cover row titles and ad rows, the
 * intents of the contact and store rows, the PDF rows, and the help grid with its dialog and Up
 * navigation.
 */
package com.renvaren.android.antiradar.info;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.activities.MapsActivity;
import com.renvaren.android.antiradar.activities.PdfReaderActivity;
import com.renvaren.android.antiradar.adapters.GridAdapter;
import com.renvaren.android.antiradar.dialogfragments.HelperDialogFragment;
import com.renvaren.android.antiradar.fragments.HelpFragment;
import com.renvaren.android.antiradar.fragments.InfoFragment;
import com.renvaren.android.antiradar.fragments.RootInfoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page 3 of MapsActivity: the info list, its row actions, the PDF rows and help (JOBS 14-16). */
@RunWith(RobolectricTestRunner.class)
public class InfoPageTest {
    /**
     * Assigned anew in openInfoPage before each test; every helper reads its views and fragments
     * from it.
     */
    private MapsActivity maps;

    /** Starts MapsActivity, lets the logo GIF end and picks the info tab on the bottom bar. */
    @Before
    public void openInfoPage() {
        // setup() takes the activity through create, start and resume; the test requires the pager
        // to be visible only after the looper has idled.
        maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, maps.findViewById(R.id.mainViewPager).getVisibility());
        // The tab is reached through the bottom navigation's item with the rootInfoFragment id,
        // then the looper runs again so the page switch completes.
        maps.findViewById(R.id.bottomNavigation).findViewById(R.id.rootInfoFragment).performClick();
        idle();
    }

    private static void idle() {
        // Runs the main looper tasks due within the next second of shadow time, so posts delayed
        // by up to one second run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The info list's row at an adapter position, scrolled into view. */
    private View row(int position) {
        RecyclerView list = maps.findViewById(R.id.infoRecyclerView);
        // RecyclerView binds only rows near the viewport, so scrolling first makes the view holder
        // exist; otherwise findViewHolderForAdapterPosition can return null and the chained
        // itemView throws.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        // Goes through row, so the position is scrolled into view before its title is read.
        return ((TextView) row(position).findViewById(R.id.title)).getText().toString();
    }

    /** Taps a row and returns the Intent it started (earlier ones, e.g. the map's, are dropped). */
    private Intent click(int position) {
        View row = row(position);
        // Clearing first makes the returned Intent the one this tap started, or null when the tap
        // starts nothing, as row 8 shows.
        shadowOf(maps).clearNextStartedActivities();
        row.performClick();
        idle();
        return shadowOf(maps).getNextStartedActivity();
    }

    private NavHostFragment infoNavHost() {
        // RootInfoFragment is found among the activity's fragments; its own child manager holds
        // the NavHostFragment under the rootInfoFragment id.
        for (Fragment f : maps.getSupportFragmentManager().getFragments()) {
            if (f instanceof RootInfoFragment) {
                return (NavHostFragment) f.getChildFragmentManager().findFragmentById(R.id.rootInfoFragment);
            }
        }
        // Throwing AssertionError turns a missing info root into a test failure rather than a null
        // pointer.
        throw new AssertionError("no RootInfoFragment");
    }

    private Fragment shownDestination() {
        // The NavHostFragment sets the current destination as its primary navigation fragment, so
        // this is the screen the info tab is showing.
        return infoNavHost().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    // JOB 14: page 3 shows the info list; titles skip the two ad rows, version rows show numbers.
    @Test
    public void infoListShowsItsRows() {
        // Index 3 of the main pager is the page the bottom bar switched to.
        assertEquals(3, ((ViewPager) maps.findViewById(R.id.mainViewPager)).getCurrentItem());
        assertTrue(shownDestination() instanceof InfoFragment);
        String[] titles = maps.getResources().getStringArray(R.array.info_titles);
        // Positions 1 and 11 are ad rows, so a title's row is its index plus one between them and
        // plus two after, e.g. titles[11] at row 13.
        assertEquals(14, ((RecyclerView) maps.findViewById(R.id.infoRecyclerView)).getAdapter().getItemCount());
        assertEquals(titles[0], title(0));
        assertNotNull(row(1).findViewById(R.id.adview));
        assertEquals(titles[1], title(2));
        assertEquals(titles[6], title(7));
        assertEquals(titles[9], title(10));
        assertNotNull(row(11).findViewById(R.id.adview));
        assertEquals(titles[11], title(13));
        // Rows 5 and 6 show the version and build version strings in their version view.
        assertEquals(maps.getString(R.string.version_number),
                ((TextView) row(5).findViewById(R.id.version)).getText().toString());
        assertEquals(maps.getString(R.string.build_version_number),
                ((TextView) row(6).findViewById(R.id.version)).getText().toString());
    }

    // JOB 14: mail, facebook, share and rate rows send their intents; title rows do nothing.
    @Test
    public void rowsSendTheirIntents() {
        // Row 9 must start a SENDTO intent whose data is a mailto URI built from the contact
        // address resource.
        Intent mail = click(9);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + maps.getString(R.string.contact_email), mail.getDataString());

        Intent facebook = click(10);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/"));

        Intent share = click(12);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must contain the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(maps.getPackageName()));

        Intent rate = click(13);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + maps.getPackageName(), rate.getDataString());

        // Row 8 starts nothing, so getNextStartedActivity returns null after the clear in click.
        assertNull(click(8));
    }

    // JOB 15: privacy policy and terms rows open PdfReaderActivity with "pdf" 1 and 2.
    @Test
    public void pdfRowsOpenTheReader() {
        // Rows 2 and 3 must pass pdf extras 1 and 2; 0 is only the default returned when the extra
        // is absent.
        Intent privacy = click(2);
        assertEquals(PdfReaderActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(1, privacy.getIntExtra("pdf", 0));
        Intent terms = click(3);
        assertEquals(PdfReaderActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(2, terms.getIntExtra("pdf", 0));
    }

    // JOB 16: help opens the topic grid, a topic opens its dialog, Up returns to the info list.
    @Test
    public void helpShowsTopicsAndUpReturnsToList() {
        // Row 7 is tapped directly, not through click, because the test checks navigation rather
        // than a started Intent.
        row(7).performClick();
        idle();
        HelpFragment help = (HelpFragment) shownDestination();
        GridView grid = help.requireView().findViewById(R.id.grid_view);
        String[] topics = maps.getResources().getStringArray(R.array.help_topics);
        // The help grid's adapter must have six topics.
        assertEquals(6, grid.getAdapter().getCount());

        // performItemClick with position 2 and id 2 fires the grid's item listener as a tap on the
        // third cell.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        idle();
        // The dialog is looked up by the tag fragment_info in HelpFragment's parent manager.
        DialogFragment dialog = (DialogFragment) help.getParentFragmentManager().findFragmentByTag("fragment_info");
        assertTrue(dialog instanceof HelperDialogFragment);
        View content = dialog.requireView();
        assertEquals(topics[2], ((TextView) content.findViewById(R.id.helperTitle)).getText().toString());
        // The title and the text must come from the same index 2 of help_topics and helps.
        assertEquals(maps.getResources().getStringArray(R.array.helps)[2],
                ((TextView) content.findViewById(R.id.helperText)).getText().toString());
        content.findViewById(R.id.helperClose).performClick();
        idle();
        // After the close tap and an idle, the tag lookup must return null.
        assertNull(help.getParentFragmentManager().findFragmentByTag("fragment_info"));

        Toolbar toolbar = help.requireView().findViewById(R.id.toolbar);
        // The Up button is the toolbar's ImageButton child, so the test scans the children to find
        // it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
        assertTrue(shownDestination() instanceof InfoFragment);
        // popBackStack returning false shows that help was popped and the info list is alone on
        // the back stack.
        assertFalse(infoNavHost().getNavController().popBackStack());
    }

    // JOB 16: a cell the grid recycles shows the topic and icon of its new position, in the help
    // grid and in GridAdapter's help cells.
    @Test
    public void recycledHelpCellsShowTheirOwnTopic() {
        row(7).performClick();
        idle();
        GridView grid = ((HelpFragment) shownDestination()).requireView().findViewById(R.id.grid_view);
        // The view of cell 2 is handed in as convertView for position 0, so the recycled cell must
        // be rebound to topic 0 and its map icon.
        View cell = grid.getAdapter().getView(0, grid.getChildAt(2), grid);
        assertCell(cell, maps.getResources().getStringArray(R.array.help_topics)[0], R.drawable.help_topic_map);

        GridAdapter cells = new GridAdapter(maps);
        cells.setType(1);
        cells.setTopics(new int[]{R.string.kmh, R.string.percent});
        cells.setIcons(new int[]{R.drawable.help_topic_map, R.drawable.help_topic_trips});
        // The view built for position 1 is reused for position 0, so its title and icon must
        // switch to kmh and the map icon.
        assertCell(cells.getView(0, cells.getView(1, null, grid), grid), maps.getString(R.string.kmh), R.drawable.help_topic_map);
    }

    private static void assertCell(View cell, String title, int icon) {
        assertEquals(title, ((TextView) cell.findViewById(R.id.help_title)).getText().toString());
        // The shadow's created-from resource id shows which drawable resource the ImageView holds.
        assertEquals(icon, shadowOf(((ImageView) cell.findViewById(R.id.help_icon)).getDrawable()).getCreatedFromResId());
    }
}
