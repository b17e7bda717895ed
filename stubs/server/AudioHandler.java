// Stand-in for the app's server (see NorvezaServer): the online audio endpoints. ttsurl (read by
// TtsUrlFetcher as AudioBagInfo) hands out, per chapter asked for, the URL of its audio, its size
// and its length in seconds; /audio/chapter serves that audio as a WAV file. No speech is
// synthesized here: the file is a plain tone whose length follows the chapter's word count (four
// words a second, at most 20 seconds), so players, caches and progress bars have real audio to work on.
// The listen page's offline voices: tts/voices lists the voice packs under the data folder's
// files/voices (one small JSON file each: the speaker's name and the locale and pitch the system's
// speech engine takes), each linked to its file as the server's /files/ serves it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AudioHandler extends PartHandler {

    private static final String AUDIO_PATH = "/audio/chapter";
    private static final int SAMPLE_RATE = 8000;

    public AudioHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/jsan/sqliteapi/bff/api/v1/audio/chapter/ttsurl", this::ttsUrl);
        routes.put(AUDIO_PATH, this::audio);
        routes.put("/jsan/sqliteapi/bff/api/v1/audio/tts/voices", this::voices);
    }

    /** Each voice pack: its speaker id (the file's name), its speaker's name, its size and link. */
    private Reply voices(Request request) throws IOException {
        JsonArray list = new JsonArray();
        File[] packs = new File(data.getDir(), "files/voices").listFiles();
        for (int i = 0; packs != null && i < packs.length; i++) {
            String name = packs[i].getName();
            JsonObject pack = JsonParser.parseString(Files.readString(packs[i].toPath())).getAsJsonObject();
            JsonObject voice = new JsonObject();
            voice.addProperty("speakerId", name.substring(0, name.lastIndexOf('.')));
            voice.addProperty("speakerName", pack.get("speakerName").getAsString());
            voice.addProperty("size", packs[i].length());
            voice.addProperty("url", request.baseUrl() + "/files/voices/" + name);
            list.add(voice);
        }
        return ok(list);
    }

    /** One bag item per chapter id asked for (comma separated); a chapter the user may not read fails. */
    private Reply ttsUrl(Request request) {
        ServerData.Book book = data.book(request.param("bookId"));
        String chapterIds = request.param("chapterIds");
        if (book == null || chapterIds == null || chapterIds.isEmpty()) {
            return fail("404", "书籍不存在");
        }
        String speaker = request.param("speaker") == null ? "" : request.param("speaker");
        List<Map<String, Object>> items = new ArrayList<>();
        for (String chapterId : chapterIds.split(",")) {
            ServerData.Chapter chapter = book.chapter(chapterId.trim());
            if (chapter == null) {
                return fail("404", "章节不存在");
            }
            if (!data.canRead(request.userId(), book, chapter)) {
                return fail("403", "需要购买");
            }
            int seconds = seconds(book, chapter);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("chapterId", chapter.id);
            item.put("bagUrl", request.baseUrl() + AUDIO_PATH + "?bookId=" + book.id + "&chapterId=" + chapter.id
                    + "&speaker=" + speaker);
            item.put("bagSize", 44 + seconds * SAMPLE_RATE * 2L);
            item.put("duration", seconds);
            // 1: a lasting URL (OnlineVoiceData.URL_TYPE_NORMAL)
            item.put("playType", 1);
            items.add(item);
        }
        // AudioBagInfo
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("bookId", book.id);
        info.put("speaker", speaker);
        info.put("bagInfo", items);
        return ok(info);
    }

    private Reply audio(Request request) {
        ServerData.Book book = data.book(request.param("bookId"));
        ServerData.Chapter chapter = book == null ? null : book.chapter(request.param("chapterId"));
        if (chapter == null) {
            return new Reply(404, "text/plain; charset=utf-8", "no such chapter".getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "audio/wav", wav(seconds(book, chapter)));
    }

    private int seconds(ServerData.Book book, ServerData.Chapter chapter) {
        return Math.max(1, Math.min(20, data.wordCount(book, chapter) / 4));
    }

    /** 16-bit mono PCM at 8 kHz: a quiet 440 Hz tone. */
    private static byte[] wav(int seconds) {
        int samples = seconds * SAMPLE_RATE;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 36 + samples * 2);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, SAMPLE_RATE);
        writeInt(out, SAMPLE_RATE * 2);
        writeShort(out, 2);
        writeShort(out, 16);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, samples * 2);
        for (int i = 0; i < samples; i++) {
            writeShort(out, (int) (3000 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE)));
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value);
        writeShort(out, value >>> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }
}
