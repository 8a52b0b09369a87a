/*
 * Tests the programs tab as a user sees it: list, pages, playback and downloads. Before each test,
 * start rewrites channels.json to add an Evening Talk program of 35 episodes ahead of the others,
 * then starts the host. watch subscribes to RecordingsManager for one episode file so download
 * tests can read the statuses in order. deleteADownload drives the delete flow shared by two
 * tests, and background reads a play button's fill colour. The last test swaps RxJava's error
 * handler and resets it before and after, so that state does not spill into other tests.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.host.AppHost;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The programs tab over the stand-in server's station, with a second program of 35 episodes (more than
 * one page) whose newest episode's file answers 404: list, pages, playback and downloads as a user sees them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProgramsListTest {

    /**
     * popup_player_for_audio is false, so playing an episode does not open a pop-up player over
     * the list.
     */
    private static final String LAYOUT = "{\"typename\":\"tabs_view\",\"params\":{\"station_id\":\"station1\","
            + "\"popup_player_for_audio\":false,\"player\":{\"typename\":\"player_view\",\"params\":{}},"
            + "\"tabs\":[{\"typename\":\"programs_list\",\"params\":{\"tab_name\":\"Programs\"}}]}}";
    /**
     * An episode of The Morning Show, whose file is morning-1.wav.
     */
    private static final String EPISODE = "Harbour traffic and tides";

    private AppHost host;

    @Before
    public void start() throws Exception {
        File data = AppHost.dataWithLayout(LAYOUT);
        File channels = new File(data, "stations/station1/channels.json");
        ObjectMapper mapper = new ObjectMapper();
        // Inserted at index 0, so Evening Talk is the first program listed.
        ArrayNode list = (ArrayNode) mapper.readTree(channels);
        ObjectNode talk = list.insertObject(0).put("id", "evening").put("name", "Evening Talk").put("image", "{{base}}media/morning.png")
                .put("priority", 0).put("premiumContent", false);
        // Episode 1 points at missing.wav so its download fails; the rest share morning-1.wav.
        // creationTime ages with i, so episode 1 is newest and first. Only episodes 21 to 35 have
        // descriptions, which appear only after scrolling.
        for (int i = 1; i <= 35; i++) {
            talk.withArray("streams").addObject().put("id", "evening-" + i).put("name", "Evening talk " + i)
                    .put("url", "{{base}}media/" + (i == 1 ? "missing.wav" : "morning-1.wav")).put("type", "MP3")
                    .put("live", false).put("creationTime", "{{now-" + i + "m}}").put("duration", 30)
                    .put("description", i > 20 ? "About evening talk " + i : "");
        }
        // Written back before AppHost.start, so the app reads the 35-episode program from the
        // start.
        mapper.writeValue(channels, list);
        host = AppHost.start(data, Collections.<String, String>emptyMap());
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void listsEachProgramWithItsEpisodeCount() {
        String screen = host.screen();
        assertTrue(screen, screen.contains("\"Evening Talk\"") && screen.contains("\"35 podcasts\""));
        // Scrolls the program list so The Morning Show, below Evening Talk, comes into view.
        host.tap("scroll:channel_list");
        screen = host.screen();
        assertTrue(screen, screen.contains("\"The Morning Show\"") && screen.contains("\"6 podcasts\""));
    }

    @Test
    public void opensAProgramOnItsFirstPageAndLoadsTheNextOnScroll() {
        host.tap("Evening Talk");
        // 33 items means one page holds 30 of the 35 episodes; the other 5 come with the next
        // page.
        RecyclerView list = (RecyclerView) host.find("list");
        assertTrue(host.screen(), host.screen().contains("\"Evening talk 1\""));
        // header, day header, 30 episodes and the loading footer
        assertEquals(33, list.getAdapter().getItemCount());

        // Two scrolls to the end load the next page and bring the oldest episode, 35, into view.
        host.tap("scroll:list");
        host.tap("scroll:list");
        assertTrue(host.screen(), host.screen().contains("\"Evening talk 35\""));
    }

    @Test
    public void tappingAnEpisodePlaysItAndASecondTapPausesIt() {
        host.tap("The Morning Show");
        host.tap(EPISODE);
        assertEquals(EntryEvent.State.STARTED, PlayerManager.getInstance().getLastEvent().getState());
        assertEquals("morning-1", PlayerManager.getInstance().getLastEvent().getEntry().getId());
        // The play animation must sit directly before this episode's name, so it marks the row
        // that is playing.
        assertTrue(host.screen(), host.screen().matches("(?s).*#play_animation\\s+\\S+ #item_name \"" + EPISODE + "\".*"));
        assertTrue(host.screen(), host.screen().matches("(?s).*#play_indicator\\s+View #layout\\s+PlayAnimationView.*"));

        host.tap(EPISODE);
        assertEquals(EntryEvent.State.PAUSED, PlayerManager.getInstance().getLastEvent().getState());
        assertFalse(host.screen(), host.screen().contains("#play_animation"));
    }

    @Test
    public void aDownloadShowsProgressThenListsUnderDownloadsAndPlaysFromTheFile() {
        // Subscribes before the download starts, so the first status is recorded too.
        List<RecordingStatus.Status> seen = watch("morning-1.wav");
        host.tap("The Morning Show");
        host.tap("download_btn");
        // The row must see DOWNLOADING first and DOWNLOADED last, whatever progress updates come
        // between.
        assertEquals(seen.toString(), RecordingStatus.Status.DOWNLOADING, seen.get(0));
        assertEquals(RecordingStatus.Status.DOWNLOADED, seen.get(seen.size() - 1));
        assertTrue(host.screen(), host.screen().contains("#deleted_btn"));

        host.tap("back");
        host.tap("Downloads");
        // Requests made before playing from Downloads. Those made after must not include the
        // episode file, which shows it played from the downloaded copy.
        int requests = host.getServer().getRequests().size();
        host.tap(EPISODE);
        assertEquals(EntryEvent.State.STARTED, PlayerManager.getInstance().getLastEvent().getState());
        assertFalse(host.getServer().getRequests().subList(requests, host.getServer().getRequests().size())
                .toString().contains("morning-1.wav"));
    }

    @Test
    public void deletingADownloadRemovesItFromDownloads() {
        deleteADownload();
        assertFalse(host.screen(), host.screen().contains(EPISODE));
        assertFalse(host.screen(), host.screen().contains("\"Downloads\""));
    }

    @Test
    public void deletingTheLastDownloadLeavesThePersonalRecordingsTabOnTheRecordings() throws Exception {
        // A personal recording for the live channel. Its one-byte file gets a 30000 ms duration
        // through the metadata shadow, and the list is refreshed so it exists before the last
        // download is deleted.
        Stream live = new Stream();
        live.setName("My recording");
        live.setChannel(ChannelsManager.getInstance().getChannel("live"));
        String path = RecordingsManager.getInstance().getPathForPersonalRecording(live);
        Files.write(Paths.get(path), new byte[1]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        RecordingsManager.getInstance().updateRecordingsObservable("station1");
        deleteADownload();
        // With no downloads left, the Downloads tab disappears, and Personal recordings must still
        // list the recording.
        assertFalse(host.screen(), host.screen().contains("\"Downloads\""));
        host.tap("Personal recordings");
        assertTrue(host.screen(), host.screen().contains("My recording"));
    }

    /**
     * Downloads The Morning Show's episode, opens it under Downloads, picks Delete from the row's
     * menu and confirms.
     */
    private void deleteADownload() {
        host.tap("The Morning Show");
        host.tap("download_btn");
        host.tap("back");
        host.tap("Downloads");
        host.tap("deleted_btn");
        // The menu's list gets its item click as a tap on it would give (a touch in a pop-up's list is not
        // turned into a click under Robolectric).
        View item = (View) host.find("Delete").getParent().getParent().getParent();
        ((ListView) item.getParent()).performItemClick(item, 0, 0);
        host.settle();
        // Taps the Delete that shows after the menu item's click, which completes the deletion the
        // callers check.
        host.tap("Delete");
    }

    @Test
    public void aFailedDownloadReturnsToNotDownloaded() {
        // Episode 1's file is the missing one, so its download fails.
        List<RecordingStatus.Status> seen = watch("missing.wav");
        host.tap("Evening Talk");
        host.tap("download_btn");
        assertEquals(seen.toString(), RecordingStatus.Status.NOT_DOWNLOADED, seen.get(seen.size() - 1));
        // The text between the episode's name and the next #item_name belongs to that row only, so
        // the check cannot match another row's button.
        String row = host.screen().split("\"Evening talk 1\"")[1].split("#item_name")[0];
        assertTrue(row, row.contains("#download_btn"));
    }

    @Test
    public void personalRecordingsWithoutADurationAreAllListed() throws Exception {
        // Two empty recording files for morning-show, with no duration metadata.
        for (String name : new String[] {"Harbour recording", "Tides recording"}) {
            Stream stream = new Stream();
            stream.setName(name);
            stream.setChannel(new Channel());
            stream.getChannel().setId("morning-show");
            // a recording still being written: an empty file, no duration yet
            assertTrue(new File(RecordingsManager.getInstance().getPathForPersonalRecording(stream)).createNewFile());
        }
        RecordingsManager.getInstance().updateRecordingsObservable("station1");
        host.settle();
        host.tap("Personal recordings");
        // Splitting on the delete marker gives 3 parts when it appears twice, once per recording.
        assertEquals(host.screen(), 3, host.screen().split("#download \\[delete\\]").length);
    }

    @Test
    public void anEpisodeScrolledToShowsItsDescriptionWhenExpanded() {
        host.tap("Evening Talk");
        // Scrolling brings later rows into view. Only episodes 21 to 35 have descriptions, so the
        // expanded row shows "About evening talk" with a number.
        host.tap("scroll:list");
        host.tap("an_expand_item_icon");
        assertTrue(host.screen(), host.screen().matches("(?s).*\"About evening talk \\d+\".*"));
    }

    @Test
    public void leavingAProgramWhileItsNextPageLoadsRaisesNoError() {
        List<Throwable> errors = new ArrayList<>();
        // an earlier error in this JVM leaves RxJava's default handler registered
        RxJavaPlugins.getInstance().reset();
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                errors.add(e);
            }
        });
        host.tap("Evening Talk");
        RecyclerView list = (RecyclerView) host.find("list");
        // Scrolling to the loading footer and past it starts loading the next page. Back then
        // leaves the program while that load is still running.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 10000);
        host.tap("back");
        // Removes the collecting handler so it does not catch errors from other tests in the same
        // JVM.
        RxJavaPlugins.getInstance().reset();
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void theListsPlayButtonsTakeTheAccentAndThePlayersKeepsItsOwnColour() {
        // The list's play button and the player's indicator must keep different fills.
        assertEquals(0xFFD32F2F, background(host.find("play_btn")));
        assertEquals(0xFF1565C0, background(host.getActivity().findViewById(R.id.play_indicator)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aProgramsImageHasRoundedCorners() {
        // Runs under native graphics mode, so the bitmap holds real pixels from the rounding.
        Bitmap image = ((BitmapDrawable) ((ImageView) host.find("stream_icon")).getDrawable()).getBitmap();
        // The corner pixel is fully transparent while the middle of the top edge is opaque, which
        // shows the corners were cut.
        assertEquals(0, Color.alpha(image.getPixel(0, 0)));
        assertEquals(255, Color.alpha(image.getPixel(image.getWidth() / 2, 0)));
    }

    private static int background(View playButton) {
        // The fill belongs to the view with id layout inside the button, and is the default colour
        // of its GradientDrawable's colour list.
        return ((GradientDrawable) playButton.findViewById(R.id.layout).getBackground()).getColor().getDefaultColor();
    }

    /** The download states published for the episode file at {@code media}, as its row receives them. */
    private List<RecordingStatus.Status> watch(String media) {
        // Only the URL is set; that is enough for the subscription to receive the statuses of the
        // row downloading that file.
        Stream stream = new Stream();
        stream.setUrl("http://localhost:8765/media/" + media);
        List<RecordingStatus.Status> seen = new ArrayList<>();
        RecordingsManager.getInstance().subscribe(stream, status -> seen.add(status.status));
        return seen;
    }
}
