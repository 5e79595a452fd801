/*
 * Holds the total size, source URL, file name, update time and byte blocks of a split download,
 * and converts them to and from the JSON in the breakpoint file. initBlocks lays out fresh blocks,
 * isValid checks a loaded layout before it is reused, and toJson and fromJson round-trip every
 * field.
 */
package com.tapsdk.tapad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Breakpoint record of a block-split download, kept as JSON in the ".bp" file beside the ".tmp"
 * file.
 */
public final class DownloadInfo {
    public long totalBytes;
    public String url;
    public String fileName;
    public long updateTime;
    public final List<BlockInfo> blocks = new ArrayList<>();

    public DownloadInfo(long totalBytes, String url) {
        this.totalBytes = totalBytes;
        this.url = url;
    }

    /**
     * Splits total into at most blockCount blocks of at least minSplitSize bytes each; the last
     * block takes the remainder. A minSplitSize of 0 or less gives exactly blockCount blocks.
     */
    public final void initBlocks(long total, int blockCount, int minSplitSize) {
        blocks.clear();
        // A blockCount of 0 or less still gives one block.
        int count = Math.max(1, blockCount);
        if (minSplitSize > 0) {
            // With total 100, blockCount 3 and minSplitSize 40, 100/40 is 2, giving two blocks of
            // 50. A total below minSplitSize gives one block.
            count = (int) Math.max(1, Math.min(count, total / minSplitSize));
        }
        // With total 10 and three blocks, size is 3: the blocks start at 0, 3 and 6, and the last
        // is 4 long. Each starts with nothing downloaded.
        long size = total / count;
        for (int i = 0; i < count; i++) {
            long start = i * size;
            blocks.add(new BlockInfo(start, i == count - 1 ? total - start : size, 0));
        }
    }

    /**
     * True when the blocks cover totalBytes exactly and none claims more bytes than it spans.
     */
    public final boolean isValid() {
        if (totalBytes <= 0 || blocks.isEmpty()) {
            return false;
        }
        long covered = 0;
        for (BlockInfo block : blocks) {
            // Each block must start where the previous one ended, so a gap or an overlap fails the
            // check.
            if (block.start != covered || block.downloaded.get() < 0 || block.downloaded.get() > block.length) {
                return false;
            }
            covered += block.length;
        }
        return covered == totalBytes;
    }

    public final JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (BlockInfo block : blocks) {
            array.put(new JSONObject().put("start", block.start).put("length", block.length)
                    .put("downloaded", block.downloaded.get()));
        }
        return new JSONObject().put("totalBytes", totalBytes).put("url", url).put("fileName", fileName)
                .put("updateTime", updateTime).put("blocks", array);
    }

    public static DownloadInfo fromJson(JSONObject json) throws JSONException {
        // A missing totalBytes, blocks or block field throws JSONException. A missing url or
        // fileName becomes null, and a missing updateTime becomes 0.
        DownloadInfo info = new DownloadInfo(json.getLong("totalBytes"), json.optString("url", null));
        info.fileName = json.optString("fileName", null);
        info.updateTime = json.optLong("updateTime");
        JSONArray array = json.getJSONArray("blocks");
        for (int i = 0; i < array.length(); i++) {
            JSONObject block = array.getJSONObject(i);
            info.blocks.add(new BlockInfo(block.getLong("start"), block.getLong("length"), block.getLong("downloaded")));
        }
        return info;
    }
}
