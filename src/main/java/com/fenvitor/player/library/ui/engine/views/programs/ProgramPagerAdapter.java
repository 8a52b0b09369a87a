package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsEnums.ContentType;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.List;
import java.util.Locale;

/**
 * For a given list of channels, it produces a dynamic Page Adapter for Programs UI
 * A new tab is created for each channel
 */

public class ProgramPagerAdapter extends FragmentStatePagerAdapter {
  private static final String TAG = "ProgramPagerAdapter";

  /** truncate channel names more than 25 chars */
  private static final int TRUNCATE_AT = 25;

  /** list of channels used to build the tab view */
  private List<Channel> channels;
  private ProgramsList programsList;
  private boolean hideTab;
  private ProgramsEnums.ContentType contentTypeEnum;
  private String contentType;
  private boolean showChannelAsTab;
  /**
   * Audio and video counts are taken from the channel list once, at construction.
   * notifyDataSetChanged resets only the tab count.
   */
  private int videoCount;
  private int audioCount;
  private boolean showDownloadsTab;
  /**
   * Both stay -1, which matches no position, until getCount places the extra tabs after the
   * content tabs.
   */
  private int downloadsIndex = -1;
  private int recordingIndex = -1;

  /** counts how many tabs */
  private int count = -1;

  /**
   * retrieveContentType must run after showChannelAsTab and contentType are read.
   */
  public ProgramPagerAdapter(FragmentManager fm, ProgramsList programsList) {
    super(fm);
    Log.d(TAG, "constructor");
    this.programsList = programsList;
    this.showChannelAsTab = programsList.getUIAttributeBooleanValue("show_channel_as_tab", false);
    this.channels = programsList.getChannels();
    this.contentType = programsList.getUIAttributeStringValue("content_type", ContentType.ALL.getValue());
    this.audioCount = ProgramsUtils.filterAudioChannels(channels).size();
    this.videoCount = ProgramsUtils.filterVideoChannels(channels).size();
    this.hideTab = programsList.getUIAttributeBooleanValue("hide_tabs", false);
    this.contentTypeEnum = retrieveContentType();
    this.showDownloadsTab = programsList.getUIAttributeBooleanValue("show_downloads_tab", true);
  }

  @Override
  public Fragment getItem(int position) {
    // Extra tabs are checked first because their positions come after the content tabs.
    if (position == downloadsIndex) {
      return ProgramsListFragment.newInstance(programsList, "downloaded", null);
    }

    if (position == recordingIndex) {
      return ProgramsListFragment.newInstance(programsList, "personal_recording", null);
    }

    ProgramsListFragment item = ProgramsListFragment.newInstance(programsList, position);
    // in case of all channels we have two options: channels could be audio or video or both
    switch (contentTypeEnum) {
      // Position 0 is the combined tab. Other positions keep the default per-position fragment.
      case TAB_CHANNEL:
        // custom from channels
        if (position == 0) {
          item = ProgramsListFragment.newInstance(programsList, false);
        }
        break;
      case ALL:
        // With both media types present, tab 0 shows everything, tab 1 audio and tab 2 video.
        if (audioCount > 0 && videoCount > 0) {
          switch (position) {
            case 1:
              item = ProgramsListFragment.newInstance(programsList, null, ContentType.AUDIO.getValue());
              break;
            case 2:
              item = ProgramsListFragment.newInstance(programsList, null, ContentType.VIDEO.getValue());
              break;
          }
        }
        break;
      // in case of single views, we don't need to do anything; existing items will be used
      default:
        break;
    }
    return item;
  }

  @Override
  public int getCount() {
    // Every computed count is at least 1, so after the first call the cached value is always
    // returned until notifyDataSetChanged.
    if (count > 0) {
      return count;
    }

    // base content is single view
    count = 1;
    // extra tabs that are gone since the last count must not keep their old positions
    downloadsIndex = -1;
    recordingIndex = -1;
    // check if we should show tabs
    if (!hideTab) {
      // hide_tabs keeps a single content tab, but downloads and recordings tabs are still
      // appended.
      switch (contentTypeEnum) {
        case TAB_CHANNEL:
          // custom from channels
          count = channels.size() + 1;
          break;
        case ALL:
          // all content but has video channels
          if (audioCount > 0 && videoCount > 0) {
            count = 3;
          }
          break;
      }
    }

    // downloads tab
    if (showDownloadsTab && downloadsPresent()) {
      // Example: TAB_CHANNEL with 3 channels gives 4 tabs. Downloads makes 5 at index 4, and
      // recordings 6 at index 5.
      count += 1;
      downloadsIndex = count - 1;
    }

    // personal recording tab
    Channel personalRecordingsChannel = RecordingsManager.getInstance().getRecordingsObservable(programsList
        .getStationId()).getValue();
    if (personalRecordingsChannel.getStreams().size() > 0) {
      count += 1;
      recordingIndex = count - 1;
    }

    Log.d(TAG, "count=" + count);
    return count;
  }

  /** Retrieve tab title from channel or custom */
  @Override
  public CharSequence getPageTitle(int position) {
    // Position 0, and any position not matched below, is titled "all".
    String tabTitle = StringsManager.getInstance().getString(R.string.an_all);

    if (position == downloadsIndex) {
      tabTitle = StringsManager.getInstance().getString(R.string.an_programs_downloads_tab_title);
    } else if (position == recordingIndex) {
      tabTitle = StringsManager.getInstance().getString(R.string.an_programs_audio_recordings_tab_title);
    } else {
      switch (contentTypeEnum) {
        case TAB_CHANNEL:
          if (position > 0) {
            // Minus one because tab 0 is the combined tab.
            tabTitle = StringUtil.truncateText(channels.get(position - 1).getName(), TRUNCATE_AT);
          }
          break;
        case AUDIO:
          tabTitle = StringsManager.getInstance().getString(R.string.an_audio);
          break;
        case VIDEO:
          tabTitle = StringsManager.getInstance().getString(R.string.an_video);
          break;
        case ALL:
          switch (position) {
            case 1:
              tabTitle = StringsManager.getInstance().getString(R.string.an_audio);
              break;
            case 2:
              tabTitle = StringsManager.getInstance().getString(R.string.an_video);
              break;
          }
          break;
      }
    }
    return tabTitle;
  }

  private ContentType retrieveContentType() {
    // show_channel_as_tab overrides content_type. An unknown value throws
    // IllegalArgumentException.
    String contentTypeString = showChannelAsTab ? ContentType.TAB_CHANNEL.getValue() : contentType;
    // A fixed locale keeps upper-casing independent of the device language.
    return ContentType.valueOf(contentTypeString.toUpperCase(Locale.ENGLISH));
  }

  @Override
  public void notifyDataSetChanged() {
    Log.d(TAG, "notifyDataSetChanged");
    // Reset before super, which asks for the count again, so tabs are rebuilt, for example when
    // downloads or recordings appear.
    this.count = -1;
    super.notifyDataSetChanged();
  }

  @Override
  public int getItemPosition(Object object) {
    // The downloads and recordings tabs come and go, so the page at such a position is built anew.
    return ((Fragment) object).getArguments().getString(ProgramsListFragment.KEY_TYPE) != null ? POSITION_NONE : POSITION_UNCHANGED;
  }

  private boolean downloadsPresent() {
    // Reads the list currently held by ProgramsList, not the copy taken at construction.
    return ProgramsUtils.filterDownloaded(programsList.getChannels()).size() > 0;
  }
}
