package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Filters and orders the station's channels and streams for the program views. Channels from
 * ChannelsManager are shared, so a channel whose streams are filtered is replaced by a clone.
 */
public class ProgramsUtils {

    public static boolean isVideoStream(Stream stream) {
        return Util.isVideo(stream);
    }

    /**
     * Keeps the channels listed in ids (all when ids is null or empty) that are not in hiddenIds.
     */
    public static List<Channel> filterChannels(List<Channel> channels, List<String> ids, List<String> hiddenIds) {
        List<Channel> result = new ArrayList<>();
        for (Channel channel : channels) {
            if ((ids == null || ids.isEmpty() || ids.contains(channel.getId()))
                    && (hiddenIds == null || !hiddenIds.contains(channel.getId()))) {
                result.add(channel);
            }
        }
        return result;
    }

    /**
     * In place: keeps in each channel only the streams matching type ("live", "recorded" or
     * "downloaded"; any other value keeps all) and contentType ("audio" or "video"; any other value
     * keeps all) that are not in hiddenStreamIds. Channels left without streams are removed.
     */
    public static List<Channel> filterStreamChannels(List<Channel> channels, String type, String contentType, List<String> hiddenStreamIds) {
        for (int i = channels.size() - 1; i >= 0; i--) {
            Channel channel = channels.get(i);
            List<Stream> kept = new ArrayList<>();
            for (Stream stream : channel.getStreams()) {
                if (matchesType(stream, type) && matchesContentType(stream, contentType)
                        && (hiddenStreamIds == null || !hiddenStreamIds.contains(stream.getId()))) {
                    kept.add(stream);
                }
            }
            if (kept.isEmpty()) {
                channels.remove(i);
            } else if (kept.size() < channel.getStreams().size()) {
                channels.set(i, cloneWithStreams(channel, kept));
            }
        }
        return channels;
    }

    private static boolean matchesType(Stream stream, String type) {
        if ("live".equalsIgnoreCase(type)) {
            return stream.getLive();
        } else if ("recorded".equalsIgnoreCase(type)) {
            return !stream.getLive();
        } else if ("downloaded".equalsIgnoreCase(type)) {
            return RecordingsManager.getInstance().isDownloaded(stream);
        }
        return true;
    }

    private static boolean matchesContentType(Stream stream, String contentType) {
        if (ProgramsEnums.ContentType.AUDIO.getValue().equalsIgnoreCase(contentType)) {
            return Util.isAudio(stream);
        } else if (ProgramsEnums.ContentType.VIDEO.getValue().equalsIgnoreCase(contentType)) {
            return Util.isVideo(stream);
        }
        return true;
    }

    /**
     * In place, for channels shown as tabs: without showSingleEntryTab, channels holding a single
     * stream get no tab.
     */
    public static void filterChannelsBySingleEntries(List<Channel> channels, boolean showSingleEntryTab) {
        if (showSingleEntryTab) {
            return;
        }
        for (int i = channels.size() - 1; i >= 0; i--) {
            if (channels.get(i).getStreams().size() == 1) {
                channels.remove(i);
            }
        }
    }

    /**
     * The channels holding audio streams, with only those streams.
     */
    public static List<Channel> filterAudioChannels(List<Channel> channels) {
        return filterStreamChannels(new ArrayList<>(channels), null, ProgramsEnums.ContentType.AUDIO.getValue(), null);
    }

    public static List<Channel> filterVideoChannels(List<Channel> channels) {
        return filterStreamChannels(new ArrayList<>(channels), null, ProgramsEnums.ContentType.VIDEO.getValue(), null);
    }

    /**
     * The channels holding downloaded streams, with only those streams.
     */
    public static List<Channel> filterDownloaded(List<Channel> channels) {
        return filterStreamChannels(new ArrayList<>(channels), "downloaded", null, null);
    }

    /**
     * Copy of the channel with its own, mutable stream list; the streams themselves are shared.
     */
    public static Channel cloneChannel(Channel channel) {
        return cloneWithStreams(channel, new ArrayList<>(channel.getStreams()));
    }

    private static Channel cloneWithStreams(Channel channel, List<Stream> streams) {
        Channel clone = new Channel();
        clone.setId(channel.getId());
        clone.setName(channel.getName());
        clone.setDescription(channel.getDescription());
        clone.setImage(channel.getImage());
        clone.setPriority(channel.getPriority());
        clone.setQuality(channel.getQuality());
        clone.setPremiumContent(channel.getPremiumContent());
        clone.setStreamCount(channel.getStreamCount());
        clone.setStreams(streams);
        return clone;
    }

    public static Builder builder(List<Channel> channels) {
        return new Builder(channels);
    }

    /**
     * Builds the ordered list of a program group: channels (withShowChannel) or all their streams.
     * Order: items whose id is low priority go last; then, with consider_position (or sorting with
     * consider_position_for_sort), by channel priority; then, when sorting, newest first.
     */
    public static class Builder {
        private List<Channel> channels;
        private boolean showChannel;
        private String type;
        private String contentType;
        private List<String> lowPriorityIds;
        private boolean sort;
        private boolean considerPosition;
        private boolean considerPositionOnSort;

        Builder(List<Channel> channels) {
            this.channels = channels;
        }

        public Builder withShowChannel(boolean showChannel) {
            this.showChannel = showChannel;
            return this;
        }

        public Builder withType(String type) {
            this.type = type;
            return this;
        }

        public Builder withContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder withLowPriorityIds(List<String> lowPriorityIds) {
            this.lowPriorityIds = lowPriorityIds;
            return this;
        }

        public Builder withSort(boolean sort) {
            this.sort = sort;
            return this;
        }

        public Builder withConsiderPosition(boolean considerPosition) {
            this.considerPosition = considerPosition;
            return this;
        }

        public Builder withConsiderPositionOnSort(boolean considerPositionOnSort) {
            this.considerPositionOnSort = considerPositionOnSort;
            return this;
        }

        public List build() {
            List<Channel> filtered = filterStreamChannels(new ArrayList<>(channels), type, contentType, null);
            List<Object> items = new ArrayList<>();
            for (Channel channel : filtered) {
                if (showChannel) {
                    items.add(channel);
                } else {
                    items.addAll(channel.getStreams());
                }
            }
            final boolean byPosition = considerPosition || (sort && considerPositionOnSort);
            Collections.sort(items, new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    int result = Boolean.compare(isLowPriority(a), isLowPriority(b));
                    if (result == 0 && byPosition) {
                        result = Integer.compare(priority(a), priority(b));
                    }
                    if (result == 0 && sort) {
                        result = Long.compare(time(b), time(a));
                    }
                    return result;
                }
            });
            return items;
        }

        private boolean isLowPriority(Object item) {
            return lowPriorityIds != null && (lowPriorityIds.contains(channel(item).getId())
                    || (item instanceof Stream && lowPriorityIds.contains(((Stream) item).getId())));
        }

        private Channel channel(Object item) {
            return item instanceof Stream ? ((Stream) item).getChannel() : (Channel) item;
        }

        private int priority(Object item) {
            Integer priority = channel(item).getPriority();
            return priority == null ? Integer.MAX_VALUE : priority;
        }

        /**
         * Creation time of a stream, or of a channel's newest stream; 0 when unknown.
         */
        private long time(Object item) {
            long time = 0;
            List<Stream> streams = item instanceof Stream ? Collections.singletonList((Stream) item) : ((Channel) item).getStreams();
            for (Stream stream : streams) {
                Date created = stream.getCreationTime();
                if (created != null && created.getTime() > time) {
                    time = created.getTime();
                }
            }
            return time;
        }
    }
}
